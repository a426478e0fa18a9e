/*
 * Plays one full-screen gift animation at a time from a chat message. showGift reads the
 * alignment, Lottie URL, play count and both names from the message attributes. It adds a new
 * LottieAnimationView to the container and starts loading it from the URL. When the composition
 * loads, the holder view is made visible, the animation view is resized to keep its aspect ratio
 * at the chosen gravity, and playback starts. On an empty URL, a load failure or the animation's
 * end, isAnimating is cleared and helper.processNextPending is called. The end and failure paths
 * also remove that animation view from the container.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.animation.Animator
import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieListener
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.feature.maskedball.view.helper.GiveGiftSuccessfullyObjectAnimationHelper
import java.io.InterruptedIOException
import java.net.ProtocolException
import java.net.SocketException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.nio.channels.ClosedChannelException
import javax.net.ssl.SSLException
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class FullScreenGiftViewHolder(
        private val helper: GiveGiftSuccessfullyObjectAnimationHelper,
        private val giftView: View) {

    /**
     * 动画展示容器
     * */
    private val container = giftView.findViewById<FrameLayout>(R.id.container)

    /**
     * 送礼人头像
     * */
    private val senderAvatar = giftView.findViewById<ImageView>(R.id.senderAvatar)

    /**
     * 收礼人头像
     * */
    private val receiverAvatar = giftView.findViewById<ImageView>(R.id.receiverAvatar)

    /**
     * 发送者昵称
     * */
    private val senderName = giftView.findViewById<TextView>(R.id.senderName)

    /**
     * 接收者昵称
     * */
    private val receiverName = giftView.findViewById<TextView>(R.id.receiverName)

    /**
     * 动画是否正在执行的标志位
     * */
    var isAnimating = false
        /**
         * Set true at the start of showGift. Set false on an empty URL, a load failure or the end
         * of the animation. Only this class and its nested listeners can write it.
         */
        private set

    /**
     * These network errors are logged. Any throwable clears the flag and starts the next gift.
     */
    private val loadFailureListener: LottieListener<Throwable> = LottieListener<Throwable> { throwable ->
        if (throwable is SocketException
                || throwable is ClosedChannelException
                || throwable is InterruptedIOException
                || throwable is ProtocolException
                || throwable is SSLException
                || throwable is UnknownHostException
                || throwable is UnknownServiceException) {
            DebugLog.debug("GiveGiftSuccessfullyObjectAnimationHelper", "Unable to load composition.")
        }
        this@FullScreenGiftViewHolder.isAnimating = false
        helper.processNextPending()
    }

    /**
     * The corner radius is half the dp75 size, so a square avatar is drawn as a circle. The
     * default circle is shown for an empty URI or a failed load, and images are cached in memory
     * and on disk.
     */
    private val senderOptions = DisplayImageOptions.Builder().apply {
        displayer(RoundedBitmapDisplayer(giftView.resources.getDimensionPixelSize(R.dimen.dp75) / 2))
        showImageForEmptyUri(R.mipmap.bg_default_circle)
        showImageOnFail(R.mipmap.bg_default_circle)
        cacheInMemory(true)
        cacheOnDisk(true)
    }.build()

    /**
     * Same settings as senderOptions, kept as a separate instance for the receiver avatar.
     */
    private val receiverOptions = DisplayImageOptions.Builder().apply {
        displayer(RoundedBitmapDisplayer(giftView.resources.getDimensionPixelSize(R.dimen.dp75) / 2))
        showImageForEmptyUri(R.mipmap.bg_default_circle)
        showImageOnFail(R.mipmap.bg_default_circle)
        cacheInMemory(true)
        cacheOnDisk(true)
    }.build()

    /**
     * @param message 消息体
     * @param senderAvatarUrl 送礼人的头像
     * @param receiverAvatarUrl 收礼人的头像
     * */
    @SuppressLint("SetTextI18n")
    fun showGift(message: EMMessage, senderAvatarUrl: String?, receiverAvatarUrl: String?) {
        // The flag is raised before any loading, so callers see the holder as busy for the whole
        // load.
        isAnimating = true
        val alignment = message.getStringAttribute("gift_full_screen_alignment", null)
        val url = message.getStringAttribute("gift_full_screen_lottie_url", null)
        var repeatNum = message.getIntAttribute("gift_play_num", 1)
        // Zero or negative play counts become 1; a count of 3 later becomes a repeatCount of 2.
        repeatNum = if (repeatNum > 0) repeatNum else 1
        val fromUserName = message.getStringAttribute("gk_from_user_name", "")
        val toUserName = message.getStringAttribute("gk_to_user_name", "")
        // With no URL nothing plays and the queue moves on at once, but the avatars and names
        // below are still set.
        if (url.isNullOrEmpty()) {
            isAnimating = false
            helper.processNextPending()
        } else {
            // Only "top" and "bottom" are matched; null or any other value centres the animation.
            val gravity = when (alignment) {
                "top" -> Gravity.TOP
                "bottom" -> Gravity.BOTTOM
                else -> Gravity.CENTER
            }
            // Each gift gets its own view. It starts at full width and wrap-content height,
            // centred, until the composition listener replaces its layout params.
            val lav = LottieAnimationView(container?.context)
            container?.addView(
                    lav, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER)
            )

            lav.addAnimatorListener(GiftAnimatorListener(lav, this))

            // The view's removal is posted to the container's queue, then the shared failure
            // handling clears the flag and advances the queue.
            lav.setFailureListener(LottieListener<Throwable> { throwable ->
                container?.post {
                    container.removeView(lav)
                }
                loadFailureListener.onResult(throwable)
            })

            lav.addLottieOnCompositionLoadedListener(
                    GiftCompositionListener(
                            view = lav,
                            holder = this,
                            compositionView = lav,
                            gravity = gravity,
                            playCount = repeatNum,
                            alignment = alignment))

            // Loading starts only after all three listeners are attached.
            lav.setAnimationFromUrl(url)
        }
        // The avatars and names are set whether or not an animation was started.
        senderAvatar?.let {
            ImageLoader.getInstance().displayImage(senderAvatarUrl, it, senderOptions)
        }
        receiverAvatar?.let {
            ImageLoader.getInstance().displayImage(receiverAvatarUrl, it, receiverOptions)
        }
        senderName?.text = fromUserName
        receiverName?.text = toUserName
    }

    /**
     * Only onAnimationEnd acts; the other callbacks just log.
     */
    class GiftAnimatorListener(
            private val view: LottieAnimationView,
            private val holder: FullScreenGiftViewHolder) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
            DebugLog.debug("FullScreenGiftViewHolder", "onAnimationRepeat")
        }

        override fun onAnimationCancel(animation: Animator?) {
            DebugLog.debug("FullScreenGiftViewHolder", "onAnimationCancel")
        }

        override fun onAnimationStart(animation: Animator?) {
            DebugLog.debug("FullScreenGiftViewHolder", "onAnimationStart")
        }

        override fun onAnimationEnd(animation: Animator?) {
            DebugLog.debug("FullScreenGiftViewHolder", "onAnimationEnd")
            // The removal is posted to the container rather than done inside the animator
            // callback.
            holder.container?.post {
                holder.container.removeView(view)
            }
            // INVISIBLE hides the holder but keeps its layout space, until the next loaded
            // composition makes it visible again.
            holder.giftView.visibility = View.INVISIBLE
            holder.isAnimating = false
            holder.helper.processNextPending()
        }
    }

    /**
     * In showGift, view and compositionView are the same LottieAnimationView.
     */
    private class GiftCompositionListener(
            private val view: LottieAnimationView,
            private val holder: FullScreenGiftViewHolder,
            private val compositionView: LottieAnimationView,
            private val gravity: Int,
            private val playCount: Int,
            private val alignment: String?) : LottieOnCompositionLoadedListener {
        override fun onCompositionLoaded(composition: LottieComposition?) {
            holder.giftView.visibility = View.VISIBLE
            compositionView.composition?.getBounds()?.let {
                // keep the composition's aspect ratio at full width
                val newWidth = compositionView.width
                // The height is scaled from the bounds using the view's current width, in integer
                // maths: a 1080 px width with 750×1334 bounds gives 1080*1334/750 = 1920.
                val height = newWidth * it.height() / it.width()
                compositionView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height, gravity)
            }
            // The first play is not a repeat, so playCount 1 gives 0 (plays once) and playCount 3
            // gives 2.
            view.repeatCount = playCount - 1
            DebugLog.debug("FullScreenGiftViewHolder", "giftFullScreenAlignment = $alignment, duration = ${view.duration}, repeatCount = ${view.repeatCount}")
            view.playAnimation()
        }

    }

}
