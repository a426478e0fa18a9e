/*
 * Loads a thumbnail URL into a single ImageView with Universal Image Loader. The display options
 * are built lazily inside a post on the first bind, so the measured width is available; they are
 * sized to half that width. Every later bind reuses the same options and loads immediately.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class StudyRoomPhotoViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val imageView: ImageView = this.findView(R.id.imageView_simple)

    private lateinit var displayImageOptions: DisplayImageOptions

    fun bindImage(thumb: String?) {
        if (this::displayImageOptions.isInitialized) {
            loadImage(thumb)
        } else {
            imageView.post {
                // If the view is 200px wide, buildOptions receives 100.
                val size = imageView.getMeasuredWidth() / 2
                displayImageOptions = BitmapUtils.buildOptions(size)
                loadImage(thumb)
            }
        }
    }

    private fun loadImage(thumb: String?) {
        val imageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(thumb, imageView, displayImageOptions)
    }

}
