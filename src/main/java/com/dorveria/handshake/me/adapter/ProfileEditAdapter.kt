/*
 * Shows a profile-editing list in a RecyclerView, with one row per editor item plus optional test
 * banner rows. setItems turns each incoming item into an ItemInfo whose ItemViewType is chosen
 * from the item's id. getItemViewType hands that type's ordinal to RecyclerView, and
 * onCreateViewHolder turns it back with fromOrdinal to pick a layout and holder. onBindViewHolder
 * casts the holder to the class built for the same type and passes it the stored item. setItems
 * clears every row, so addTestBanner must come after it or the banner is lost.
 */
package com.dorveria.handshake.me.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model5.TestItem
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.BasicInfoAvatarViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.BirthdayPickerViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.CityPickerViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.GenderPickerViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.SimpleEditorViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.ThreeViewsTestViewHolder
import com.dorveria.handshake.profile2.SimpleEditorItem

class ProfileEditAdapter: RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Each constant's ordinal is the view type id that RecyclerView sees, so getItemViewType and
     * onCreateViewHolder stay in step only through ordinal and fromOrdinal.
     */
    enum class ItemViewType {
        EDITOR, IMAGE, GENDER, CITY, BIRTHDAY, THREEVIEWSTEST;

        companion object {
            /**
             * Values outside 0..5 give null instead of throwing, so fromOrdinal(5) gives
             * THREEVIEWSTEST and fromOrdinal(6) gives null.
             */
            fun fromOrdinal(value: Int): ItemViewType? {
                return if (value >= 0 && value < values().size) values()[value] else null
            }
        }
    }

    /**
     * Editor rows carry simpleEditorItem and banner rows carry testBanner; the other field stays
     * null.
     */
    private data class ItemInfo(
        val itemViewType: ItemViewType,
        val simpleEditorItem: SimpleEditorItem? = null,
        val testBanner: TestItem? = null) {
    }

    private var pageId: Int = 0
    private var items = ArrayList<ItemInfo>()

    constructor(pageId: Int) {
        this.pageId = pageId
    }

    fun setItems(simpleEditItemList: Array<SimpleEditorItem>?) {
        items.clear()
        if (simpleEditItemList != null) {
            for (x in simpleEditItemList) {
                // Ids 0, 2, 3 and 4 get dedicated rows; any other id, such as 1 or 7, falls back
                // to the plain editor row.
                val viewType = when (x.id) {
                    0 -> ItemViewType.IMAGE
                    2 -> ItemViewType.GENDER
                    3 -> ItemViewType.CITY
                    4 -> ItemViewType.BIRTHDAY
                    else -> ItemViewType.EDITOR
                }

                items.add(ItemInfo(viewType, x))
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Returns the first row whose editor item has this id, or null if none does; banner rows never
     * match because they have no editor item.
     */
    private fun findItemIndex(id: Int): Int? {
        for ((i, item) in items.withIndex()) {
            if (item.simpleEditorItem != null && id == item.simpleEditorItem.id) {
                return i
            }
        }

        return null
    }

    /**
     * An unknown id does nothing, and if ids repeat, only the first matching row is redrawn.
     */
    fun refreshItem(id: Int) {
        val index = findItemIndex(id)
        if (index != null) {
            notifyItemChanged(index)
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].itemViewType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // A view type that fromOrdinal cannot map reaches the else branch and gets a plain
        // LayoutViewHolder.
        return when (ItemViewType.fromOrdinal(viewType)) {
            ItemViewType.EDITOR -> {
                val view = LayoutUtils.inflate3(R.layout.item_simple_editer, parent)
                SimpleEditorViewHolder(view, pageId)
            }
            ItemViewType.IMAGE -> {
                val view = LayoutUtils.inflate3(R.layout.item_basic_info_avator, parent)
                BasicInfoAvatarViewHolder(view, pageId)
            }
            ItemViewType.GENDER -> {
                val view = LayoutUtils.inflate3(R.layout.item_city_picker, parent)
                GenderPickerViewHolder(view, pageId)
            }
            ItemViewType.CITY -> {
                val view = LayoutUtils.inflate3(R.layout.item_city_picker, parent)
                CityPickerViewHolder(view, pageId)
            }
            ItemViewType.BIRTHDAY -> {
                val view = LayoutUtils.inflate3(R.layout.item_city_picker, parent)
                BirthdayPickerViewHolder(view, pageId)
            }
            ItemViewType.THREEVIEWSTEST -> {
                val view = LayoutUtils.inflate3(R.layout.item_three_views_test, parent)
                ThreeViewsTestViewHolder(view)
            }
            else -> LayoutViewHolder(parent)
        }
    }

    /**
     * Each call appends another row at the end, even when the banner is null.
     */
    fun addTestBanner(banner: TestItem?) {
        items.add(ItemInfo(ItemViewType.THREEVIEWSTEST, testBanner = banner))
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemInfo = items[position]
        when (itemInfo.itemViewType) {
            ItemViewType.EDITOR -> {
                // The cast holds because onCreateViewHolder built this holder for the same
                // ItemViewType; the !! relies on setItems giving every non-banner row an editor
                // item.
                val holder = viewHolder as SimpleEditorViewHolder
                holder.bindEditorItem(itemInfo.simpleEditorItem!!)
            }
            ItemViewType.IMAGE -> {
                val holder = viewHolder as BasicInfoAvatarViewHolder
                holder.bind(itemInfo.simpleEditorItem!!)
            }
            ItemViewType.CITY -> {
                val holder = viewHolder as CityPickerViewHolder
                holder.bind(itemInfo.simpleEditorItem!!)
            }
            ItemViewType.GENDER -> {
                val holder = viewHolder as GenderPickerViewHolder
                holder.bind(itemInfo.simpleEditorItem!!)
            }
            ItemViewType.BIRTHDAY -> {
                val holder = viewHolder as BirthdayPickerViewHolder
                holder.bind(itemInfo.simpleEditorItem!!)
            }
            ItemViewType.THREEVIEWSTEST -> {
                val holder = viewHolder as ThreeViewsTestViewHolder
                holder.updateView(itemInfo.testBanner)
            }
        }
    }
}
