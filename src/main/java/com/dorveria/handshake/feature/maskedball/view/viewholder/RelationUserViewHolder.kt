/*
 * Shows one related user's avatar, with margins that depend on the row's adapter position. The
 * image options and margins are computed once per holder from dimension resources.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.ChatUserBrief
import com.nostra13.universalimageloader.core.ImageLoader

class RelationUserViewHolder(view: View) : BaseViewHolder(view) {

    private val avatar = findView(R.id.avatar) as ImageView?

    private val placeholderDrawable = ResourcesCompat.getDrawable(itemView.resources, R.mipmap.bg_default_circle, null)

    /**
     * The first argument is half the dp52 size (104 px gives 52), and the placeholder is passed
     * twice. placeholderDrawable is declared above so it is already set when this initializer
     * runs.
     */
    private val imageOptions = BitmapUtils.buildOptions(getOuterMargin(), placeholderDrawable, placeholderDrawable)

    /**
     * The full dp26 size is used as the margin on every side except the first item's left side.
     */
    private val avatarMargin = getInnerMargin()

    private fun getOuterMargin(): Int {
        return itemView.resources.getDimensionPixelOffset(R.dimen.dp52) / 2
    }

    private fun getInnerMargin(): Int {
        return itemView.resources.getDimensionPixelOffset(R.dimen.dp26)
    }

    @SuppressLint("SetTextI18n")
    fun bind(relationUserLite: ChatUserBrief) {
        avatar?.let { avatarView ->
            val layoutParams = avatarView.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.let {
                // the first item has no left margin
                val left = if (adapterPosition == 0) 0 else avatarMargin
                it.setMargins(left, avatarMargin, avatarMargin, avatarMargin)
                // Reassigning layoutParams requests a new layout, so the changed margins take
                // effect.
                avatarView.layoutParams = it
            }

            ImageLoader.getInstance().displayImage(
                    relationUserLite.avatar,
                    avatarView, imageOptions)
        }
    }
}
