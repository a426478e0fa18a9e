/*
 * Turns a NoticeFriendListModel into a flat row list for a RecyclerView: a title row followed by
 * one row per entry of the model's memberList, then the same for its dataList. A section whose
 * list is null or empty is skipped, title included. Each row's view type is its NoticeItemType
 * ordinal, which onCreateViewHolder and onBindViewHolder map back through fromOrdinal to pick and
 * fill the matching holder. The rows are built once at construction, so after the model changes
 * refresh must be called to rebuild them and redraw.
 */
package com.dorveria.handshake.friend.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.NoticeFriendApplicationFriendItemViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.NoticeFriendMyFriendItemViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.SquareTitleViewHolder
import com.dorveria.handshake.publish.state.NoticeFriendListModel
import com.dorveria.handshake.square.model.MemberProfileState
import com.dorveria.handshake.square.model.RelationShipState

class NoticeFriendAdapter(private val model: NoticeFriendListModel?) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Snapshot of the rows built by buildItems; it stays empty when model is null, so getItemCount
     * is then zero.
     */
    private var items: List<NoticeItem> = listOf()

    enum class NoticeItemType {
        TITLE, APPLICATION_FRIEND, MY_FRIEND;

        companion object {

            /**
             * Returns null for any ordinal outside 0..2, and both adapter callbacks fall through
             * to their else branch on null.
             */
            fun fromOrdinal(ordinal: Int): NoticeItemType? {
                val types = NoticeItemType.values()
                val numTypes = types.size
                return if (ordinal in 0 until numTypes) {
                    types[ordinal]
                } else {
                    null
                }
            }
        }
    }

    init {
        buildItems()
    }

    /**
     * Builds into a local list and assigns it only at the end, so the adapter never reads a
     * half-built list. Only the last row of a section has no divider: with 3 members, indices 0
     * and 1 get one and index 2 does not. position is the index within its own section, not the
     * adapter position.
     */
    private fun buildItems() {
        val items = mutableListOf<NoticeItem>()
        val memberList = model?.memberList
        if (memberList != null && memberList.size > 0) {
            items.add(NoticeItem(NoticeItemType.TITLE, title = "本局的局友"))
            memberList.forEachIndexed { index, item ->
                items.add(NoticeItem(itemViewType = NoticeItemType.APPLICATION_FRIEND,
                        applicationFriend = item, isNeedDivider = (index != memberList.size - 1), position = index))
            }
        }
        val myFriendList = model?.dataList
        if (myFriendList != null && myFriendList.size > 0) {
            items.add(NoticeItem(NoticeItemType.TITLE, title = "我的爪友"))
            myFriendList.forEachIndexed { index, item ->
                items.add(NoticeItem(itemViewType = NoticeItemType.MY_FRIEND,
                        myFriend = item, isNeedDivider = (index != myFriendList.size - 1), position = index))
            }
        }
        this.items = items
    }

    /**
     * One row; only the fields for its own type are set, and the others stay null.
     */
    class NoticeItem(private val itemViewType: NoticeItemType, val title: String? = null, val myFriend: RelationShipState? = null,
                     val applicationFriend: MemberProfileState? = null, private val isNeedDivider: Boolean = true, val position: Int = 0) {

        val itemViewType2: Int
            get() = itemViewType.ordinal

        fun shouldShowDivider() = isNeedDivider
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The type is read from the holder, which RecyclerView created from getItemViewType for
        // this row, so each cast below matches the holder built in onCreateViewHolder.
        val type = NoticeItemType.fromOrdinal(holder.itemViewType)
        val item = getItem(position)
        when(type) {
            NoticeItemType.TITLE -> {
                (holder as SquareTitleViewHolder).setTitle(item.title)
            }
            NoticeItemType.APPLICATION_FRIEND -> {
                (holder as NoticeFriendApplicationFriendItemViewHolder).updateView(item.applicationFriend, item.shouldShowDivider(), item.position)
            }
            NoticeItemType.MY_FRIEND -> {
                (holder as NoticeFriendMyFriendItemViewHolder).updateView(item.myFriend, item.shouldShowDivider(), item.position)
            }
            else -> {}
        }
    }

    fun getItem(position: Int) = items.get(position)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items.get(position).itemViewType2

    fun refresh() {
        buildItems()
        notifyDataSetChanged()
    }

    /**
     * Both friend row types inflate the same layout but get different holder classes; an unknown
     * type gets a plain LayoutViewHolder that onBindViewHolder leaves untouched.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val type = NoticeItemType.fromOrdinal(viewType)
        return when(type) {
            NoticeItemType.TITLE -> {
                SquareTitleViewHolder(LayoutInflaterUtils.inflate(R.layout.item_square_title, parent))
            }
            NoticeItemType.APPLICATION_FRIEND -> {
                NoticeFriendApplicationFriendItemViewHolder(LayoutInflaterUtils.inflate(R.layout.item_notice_friend, parent))
            }
            NoticeItemType.MY_FRIEND -> {
                NoticeFriendMyFriendItemViewHolder(LayoutInflaterUtils.inflate(R.layout.item_notice_friend, parent))
            }
            else -> LayoutViewHolder(parent)
        }
    }
}
