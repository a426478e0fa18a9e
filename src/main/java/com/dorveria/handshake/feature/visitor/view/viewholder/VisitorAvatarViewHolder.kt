/*
 * Binds one avatar image in a RecyclerView row. The constructor fixes the item's start margin and
 * builds the image display options once, and bindAvatar then loads each URL with those options
 * through the shared ImageLoader.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

internal class VisitorAvatarViewHolder constructor(
    itemView: View,
    noStartMargin: Boolean
) : BaseViewHolder(itemView) {

    private val avatarView: ImageView = findViewById(R.id.view_avatar)
    private val displayOptions: DisplayImageOptions

    init {
        val resources = itemView.resources
        (itemView.layoutParams as? RecyclerView.LayoutParams)?.let {
            // The margin is set only when the item already has RecyclerView layout params; with
            // params of another type or null, it is skipped. Reassigning the params makes the new
            // margin take effect.
            it.marginStart = if (noStartMargin) 0 else
                resources.getDimensionPixelOffset(R.dimen.avatar_margin)
            itemView.layoutParams = it
        }

        // Half the avatar dimension is passed to BitmapUtils as the radius, so a 40px avatar gives
        // 20.
        val radius = resources.getDimensionPixelOffset(R.dimen.avatar_size) / 2
        displayOptions = BitmapUtils.buildOptions(radius)
    }

    fun bindAvatar(avatarUrl: String) {
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView, displayOptions)
    }
}
