/*
 * Shows one entry's avatar and its position number. The avatar's image options depend on the
 * view's measured width, so the first bind posts an AvatarLoadRunnable that builds the options
 * from half that width, loads the image and caches the options. Later binds reuse the cached
 * options and load at once.
 */
package com.dorveria.handshake.feature.spy.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.spy.message.SpyItem
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class SpyUserAvatarViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView = findView<ImageView>(R.id.image_view_avatar)
    private val countText = findView<TextView>(R.id.count_text)

    /**
     * Stays null until the first AvatarLoadRunnable has run. bind checks it to choose between
     * deferring the load and loading directly.
     */
    private var imageOptions: DisplayImageOptions? = null

    fun bind(spyItem: SpyItem?) {
        avatarView?.let { imageView ->
            val options = imageOptions
            val avatar = spyItem?.spyUser?.avatar
            if (options == null) {
                // Posting runs the load on a later pass of the UI message queue, where
                // measuredWidth can be read instead of the width before layout.
                imageView.post(AvatarLoadRunnable(avatar))
            } else {
                loadImage(avatar, options)
            }
        }
        // A null item or position passes null, which leaves the count text empty.
        countText?.text = spyItem?.position?.toString()

    }

    private fun loadImage(imageUrl: String?, imageOptions: DisplayImageOptions) {
        ImageLoader.getInstance().displayImage(imageUrl, avatarView, imageOptions)
    }

    private inner class AvatarLoadRunnable(private val imageUrl: String?) : Runnable {
        override fun run() {
            avatarView?.let {
                // For example, a measured width of 120 px gives a content size of 60.
                val contentSize = it.measuredWidth / 2
                val options = BitmapUtils.buildOptions(contentSize)
                loadImage(imageUrl, options)
                // Cached after the first load so later binds skip the post and the width
                // measurement.
                imageOptions = options
            }
        }

    }

}
