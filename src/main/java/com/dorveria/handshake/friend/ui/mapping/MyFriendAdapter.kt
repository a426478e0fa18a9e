/*
 * Turns a FriendListResponse into rows. With no keyword, every friend becomes a normal row.
 * Otherwise friends are filtered by remark name or nickname, and an empty match yields one
 * no-result tip row. Each row's view type is its ItemType ordinal, which onCreateViewHolder and
 * onBindViewHolder map back through fromOrdinal to pick the layout and binding. maxCount goes to
 * each friend holder, and the keyword is passed on bind for both kinds of row.
 */
package com.dorveria.handshake.friend.ui.mapping

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.TipViewHolder
import com.dorveria.handshake.feature.myfriend.view.viewholder.MyFriendItemViewHolder
import com.dorveria.handshake.friend.model.response.FriendListResponse
import com.dorveria.handshake.model5.CloseFeedback

class MyFriendAdapter(private val maxCount: Int,
                      private val friendList: FriendListResponse?)
    : BaseItemAdapter<MyFriendAdapter.Item, BaseViewHolder>() {

    /**
     * Computing rows here makes the count and view types available before any holder is created.
     */
    init {
        updateItems()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, itemPosition: Int) {
        // The safe casts leave a row unbound when the holder class does not match its ItemType.
        when (ItemType.fromOrdinal(holder.itemViewType)) {
            ItemType.FRIEND_NORMAL -> {
                val viewHolder = holder as? MyFriendItemViewHolder
                viewHolder?.updateView(getItem(itemPosition).friend,
                        itemPosition == itemCount - 1, friendList?.keyword)
            }
            ItemType.FRIEND_NO_SEARCH_RESULT -> {
                val viewHolder = holder as? TipViewHolder
                viewHolder?.bindTip(friendList?.keyword)
            }
            // A view type outside the enum maps to null, and nothing is bound.
            null -> {}
        }
    }

    override fun updateItems() {
        val items: MutableList<Item> = ArrayList()
        // A null response makes both list and keyword null, which takes the no-keyword branch and
        // produces zero rows.
        val list = friendList?.dataList
        val keyword = friendList?.keyword
        if (keyword.isNullOrEmpty()) {
            list?.forEach {
                items.add(Item(ItemType.FRIEND_NORMAL, friend = it))
            }
        } else {
            // 优先按备注名匹配，没有备注名时按昵称匹配
            val searchList = list?.filter {
                // Matching is a case-sensitive substring check. A set remark name hides the
                // nickname, so remark "Bo" with nickname "Alice" and keyword "Ali" is excluded.
                val name = it.toUserRemarkName
                if (!name.isNullOrEmpty()) {
                    name.contains(keyword)
                } else {
                    // A missing user or nickname counts as no match.
                    it.toUser?.nickname?.contains(keyword) ?: false
                }
            }
            // searchList is null only when list is null, and null?.size == 0 is false, so a
            // keyword with no list gives zero rows. The tip row appears only for a non-null list
            // with no matches.
            if (searchList?.size == 0) {
                items.add(Item(ItemType.FRIEND_NO_SEARCH_RESULT))
            } else {
                searchList?.forEach {
                    items.add(Item(ItemType.FRIEND_NORMAL, friend = it))
                }
            }
        }
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): BaseViewHolder {
        // Any view type that is not an ItemType ordinal falls back to a generic LayoutViewHolder
        // built on the parent.
        return when (ItemType.fromOrdinal(itemType)) {
            ItemType.FRIEND_NORMAL -> {
                val itemView = LayoutUtils.inflate(R.layout.item_my_friend, parent)
                MyFriendItemViewHolder(itemView, maxCount)
            }
            ItemType.FRIEND_NO_SEARCH_RESULT -> {
                val itemView = LayoutUtils.inflate(R.layout.item_tip, parent)
                TipViewHolder(itemView)
            }
            else -> LayoutViewHolder(parent)
        }
    }

    /**
     * friend is null only for the no-result tip row. The enum ordinal is exposed as the view type
     * so the adapter can recover the row kind.
     */
    class Item(private val itemViewType: ItemType, val friend: CloseFeedback? = null) : BaseItemAdapter.Item() {
        override fun getViewType(): Int {
            return itemViewType.ordinal
        }
    }

    /**
     * Both view type creation and lookup use ordinal, so reordering constants changes the numbers
     * but keeps them consistent.
     */
    enum class ItemType {
        FRIEND_NORMAL, FRIEND_NO_SEARCH_RESULT;

        companion object {
            fun fromOrdinal(ordinal: Int): ItemType? {
                // Out-of-range values such as 2 or -1 return null instead of throwing on the
                // values() index.
                return if (ordinal < 0 || values().size <= ordinal) {
                    null
                } else values()[ordinal]
            }
        }


    }
}
