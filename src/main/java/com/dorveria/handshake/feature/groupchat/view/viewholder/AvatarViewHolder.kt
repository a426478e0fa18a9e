/*
 * Drives one seat's avatar row: it shows the avatar only for the hunted user, runs a one-time
 * pulse whose end sets a flag on the shared RoomState, and loads the badge image. The flag on
 * RoomState outlives this holder, so once the pulse has finished, later binds show the avatar at
 * normal size instead of pulsing again. A long press posts a SeatInfo event on RxBus, but only
 * under the conditions checked in init.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.helper.SeatInfo
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class AvatarViewHolder(
    itemView: View,
    private val callback: RoomState?,
    private val pageId: Int
) : BaseViewHolder(itemView) {

    /**
     * Both views are nullable, so a layout without these ids turns every bind step on them into a
     * no-op.
     */
    private val avatarView: ImageView? = findView(R.id.mask_anim_avatar) as ImageView?
    private val badgeView: ImageView? = findView(R.id.mask_anim_badge) as ImageView?
    private var nickname: String? = null

    /**
     * Corner radius is half the badge dimension, for example 40 px gives 20 px, which makes a
     * square badge round; empty or failed URIs fall back to the default avatar.
     */
    private val imageOptions: DisplayImageOptions = run {
        val builder = DisplayImageOptions.Builder()
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.anim_room_badge_size) / 2))
        builder.showImageForEmptyUri(R.drawable.icon_default_avatar)
        builder.showImageOnFail(R.drawable.icon_default_avatar)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.build()
    }

    /**
     * Pulses between 1.0 and 1.1 scale: 500 ms per pass with 10 reversing repeats gives 11 passes,
     * about 5.5 s in total.
     */
    private val scaleValueAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
        duration = 500
        interpolator = LinearInterpolator()
        repeatCount = 10
        repeatMode = ValueAnimator.REVERSE

        addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            // Skips detached views, so a recycled row that has left the window is not rescaled.
            avatarView?.takeIf { it.isAttachedToWindow }?.run {
                scaleX = scale
                scaleY = scale
            }
        }

        addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // Android also calls onAnimationEnd after cancel() on a started animator, so a
                // cancelled run sets this flag too.
                callback?.crowdMemberAnimated = true
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    init {
        itemView.setOnLongClickListener {
            val crowdNickname = nickname
            // The long press is consumed only when a RoomState exists, the viewer is not a crowd
            // member and a non-empty user id was bound.
            if (!(callback == null || callback.isCrowdMember) && !crowdNickname.isNullOrEmpty()) {
                RxBus.post(SeatInfo(pageId, crowdNickname, false))
                true
            } else {
                false
            }
        }
    }

    fun bind(userProfile: RadioMember, huntId: String?) {
        nickname = userProfile.userId
        avatarView?.apply {
            // Shown only when the bound user id is non-empty and equals huntId; any other row
            // hides the avatar and stops the pulse.
            if (userProfile.userId.isNullOrEmpty() || userProfile.userId != huntId) {
                visibility = View.GONE
                scaleValueAnimator.cancel()
            } else {
                visibility = View.VISIBLE
                if (callback?.crowdMemberAnimated == true) {
                    scaleValueAnimator.cancel()
                    scaleX = 1f
                    scaleY = 1f
                } else {
                    // The isRunning check keeps rebinding from restarting a pulse that is already
                    // in progress.
                    if (!scaleValueAnimator.isRunning) {
                        scaleValueAnimator.start()
                    }
                }
            }
        }
        badgeView?.apply {
            ImageLoader.getInstance().displayImage(userProfile.userAvatar, this, imageOptions)
        }
    }
}
