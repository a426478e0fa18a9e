/*
 * Binds one UserSummary to a ranked list row. The rank is shown as position + 1 in a rounded bold
 * font; the top three are red and larger, and first place also shows a crown. The row also holds
 * the avatar, nickname, a formatted display name, the total gift price, and curAge in levelView.
 * The color and start icon of levelView follow the gender.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model3.UserSummary
import com.dorveria.handshake.chat.listener.UserNameFormatter
import com.dorveria.handshake.app.font.FontHelper
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class RankViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val rankView = itemView.findViewById<TextView>(R.id.text_rank)
    private val avatarView = itemView.findViewById<ImageView>(R.id.image_rank_avatar)
    private val nameView = itemView.findViewById<TextView>(R.id.text_rank_name)
    private val levelView = itemView.findViewById<TextView>(R.id.text_rank_level)
    private val displayNameView = itemView.findViewById<TextView>(R.id.text_display_name)
    private val totalGiftView = itemView.findViewById<TextView>(R.id.text_total_gift)
    private val crownView = itemView.findViewById<ImageView>(R.id.image_crown)

    /**
     * The radius is half the item size, so the avatar is drawn as a circle; the default avatar
     * covers loading, an empty URI and failure.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder().apply {
        displayer(RoundedBitmapDisplayer(
            itemView.resources.getDimensionPixelSize(R.dimen.avatar_filter_item_size) / 2
        ))
        showImageOnLoading(R.drawable.image_default_avatar)
        showImageForEmptyUri(R.drawable.image_default_avatar)
        showImageOnFail(R.drawable.image_default_avatar)
        cacheInMemory(true)
        cacheOnDisk(true)
    }.build()

    fun bind(data: UserSummary?, position: Int) {
        // Position is zero-based, so position 0 shows "1".
        rankView?.text = (position + 1).toString()
        rankView?.let { FontHelper.applyFont(it, "arial-rounded-bold.ttf") }
        // Positions 0, 1 and 2 are ranks 1 to 3; both branches set the color and size, so a
        // recycled row never keeps the other style. These sizes are in sp.
        if (position < 3) {
            // 前 3 名使用红色、较大字号
            rankView?.let { TextViewUtils.setTextColorResource(it, R.color.red) }
            rankView?.textSize = 18.2f
        } else {
            // 其它名次使用浅灰色、较小字号
            rankView?.let { TextViewUtils.setTextColorResource(it, R.color.light_gray) }
            rankView?.textSize = 15.4f
        }

        crownView?.visibility = if (position == 0) View.VISIBLE else View.GONE

        ImageLoader.getInstance().displayImage(data?.avatar, avatarView, options)
        nameView?.text = data?.nickname

        val displayName = UserNameFormatter.getDisplayName(data)
        displayNameView?.apply {
            text = displayName
            // INVISIBLE keeps the view's space, so the row layout does not shift when there is no
            // name.
            visibility = if (displayName.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        }

        // A null item or price shows the text "null".
        totalGiftView?.text = data?.totalGiftPrice.toString()

        // run returns VISIBLE only for a non-null curAge; otherwise the elvis gives INVISIBLE.
        levelView?.visibility = data?.curAge?.run { View.VISIBLE } ?: View.INVISIBLE
        // A null curAge produces the text "null", but the view is already invisible then.
        levelView?.text = data?.curAge.toString()
        // 设置性别
        when (data?.gender) {
            // Each branch sets both the color and the start icon, so a recycled row fully replaces
            // the previous gender's styling.
            0 -> {
                levelView?.let { TextViewUtils.setTextColorResource(it, R.color.light_pink) }
                // The icon goes on the relative start side, which is the right side in
                // right-to-left layouts.
                levelView?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_male, 0, 0, 0)
            }
            1 -> {
                levelView?.let { TextViewUtils.setTextColorResource(it, R.color.colorCarat) }
                levelView?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_female, 0, 0, 0)
            }
            else -> levelView?.visibility = View.INVISIBLE
        }
    }
}
