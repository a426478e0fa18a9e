/*
 * Pages through the current images of a GalleryViewModel, one full-screen holder per image. The
 * image list is fetched once at construction, and both the item count and binding read it. The
 * attach and detach callbacks switch each page's zoom on and off.
 */
package com.dorveria.handshake.capture.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.image.view.viewholder.FullscreenImageViewerViewHolder
import com.dorveria.handshake.gallery.model.GalleryViewModel
import com.dorveria.handshake.gallery.model.ImageUrl

class FullscreenImageAdapter(
    private val selectImageViewModel: GalleryViewModel,
    private val initialPosition: Int
) : RecyclerView.Adapter<FullscreenImageViewerViewHolder>() {
    /**
     * Fetched once here, so getItemCount and onBindViewHolder index the same list, with positions
     * running from 0 until images.size.
     */
    private val images: List<ImageUrl> = selectImageViewModel.getCurrentImages()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FullscreenImageViewerViewHolder {
        // Every holder gets the same view model and the same initialPosition, whatever position it
        // is later bound to.
        return FullscreenImageViewerViewHolder(
            LayoutInflaterUtils.inflate3(R.layout.feature_fullscreen_image_item, parent),
            selectImageViewModel,
            initialPosition
        )
    }

    override fun onBindViewHolder(holder: FullscreenImageViewerViewHolder, position: Int) {
        holder.bind(images[position])
    }

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Zoom is turned on when a page is attached and back off when it is detached, so the two calls
     * stay paired.
     */
    override fun onViewAttachedToWindow(holder: FullscreenImageViewerViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.enableZoom()
    }

    override fun onViewDetachedFromWindow(holder: FullscreenImageViewerViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.disableZoom()
    }
}
