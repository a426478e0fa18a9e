/*
 * Binds one paid application to a small round avatar tile with a paid badge and a gift-top badge.
 * When data is non-null, each bind builds a new GestureDetector whose listener captures that
 * bind's data, rank and pageId. It then routes the avatar's touches into that detector. A single
 * tap opens a tip popup beside the avatar, a double tap posts a RoomInvitation on RxBus and a long
 * press posts a TitleCount on RxBus.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.model3.PaidApplication
import com.dorveria.handshake.board.model.TitleCount
import com.dorveria.handshake.moment.popup.TipPopupWindow
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.blinddate.model.helper.RoomInvitation
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class AudienceAvatarViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Built once per holder and reused for every bind; the default avatar shows while loading, for
     * a null or empty URI and on failure.
     */
    private val options: DisplayImageOptions

    /**
     * Assigned only in bind with non-null data, and before setupTouchListener installs the
     * listener that reads it, so no touch reaches it uninitialized.
     */
    private lateinit var gestureDetector: GestureDetector

    private val avatarView = itemView.findViewById<ImageView>(R.id.image_sofa_avatar)
    private val giftTopView = itemView.findViewById<ImageView>(R.id.image_gift_top)
    private val paidView = itemView.findViewById<ImageView>(R.id.image_sofa_paid)

    init {
        options = DisplayImageOptions.Builder().apply {
            // The corner radius is half the avatar dimension, with integer division: a 60px size
            // gives radius 30, which rounds a 60px square image into a circle.
            displayer(RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.half_sofa_avatar_size) / 2
            ))
            showImageOnLoading(R.drawable.image_default_avatar)
            showImageForEmptyUri(R.drawable.image_default_avatar)
            showImageOnFail(R.drawable.image_default_avatar)
            cacheInMemory(true)
            cacheOnDisk(true)
            // Lets the loader apply the EXIF orientation of the downloaded photo.
            considerExifParams(true)
        }.build()
    }

    fun bind(data: PaidApplication?, rank: Int, pageId: Int) {

        // With null data this block is skipped, so the avatar, the paid badge and the touch
        // handling keep whatever an earlier bind set on this recycled holder.
        if (data != null) {

            ImageLoader.getInstance().displayImage(data.userInfo?.avatar, avatarView, options)
            paidView?.visibility = if (data.isPaidApply) View.VISIBLE else View.GONE

            // The listener captures data, rank and pageId of this bind, so a new detector is
            // built every time.
            gestureDetector = GestureDetector(itemView.context, object : GestureDetector.SimpleOnGestureListener() {
                // Without true here the detector would get no further events of the gesture, and
                // none of the callbacks below would fire.
                override fun onDown(e: MotionEvent?): Boolean {
                    // 消费 DOWN 事件，以便识别后续手势
                    return true
                }

                // Fires only after the double-tap timeout has passed, so a double tap never also
                // opens the popup.
                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                    // The tip aligns by the avatar's rank in the row: rank 4 and multiples of 5.
                    TipPopupWindow(
                        context = itemView.context,
                        alignStart = (rank == 4),
                        alignEnd = (rank % 5 == 0)
                    ).show(avatarView!!, data.userInfo)
                    // The popup is anchored on avatarView, and the tap target is avatarView too.
                    return super.onSingleTapConfirmed(e)
                }

                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    // RoomInvitation takes pageId first and the user id second.
                    RxBus.post(RoomInvitation(pageId, data.userId))
                    // Reports the double tap as unhandled to the detector.
                    return false
                }

                @SuppressLint("SetTextI18n")
                override fun onLongPress(e: MotionEvent) {
                    // TitleCount takes the user id first and pageId second, the reverse of
                    // RoomInvitation.
                    RxBus.post(TitleCount(data.userId, pageId))
                }
            })

            setupTouchListener()
        }

        // Runs even for null data; a null isGiftTop counts as false, so the badge is hidden.
        giftTopView?.visibility = if (data?.isGiftTop == true) View.VISIBLE else View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // Returns the detector's result as the touch result, so the avatar consumes the gesture
        // once onDown has returned true.
        avatarView?.setOnTouchListener { _, motionEvent ->
            gestureDetector.onTouchEvent(motionEvent)
        }
    }
}
