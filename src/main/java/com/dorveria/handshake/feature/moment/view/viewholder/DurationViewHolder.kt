/*
 * Binds one member row with the nickname, the speaking time shown as seconds with an "s" suffix
 * (for example 42 becomes "42s"), and an avatar loaded through ImageLoader. The image display
 * options depend on the image view's measured width, so they are built once after the first layout
 * pass and reused on later binds.
 */
package com.dorveria.handshake.feature.moment.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.moment.model.PublishSquareMomentMemberLite

class DurationViewHolder(
    itemView: View
) : BaseViewHolder(itemView) {

    private val titleView = findView(R.id.title_view) as TextView?
    private val durationView = findView(R.id.duration_view) as TextView?
    private val imageView = findView(R.id.image_view) as ImageView?
    private var displayOptions: DisplayImageOptions? = null

    fun bind(bean: PublishSquareMomentMemberLite?) {
        titleView?.let {
            it.text = bean?.nickname
        }
        durationView?.let {
            // A null bean or null speakingSeconds leaves the text null rather than showing
            // "nulls".
            it.text = bean?.speakingSeconds?.let {"${it}s"}
        }

        // 首次需等待布局完成后按图片控件宽度生成显示参数
        if (displayOptions == null) {
            // post defers the work until after layout, so measuredWidth is real. If the view is
            // still unmeasured, the options are built with 0.
            imageView?.post {
                displayOptions = BitmapUtils.buildOptions(imageView?.measuredWidth ?: 0)
                ImageLoader.getInstance().displayImage(bean?.avatar, imageView, displayOptions)
            }
        } else {
            // Later binds skip the post and load at once with the cached options.
            ImageLoader.getInstance().displayImage(bean?.avatar, imageView, displayOptions)
        }
    }
}
