/*
 * Loads a message picture as a thumbnail and, on tap, opens ImageViewerFragment with the adapter's
 * whole picture list and this picture's index in it. The list is read from MeetDetailAdapter when
 * the user taps, not when the row is bound.
 */
package com.dorveria.handshake.feature.meet.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.p.b.Question as AnonymityTarget
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.image.view.fragment.ImageViewerFragment
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.modules.meet.view.adapter.MeetDetailAdapter
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

open class MessagePictureViewHolder(itemView: View, private val adapter: MeetDetailAdapter) :
    BaseViewHolder(itemView) {

    private val pictureView = itemView.findViewById<ImageView>(R.id.imageView_picture)
    /**
     * Universal Image Loader options set separate drawables for loading, an empty URI and failure,
     * cache in memory and on disk, and take EXIF orientation into account.
     */
    private val imageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_picture_loading)
        .showImageForEmptyUri(R.drawable.ic_picture_empty)
        .showImageOnFail(R.drawable.ic_picture_failed)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build()
    private val imageSize = itemView.resources.getDimensionPixelOffset(R.dimen.message_list_picture_size)

    fun bind(target: AnonymityTarget?, picture: String) {
        // The URL passes through resizeUrl with the message_list_picture_size pixel size before
        // loading.
        pictureView?.let { loadImage(it, ImageOptionsFactory.resizeUrl(picture, imageSize), imageOptions) }
        pictureView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(interval: Int, v: View?) {
                val pictures = adapter.getPictures()
                // indexOf matches by string equality. A URL listed twice resolves to its first
                // position, and a URL absent from the list gives -1.
                val position = pictures.indexOf(picture)
                ImageViewerFragment.newInstance(pictures, position).show()
            }
        })
    }

    private fun loadImage(view: ImageView, url: String?, options: DisplayImageOptions) {
        ImageLoader.getInstance().displayImage(url, view, options)
    }

}
