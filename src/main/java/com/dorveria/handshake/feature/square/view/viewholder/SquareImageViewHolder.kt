/*
 * Binds a user card's avatar into a square-list image cell, loading it through Universal Image
 * Loader with rounded corners and a placeholder drawable.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.square.model.UserCard
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * 广场列表中显示图片的viewHolder
 */
class SquareImageViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val imageView: ImageView? = itemView.findViewById(R.id.imageView)

    private val placeholder: Drawable? = ContextCompat.getDrawable(itemView.context,
            R.drawable.avatar_default_avatar_border_square_info_list_item)

    /**
     * The options are built once per holder and reused on every bind. Corners are rounded by 42.2
     * dp converted to pixels, and the placeholder is passed as the default figure.
     */
    private val options: DisplayImageOptions = BitmapUtils.buildOptions(
            roundPixels = DisplayUtils.dpToPx(42.2f),
            defaultFigure = placeholder)

    fun bindUser(user: UserCard?) {
        // A null user skips loading, so the recycled view keeps whatever image it showed before.
        user?.let {
            ImageLoader.getInstance().displayImage(it.avatar, imageView, options)
        }
    }
}
