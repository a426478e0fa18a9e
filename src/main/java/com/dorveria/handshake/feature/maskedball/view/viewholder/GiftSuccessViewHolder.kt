/*
 * Plays one gift banner. bind loads the gift art and caption, and the view then slides in from the
 * left to the screen centre. It holds there while an optional combo count climbs, then slides out
 * to the right. The hold is a CountDownTimer whose finish starts the slide-out; when that ends,
 * the holder clears its state and calls helper.processNextPending, so the helper can hand it the
 * next gift. addGiftCount raises the total of the gift on display and, during the hold, restarts
 * the timer.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.setStringRes as resolveString
import com.dorveria.handshake.common.html.toColorArg as getColorHexString
import com.dorveria.handshake.feature.maskedball.view.helper.GiveGiftSuccessfullyObjectAnimationHelper
import com.nostra13.universalimageloader.core.ImageLoader

class GiftSuccessViewHolder(
    private val helper: GiveGiftSuccessfullyObjectAnimationHelper,
    private val giftView: View
) {

    private val ivGift = giftView.findViewById<ImageView>(R.id.iv_gift)

    private val lottieGift = giftView.findViewById<LottieAnimationView>(R.id.lottie_gift)

    private val tvGift = giftView.findViewById<TextView>(R.id.tv_gift)

    private val tvCombo = giftView.findViewById<TextView>(R.id.tv_combo)

    private var canRemove = false

    /**
     * Record id from getGiftRecordId for the gift on display, exposed as giftName; null once the
     * slide-out ends.
     */
    private var uniqueId: String? = null

    private var amount = 0

    /**
     * Kept from bind because the slide-out, started from the timer, needs it.
     */
    private var allScreenWidth = 0

    private var combo = 0

    /**
     * Kept so addGiftCount can cancel the running hold before starting a new one.
     */
    private var timer: CountDownTimer? = null

    private var isEndShow = false

    /**
     * Returns canRemove. It is true from bind until the slide-out finishes, so a true value
     * means this holder is still showing a gift.
     */
    val isAnimating: Boolean get() {
        return canRemove
    }

    val giftName: String? get() {
        return uniqueId
    }

    @SuppressLint("SetTextI18n")
    private fun startComboAnim(
        isReplay: Boolean,
        amount: Int,
    ) {
        // Only a live gift with more than one item counts up from x1; a replay already shows its
        // total from bind.
        if (!isReplay && amount > 1) {
            combo = 1
            tvCombo?.text = "x$combo"
            next(450)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun next(duration: Long) {
        // Counts up to the current total, so gifts added by addGiftCount during the count-up
        // are counted too.
        tvCombo?.postDelayed(
            {
                // The chain stops at the first run that finds combo equal to amount; e.g. amount 3
                // shows x2 after 450 ms, x3 after 400 ms more, and the run 350 ms later ends it.
                if (combo < amount) {
                    combo++
                    tvCombo.text = "x$combo"
                    if (duration > 100) {
                        next(duration - 50)
                    } else {
                        next(duration)
                    }
                }
            },
            duration
        )
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        allScreenWidth: Int,
        message: EMMessage,
        isReplay: Boolean = false,
        amount: Int = 1,
    ) {
        this.canRemove = true
        this.uniqueId = GiveGiftSuccessfullyObjectAnimationHelper.getGiftRecordId(message)
        this.amount = amount
        this.allScreenWidth = allScreenWidth
        val icon = message.getStringAttribute("gift_icon", null)
        val lottie = message.getStringAttribute("gift_lottie_url", null)
        val fromUserName = message.getStringAttribute("gk_from_user_name", "")
        val toUserName = message.getStringAttribute("gk_to_user_name", "")
        // The Lottie view stays transparent until GiftLottieListener gets its composition, and the
        // old bitmap is cleared, so the previous gift's image is not shown.
        lottieGift?.alpha = 0f
        ivGift?.setImageBitmap(null)
        // A Lottie URL is preferred over the icon; with neither, no gift image shows.
        if (!lottie.isNullOrEmpty()) {
            lottieGift?.run {
                setFailureListener(GiveGiftSuccessfullyObjectAnimationHelper.loadErrorListener)
                addLottieOnCompositionLoadedListener(GiftLottieListener(this))
                setAnimationFromUrl(lottie)
            }
        } else if (!icon.isNullOrEmpty()) {
            ivGift?.let {
                ImageLoader.getInstance().displayImage(icon, it, GiveGiftSuccessfullyObjectAnimationHelper.displayOptions)
            }
        }
        tvGift?.resolveString(
            R.string.send_gift_or_card_success,
            getColorHexString(R.color.color_gift_user_name), fromUserName,
            getColorHexString(R.color.color_gift_user_name), toUserName
        )
        if (isReplay) {
            tvCombo?.text = if (amount > 1) "x$amount" else null
        } else {
            tvCombo?.text = if (amount > 1) "x1" else null
        }

        // measuredWidth is read here, so the view must already have been measured; slideIn and
        // slideOut both centre it at (allScreenWidth - viewWidth) / 2.
        slideIn(giftView, allScreenWidth, giftView.measuredWidth, isReplay, amount)
    }

    private fun slideIn(view: View, allScreenWidth: Int, viewWidth: Int, isReplay: Boolean, amount: Int) {
        // E.g. with a screen of 1080 and a view of 600, translationX goes from -600 to 240 over
        // 800 ms.
        val animation = ObjectAnimator
            .ofFloat(view, View.TRANSLATION_X, -viewWidth.toFloat(), ((allScreenWidth - viewWidth) / 2f))
            .apply {
                duration = 800
            }
        AnimatorSet().apply {
            addListener(
                object : AnimatorListenerAdapter() {

                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        view.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The hold length uses the amount passed to bind, not gifts added since.
                        startTimer(getShowDuration(isReplay, amount))
                        startComboAnim(isReplay, amount)
                    }
                }
            )
            playSequentially(animation)
        }.start()
    }

    private fun getShowDuration(isReplay: Boolean, amount: Int): Long {
        // E.g. a live gift of 3 holds 2500 + 850 = 3350 ms, so the count-up to x3 ends before the
        // hold does.
        return if (!isReplay) 2500 + getComboDuration(amount) else 2500
    }

    // Total time of the combo count-up: each step is 50ms shorter, down to 100ms
    private fun getComboDuration(amount: Int, interval: Long = 450): Long {
        // Sums the same delays next uses, one per step after the first: 450, 400, 350 and so on
        // down to 100, which then repeats; amount 3 gives 450 + 400 = 850.
        return if (amount > 1) {
            interval + if (interval > 100) {
                getComboDuration(amount - 1, interval - 50)
            } else {
                getComboDuration(amount - 1, 100)
            }
        } else {
            0
        }
    }

    private fun startTimer(duration: Long = 2500) {
        // The 10000 ms tick interval and the empty onTick leave onFinish as the only callback that
        // does anything.
        val countDownTimer = object : CountDownTimer(duration, 10000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Cleared before sliding out, so addGiftCount during the slide-out only updates
                // the count.
                isEndShow = false
                slideOut(giftView, allScreenWidth, giftView.measuredWidth)
            }
        }
        countDownTimer.start()
        // isEndShow marks the hold phase, the only time addGiftCount restarts the timer.
        isEndShow = true
        timer = countDownTimer
    }

    private fun slideOut(view: View, allScreenWidth: Int, viewWidth: Int) {
        val animation = ObjectAnimator
            .ofFloat(view, View.TRANSLATION_X, ((allScreenWidth - viewWidth) / 2f), allScreenWidth.toFloat())
            .apply {
                duration = 500
            }
        AnimatorSet().apply {
            addListener(
                object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // State is reset before helper.processNextPending() runs, so isAnimating
                        // and giftName already report the holder as free.
                        view.visibility = View.INVISIBLE
                        canRemove = false
                        uniqueId = null
                        amount = 0
                        helper.processNextPending()
                    }
                }
            )
            playSequentially(animation)
        }.start()
    }

    @SuppressLint("SetTextI18n")
    fun addGiftCount(count: Int) {
        // next reads amount on each step, so a count-up that is still running goes on to the new
        // total.
        this.amount += count
        tvCombo?.text = if (amount > 1) "x${amount}" else null
        if (isEndShow) {
            timer?.cancel()
            // A restarted hold always lasts the default 2500 ms, with no combo time added.
            startTimer()
        }
    }

    /**
     * Makes the Lottie view visible and starts playback only once its composition has loaded.
     */
    class GiftLottieListener(val view: LottieAnimationView): LottieOnCompositionLoadedListener {

        override fun onCompositionLoaded(composition: LottieComposition?) {
            view.apply {
                alpha = 1f
                playAnimation()
            }
        }
    }
}
