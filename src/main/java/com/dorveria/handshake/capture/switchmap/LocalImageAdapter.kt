/*
 * Turns a list of ItemInfo rows into snapshot cells and local picture cells. Each row's type
 * ordinal serves as its view type, and fromOrdinal maps it back to pick and bind the holder. Both
 * holder kinds are built with the adapter's itemWidth.
 */
package com.dorveria.handshake.capture.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.image.view.viewholder.LocalPictureViewHolder
import com.dorveria.handshake.feature.image.view.viewholder.SnapshotViewHolder

class LocalImageAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    enum class ItemType {
        SNAPSHOT, PICTURE;
        companion object {
            /**
             * Inverse of ordinal: 0 gives SNAPSHOT and 1 gives PICTURE. Any other value, such as
             * -1 or 2, gives null, which the callers treat as an unknown row.
             */
            fun fromOrdinal(ordinal: Int): ItemType? {
                return if (ordinal < 0 || ordinal >= ItemType.values().size) null
                else ItemType.values()[ordinal]
            }
        }
    }

    /**
     * Describes one row. type must be set for every row, because getItemViewType reads it with !!.
     * A PICTURE row also needs path and index, since both are read with !!.
     */
    class ItemInfo {
        var type: ItemType? = null
        var index: Int? = null
        var path: String? = null
        var label: String? = null
        var tags: ArrayList<String>? = null
    }

    private var items: List<ItemInfo> = listOf()
    private var itemWidth: Int = 0
    private var selectedIndex: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(ItemType.fromOrdinal(viewType)) {
            ItemType.SNAPSHOT ->
                SnapshotViewHolder(LayoutInflaterUtils.inflate3(R.layout.feature_snapshot_item, parent), this.itemWidth)
            ItemType.PICTURE ->
                LocalPictureViewHolder(LayoutInflaterUtils.inflate3(R.layout.item_select_picture_image, parent), this.itemWidth)
            else -> LayoutViewHolder(parent)
        }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun getItemViewType(position: Int): Int {
        return this.items[position].type!!.ordinal
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The type comes from the holder's view type rather than from the row, and the safe casts
        // skip any holder whose class does not match.
        val type = ItemType.fromOrdinal(viewHolder.itemViewType)
        val itemInfo = this.items[position]

        when(type) {
            ItemType.SNAPSHOT -> {
                (viewHolder as? SnapshotViewHolder)?.bindItemClick()
            }
            ItemType.PICTURE -> {
                (viewHolder as? LocalPictureViewHolder)?.bind(itemInfo.path!!, itemInfo.index!!,
                        itemInfo.label, itemInfo.tags, this.selectedIndex)
            }
            else -> {}
        }
    }
}
