/*
 * Builds a short list of recommendation rows from three optional inputs and shows at most two of
 * them in a RecyclerView. The constructor runs buildItems once. Each row's view type is the
 * ordinal of its ItemType, and onCreateViewHolder and onBindViewHolder map it back to the enum to
 * pick the holder class and the data to hand it. Each holder is also told whether it is the last
 * visible row.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.RecommendForYouGuestApplicationViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.RecommendForYouThreeViewsItemViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.RecommendForYouWantedTitleItemViewHolder
import com.dorveria.handshake.model4.LabelGroup
import com.dorveria.handshake.model5.TestItem

class RecommendForYouAdapter(private val showGuestApplication: Boolean?,
                             private val threeViewsTest: TestItem?,
                             private val wantedTitles: List<LabelGroup>?) : RecyclerView.Adapter<BaseViewHolder>() {

    private var items: List<ItemModel> = listOf()

    init {
        buildItems()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemType = ItemType.fromOrdinal(holder.itemViewType)
        val item = getItem(position)
        when (itemType) {
            // The last-row check uses the capped count, so when three rows are built the second
            // row is treated as the last.
            ItemType.GUEST_APPLICATION_ENTRANCE -> (holder as? RecommendForYouGuestApplicationViewHolder)?.updateView(position == itemCount - 1)
            ItemType.THREE_VIEWS_TEST -> (holder as? RecommendForYouThreeViewsItemViewHolder)?.updateView(item.threeViewsTest, position == itemCount - 1)
            ItemType.WANTED_TITLE -> (holder as? RecommendForYouWantedTitleItemViewHolder)?.updateView(item.wantedTitle, position == itemCount - 1)
            else -> Unit
        }
    }

    override fun getItemCount(): Int {
        // Rows past the second are never shown. Example: guest entrance on, a test, and titles [a,
        // b] build [guest, test, a], but only guest and test appear.
        return if (items.size <= 2) {
            items.size
        } else {
            2
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (ItemType.fromOrdinal(viewType)) {
            ItemType.GUEST_APPLICATION_ENTRANCE -> return RecommendForYouGuestApplicationViewHolder(LayoutInflaterUtils.inflate(R.layout.item_recommend_for_you_layout, parent))
            ItemType.THREE_VIEWS_TEST -> return RecommendForYouThreeViewsItemViewHolder(LayoutInflaterUtils.inflate(R.layout.item_recommend_for_you_layout, parent))
            ItemType.WANTED_TITLE -> return RecommendForYouWantedTitleItemViewHolder(LayoutInflaterUtils.inflate(R.layout.item_recommend_for_you_layout, parent))
            else -> Unit
        }
        // An ordinal that fromOrdinal cannot map falls through to a plain LayoutViewHolder.
        return LayoutViewHolder(parent)
    }

    fun getItem(position: Int): ItemModel {
        return items[position]
    }

    /**
     * The guest entrance always comes first when requested, then whichever content case below
     * matches. With no test and no titles, only the guest row remains, or nothing at all.
     */
    private fun buildItems() {
        val itemList = mutableListOf<ItemModel>()
        if (showGuestApplication == true) {
            itemList.add(ItemModel(ItemType.GUEST_APPLICATION_ENTRANCE))
        }
        // When the test is present and titles are null or empty, the test is the only content row.
        if (threeViewsTest != null && (wantedTitles == null || wantedTitles.isEmpty())) {
            itemList.add(ItemModel(ItemType.THREE_VIEWS_TEST, threeViewsTest))
            items = itemList
            return
        }
        // With titles only, every title becomes a row, but the cap in getItemCount shows at most
        // the first one or two.
        if (threeViewsTest == null && wantedTitles != null && wantedTitles.isNotEmpty()) {
            wantedTitles.forEach { itemList.add(ItemModel(ItemType.WANTED_TITLE, null, it)) }
            items = itemList
            return
        }
        // When both are present, the test row comes first, followed by the first title only.
        if (threeViewsTest != null && wantedTitles != null && wantedTitles.isNotEmpty()) {
            itemList.add(ItemModel(ItemType.THREE_VIEWS_TEST, threeViewsTest))
            itemList.add(ItemModel(ItemType.WANTED_TITLE, null, wantedTitles[0]))
        }
        items = itemList
    }

    /**
     * viewType exposes the enum ordinal as the Int that RecyclerView expects. A row leaves null
     * any field it doesn't use.
     */
    class ItemModel(private val itemViewType: ItemType,
                    val threeViewsTest: TestItem? = null,
                    val wantedTitle: LabelGroup? = null) {
        val viewType: Int
            get() {
                return itemViewType.ordinal
            }
    }

    // NOTE: viewType 的顺序跟适配器显示的顺序是对应的
    enum class ItemType {
        GUEST_APPLICATION_ENTRANCE,
        THREE_VIEWS_TEST,
        WANTED_TITLE;

        companion object {
            /**
             * Returns null for a negative ordinal or one at or past the number of entries, so
             * callers must handle the null branch.
             */
            fun fromOrdinal(ordinal: Int): ItemType? {
                val nullableOrdinal: Int? = ordinal
                return if (nullableOrdinal != null && nullableOrdinal >= 0 && values().size > nullableOrdinal) {
                    values()[nullableOrdinal]
                } else {
                    null
                }
            }
        }
    }

}
