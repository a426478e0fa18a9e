/*
 * Binds one paid application to a member row showing the avatar, nickname, level text, gift value,
 * gender icon and paid badge. Each bind builds a new GestureDetector around a
 * MemberGestureListener that holds this bind's data and pageId. All touches on the whole row go
 * into that detector. The row's long-click listener only reports the long click as consumed. Null
 * data still binds, and its text fields show values derived from null.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model3.PaidApplication
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class AudienceMemberViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val options: DisplayImageOptions

    private lateinit var gestureDetector: GestureDetector

    private val avatarView = itemView.findViewById<ImageView>(R.id.image_avatar)
    private val nameView = itemView.findViewById<TextView>(R.id.text_name)
    private val genderView = itemView.findViewById<ImageView>(R.id.image_gender)
    private val levelView = itemView.findViewById<TextView>(R.id.text_level)
    private val giftValueView = itemView.findViewById<TextView>(R.id.text_gift_value)
    private val paidView = itemView.findViewById<ImageView>(R.id.image_paid)

    init {
        options = DisplayImageOptions.Builder().apply {
            displayer(RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.avatar_filter_item_size) / 2
            ))
            showImageOnLoading(R.drawable.image_default_avatar)
            showImageForEmptyUri(R.drawable.image_default_avatar)
            showImageOnFail(R.drawable.image_default_avatar)
            cacheInMemory(true)
            cacheOnDisk(true)
        }.build()
    }

    fun bind(data: PaidApplication?, pageId: Int) {
        // A null item or a null flag hides the badge.
        paidView?.visibility = if (data?.isPaidApply == true) View.VISIBLE else View.GONE

        val userInfo = data?.userInfo

        ImageLoader.getInstance().displayImage(userInfo?.avatar, avatarView, options)
        nameView?.text = userInfo?.nickname
        // The template prints null as text, so a missing level shows as "喵级null".
        levelView?.text = "喵级${userInfo?.kindnessLevel}"
        // Calling toString on a null giftValue, or on a null item, gives the text "null".
        giftValueView?.text = data?.giftValue.toString()

        // 设置性别
        when (userInfo?.gender) {
            // A null gender or any other value leaves the icon from an earlier bind on this
            // recycled view.
            0 -> genderView?.setImageResource(R.drawable.icon_male)
            1 -> genderView?.setImageResource(R.drawable.icon_female)
        }

        // 长按事件直接 Consume
        itemView.setOnLongClickListener(ConsumeLongClickListener)

        // A new detector on every bind, so gestures report the item and pageId of the latest
        // bind.
        gestureDetector = GestureDetector(itemView.context, MemberGestureListener(data, pageId))

        // This must follow the assignment above, because the touch lambda reads gestureDetector
        // when a touch arrives.
        setupTouchListener()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // The listener covers the whole row, not only the avatar, and returns the detector's
        // result as the touch result.
        itemView.setOnTouchListener { _, motionEvent ->
            gestureDetector.onTouchEvent(motionEvent)
        }
    }
}
