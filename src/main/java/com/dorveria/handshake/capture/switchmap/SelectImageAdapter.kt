/*
 * Lists the view model's current images as cells, led by a snapshot cell when the current
 * directory is empty. The rows are built once from the view model in init. Each row's type ordinal
 * becomes its view type, chooses its holder and decides how it is bound.
 */
package com.dorveria.handshake.capture.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.image.view.viewholder.DefaultImageViewerViewHolder
import com.dorveria.handshake.feature.image.view.viewholder.SnapshotViewHolder
import com.dorveria.handshake.gallery.model.GalleryViewModel
import com.dorveria.handshake.gallery.model.ImageUrl

class SelectImageAdapter(
    private val itemWidth: Int,
    private val selectImageViewModel: GalleryViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ItemType {
        SNAPSHOT, PICTURE;

        companion object {
            fun fromOrdinal(ordinal: Int): ItemType? {
                // 0 maps to SNAPSHOT, 1 to PICTURE and anything else to null, which sends
                // onCreateViewHolder to a plain LayoutViewHolder.
                return if (ordinal < 0 || ordinal >= values().size) null else values()[ordinal]
            }
        }
    }

    /**
     * image is null only for the snapshot row. index is the image's position in getCurrentImages,
     * not its adapter position.
     */
    class ItemInfo(
        val itemViewType: ItemType,
        val image: ImageUrl? = null,
        val index: Int = 0
    )

    private var items: List<ItemInfo> = emptyList()

    init {
        buildItems()
    }

    private fun buildItems() {
        val items = mutableListOf<ItemInfo>()
        
        // If the directory is empty and getCurrentImages returns 2 images, the rows are SNAPSHOT
        // and then the images at positions 1 and 2, with index 0 and 1. Otherwise the images sit
        // at positions 0 and 1.
        if (selectImageViewModel.isCurrentDirEmpty()) {
            items.add(ItemInfo(ItemType.SNAPSHOT))
        }

        // Add image items
        val imageUrls = selectImageViewModel.getCurrentImages()
        imageUrls.forEachIndexed { index, imageUrl ->
            items.add(ItemInfo(ItemType.PICTURE, imageUrl, index))
        }

        // Assigned only from init, so the set and order of rows stay as the view model gave them
        // when the adapter was built.
        this.items = items
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].itemViewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (ItemType.fromOrdinal(viewType)) {
            ItemType.SNAPSHOT -> {
                SnapshotViewHolder(
                    LayoutInflaterUtils.inflate3(R.layout.feature_snapshot_item, parent),
                    itemWidth
                )
            }
            ItemType.PICTURE -> {
                DefaultImageViewerViewHolder(
                    LayoutInflaterUtils.inflate3(R.layout.item_select_picture_image, parent),
                    selectImageViewModel,
                    itemWidth
                )
            }
            else -> LayoutViewHolder(parent)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val type = ItemType.fromOrdinal(viewHolder.itemViewType)
        val itemInfo = items[position]

        when (type) {
            ItemType.SNAPSHOT -> {
                (viewHolder as? SnapshotViewHolder)?.bindItemClick()
            }
            // Every PICTURE row is built with a non-null image, so the !! below holds for rows
            // made by buildItems.
            ItemType.PICTURE -> {
                (viewHolder as? DefaultImageViewerViewHolder)?.bind(
                    itemInfo.image!!,
                    itemInfo.index
                )
            }
            else -> {}
        }
    }
}
