/*
 * Shows one chosen member's avatar in a strip. Margins come from member_margin, except the item at
 * adapter position 0, which gets no start margin. A tap, wired once in init, posts a
 * SquareEventFilter with the position given to the constructor.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.square.model.UserCard
import com.dorveria.handshake.publish.event.SquareEventFilter
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * position is fixed when the holder is created, and is what clicks report, not the current
 * adapterPosition.
 */
class PublishAtMemberViewHolder(view: View, private val position: Int) : BaseViewHolder(view) {

    private val imageOptions: DisplayImageOptions
    private val imageView = findView(R.id.image) as ImageView?
    private val placeHolder = ResourcesCompat.getDrawable(itemView.resources, R.drawable.default_avatar, null)
    private val margin: Int

    init {
        // Half of picture_margin is passed to buildOptions, with the default avatar used for both
        // drawable arguments.
        val side = getHalfMarginWidth()
        imageOptions = BitmapUtils.buildOptions(side, placeHolder, placeHolder)
        margin = getBottomMargin()

        this.itemView.setOnClickListener { RxBus.post(SquareEventFilter(position)) }
    }

    private fun getHalfMarginWidth(): Int {
        return itemView.resources.getDimensionPixelOffset(R.dimen.picture_margin) / 2
    }

    private fun getBottomMargin(): Int {
        return itemView.resources.getDimensionPixelOffset(R.dimen.member_margin)
    }

    @SuppressLint("SetTextI18n")
    fun bind(publishAtMemberModel: UserCard) {
        // With no image view in the layout, nothing is bound.
        val imageView = this.imageView ?: return
        // The as? cast skips the margins when the params are not ConstraintLayout params, but the
        // avatar still loads.
        val layoutParams = imageView.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.let {
            // With a member_margin of 8 px, position 0 gets margins (0, 8, 8, 8) and every other
            // position gets (8, 8, 8, 8). Assigning layoutParams back makes the view lay out
            // again.
            val startMargin = if (adapterPosition == 0) 0 else margin
            it.setMargins(startMargin, margin, margin, margin)
            imageView.layoutParams = it
        }

        ImageLoader
            .getInstance()
            .displayImage(publishAtMemberModel.avatar, imageView, imageOptions)
    }
}
