/*
 * Builds a picture grid from a list of paths, with an optional snapshot cell in front and an
 * optional select-picture cell after the pictures. Subclasses supply the layouts and switch the
 * extra cells on through open properties. rebuildItems turns paths and those flags into
 * itemInfoList, whose entry types drive view type, holder creation and binding.
 */
package com.dorveria.handshake.capture.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.image.view.viewholder.PictureViewHolder
import com.dorveria.handshake.feature.image.view.viewholder.SnapshotViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.SelectPictureViewHolder

abstract class PictureGridAdapter(private val itemWidth: Int? = null, private var paths: List<String>? = null,
                        private val labels: List<String>? = null): RecyclerView.Adapter<BaseViewHolder>() {
    abstract val pictureLayout: Int
    open val maxCount: Int
        get() = Int.MAX_VALUE

    enum class ItemType {
        SNAPSHOT, PICTURE, SELECT_PICTURE;
        companion object {
            fun fromOrdinal(ordinal: Int): ItemType? {
                return if (ordinal < 0 || ordinal >= ItemType.values().size) null
                else ItemType.values()[ordinal]
            }
        }
    }

    /**
     * index is the picture's position in paths, not its adapter position, so it stays 0-based even
     * when a snapshot cell shifts every row down by one.
     */
    class ItemInfo(val itemViewType: ItemType, var index: Int? = null, var path: String? = null)
    open val isSelectable: Boolean
        get() = false
    open val selectPictureLayout: Int
        get() = 0
    open val selectMaxCount: Int
        get() = Int.MAX_VALUE
    open val hasSnapshot: Boolean
        get() = false
    open val snapshotLayout: Int
        get() = 0
    private val itemInfoList = ArrayList<ItemInfo>()

    /**
     * Runs while this class is being constructed, before any subclass initializer, so the open
     * properties read by addSpecialItems see only what their getters compute at that point.
     */
    init {
        this.rebuildItems()
    }

    /**
     * Re-reads paths and the open properties, then redraws every row.
     */
    fun refresh() {
        this.rebuildItems()
        this.notifyDataSetChanged()
    }

    protected fun rebuildItems() {
        this.itemInfoList.clear()

        if (this.paths.isNullOrEmpty().not()) {
            this.paths!!.forEachIndexed { i, path ->
                this.itemInfoList.add(ItemInfo(ItemType.PICTURE, i, path))
            }
        }

        this.addSpecialItems()
    }

    private fun addSpecialItems() {
        // At this point the size counts pictures only, because the snapshot is added afterwards.
        // With 3 paths, a selectMaxCount of 3 adds no select cell, while 9 adds one after the
        // third picture.
        if (this.isSelectable && this.itemInfoList.size < this.selectMaxCount) {
            this.itemInfoList.add(ItemInfo(ItemType.SELECT_PICTURE))
        }

        if (this.hasSnapshot) {
            // Inserted at position 0, so with 3 paths and both flags on, the rows are SNAPSHOT,
            // P0, P1, P2, SELECT_PICTURE.
            this.itemInfoList.add(0, ItemInfo(ItemType.SNAPSHOT))
        }
    }

    override fun getItemCount(): Int {
        return this.itemInfoList.size
    }

    override fun getItemViewType(position: Int): Int {
        return this.itemInfoList[position].itemViewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(ItemType.fromOrdinal(viewType)) {
            ItemType.SNAPSHOT ->
                SnapshotViewHolder(LayoutInflaterUtils.inflate3(this.snapshotLayout, parent), this.itemWidth?:0)
            ItemType.PICTURE ->
                PictureViewHolder(LayoutInflaterUtils.inflate3(this.pictureLayout, parent), this.itemWidth?:0)
            ItemType.SELECT_PICTURE ->
                SelectPictureViewHolder(LayoutInflaterUtils.inflate3(this.selectPictureLayout, parent),
                        this.itemWidth?:0)
            else -> LayoutViewHolder(parent)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val type = ItemType.fromOrdinal(viewHolder.itemViewType)
        val itemInfo = this.itemInfoList[position]

        when(type) {
            ItemType.SNAPSHOT -> {
                (viewHolder as? SnapshotViewHolder)?.bindItemClick()
            }
            ItemType.PICTURE -> {
                (viewHolder as? PictureViewHolder)?.bind(itemInfo.path!!, itemInfo.index!!, this.paths,
                        this.labels, this.maxCount)
            }
            ItemType.SELECT_PICTURE -> {
                (viewHolder as? SelectPictureViewHolder)?.bindClick()
            }
            else -> {}
        }
    }
}
