/*
 * Flattens a JournalListResponse into RecyclerView rows: a head row, an optional notification-hint
 * row, one row per journal and an optional foot row. rebuildItems builds that list in init and
 * again on refresh. getItemViewType reports each row's ItemType ordinal, which onCreateViewHolder
 * and onBindViewHolder map back to an ItemType to choose and fill a holder. The getJournalAt,
 * isFirstAt and isLastAt lookups read the same list after a range check.
 */
package com.dorveria.handshake.home.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.JournalFootViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.JournalNotificationViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.JournalViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.TopicViewHolder
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.journal.model.JournalListResponse
import com.dorveria.handshake.module.notification.helper.CloseNotificationHintManager
import com.dorveria.handshake.tracking.SensorsEventParams

class JournalListAdapter(
    private val viewMode: Int, private val response: JournalListResponse?,
    private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * One row; journal, first and last are set only for JOURNAL rows, so the other rows keep null
     * and false.
     */
    private class JournalListItem(
        val itemViewType: ItemType,
        val journal: UserCard? = null,
        val first: Boolean = false,
        val last: Boolean = false
    )

    private enum class ItemType {
        HEAD, NOTIFICATION, JOURNAL, FOOT;

        companion object {
            /**
             * Maps a view-type int back to its ItemType; any value outside 0 to 3, such as -1 or
             * 4, gives null.
             */
            fun fromOrdinal(ordinal: Int): ItemType? {
                val values = values()
                return if (ordinal < 0 || values.size <= ordinal) null else values[ordinal]
            }
        }
    }

    private var items: List<JournalListItem> = listOf()

    init {
        rebuildItems()
    }

    /**
     * Example: three journals, with the hint shown and showFoot true, give HEAD, NOTIFICATION,
     * JOURNAL(first), JOURNAL, JOURNAL(last) and FOOT, which is six rows with journals at 2 to 4.
     * A null response or a null or empty dataList gives no rows at all, not even HEAD or FOOT.
     */
    private fun rebuildItems() {
        val list = mutableListOf<JournalListItem>()
        response?.also {
            if (it.dataList?.isNotEmpty() == true) {
                list.add(JournalListItem(ItemType.HEAD))
                // The notification hint row needs notifications off and at least one starred journal
                if (CloseNotificationHintManager.shouldShowCloseNotificationHint() && !it.notificationEnabled) {
                    // Only whether some starred journal exists matters; one hint row is added
                    // however many are starred.
                    it.dataList?.firstOrNull { journal -> journal.isStared == true }?.also {
                        list.add(JournalListItem(ItemType.NOTIFICATION))
                    }
                }
                // The non-empty check above guards these !!; a single journal is both first and
                // last.
                it.dataList!!.forEachIndexed { index, element ->
                    val first = index == (0)
                    val last = index == (it.dataList!!.lastIndex)
                    list.add(JournalListItem(ItemType.JOURNAL, element, first, last))
                }
                if (it.showFoot) list.add(JournalListItem(ItemType.FOOT))
            }
        }
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (ItemType.fromOrdinal(viewType)) {
            ItemType.HEAD -> TopicViewHolder(LayoutInflaterUtils.inflate(R.layout.item_journal_head, parent))
            ItemType.NOTIFICATION -> JournalNotificationViewHolder(
                LayoutInflaterUtils.inflate(R.layout.item_journal_notification, parent),
                viewMode
            )
            ItemType.JOURNAL -> JournalViewHolder(LayoutInflaterUtils.inflate(R.layout.item_journal, parent), viewMode)
            ItemType.FOOT -> JournalFootViewHolder(
                LayoutInflaterUtils.inflate(R.layout.item_journal_foot, parent),
                viewMode,
                saAppViewScreenHelper
            )
            null -> LayoutViewHolder(parent)
        }
    }

    /**
     * The as? casts skip binding when the holder's class does not fit the row type, as with the
     * LayoutViewHolder made for an unknown type.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val type = ItemType.fromOrdinal(holder.itemViewType)
        val item = items[position]
        when (type) {
            ItemType.HEAD -> (holder as? TopicViewHolder)?.bindTopic()
            ItemType.NOTIFICATION -> (holder as? JournalNotificationViewHolder)?.bind()
            // rebuildItems sets journal on every JOURNAL row, which this !! relies on.
            ItemType.JOURNAL -> (holder as? JournalViewHolder)?.bindJournal(item.journal!!)
            ItemType.FOOT -> (holder as? JournalFootViewHolder)?.bindJournalId(position)
            null -> Unit
        }
    }

    /**
     * Re-reads the same response object, so in-place changes such as updateJournalFlag show up;
     * every row is then redrawn.
     */
    fun refresh() {
        rebuildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].itemViewType.ordinal

    fun getJournalAt(position: Int): UserCard? = if (relativePos(position)) items[position].journal else null

    fun isFirstAt(position: Int): Boolean = if (relativePos(position)) items[position].first else false

    fun isLastAt(position: Int): Boolean = if (relativePos(position)) items[position].last else false

    /**
     * True for 0 up to itemCount - 1; with no rows the range 0..-1 is empty, so every lookup
     * returns null or false.
     */
    private fun relativePos(position: Int): Boolean =  position in 0..(itemCount - 1)
}
