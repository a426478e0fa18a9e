/*
 * Plays one card animation at a time from a queue and is tied to a fragment's lifecycle. onCreate
 * keeps the owning fragment, and initViews must then inflate the card into the container the
 * subclass names. showAnimation queues each message the subclass accepts through shouldAnimate.
 * playNext binds the head of the queue through bindMessage, slides the card in, holds it, fades it
 * out, and on the end of the animation starts the next message. onDestroy empties the queue,
 * cancels the running animation and releases the views.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.fragment.BaseFragment
import java.lang.ref.WeakReference
import java.util.LinkedList

/**
 * Shows a card (icon and title) sliding into the container of the room page each time a props card
 * message arrives; messages that come in while a card is showing wait in turn.
 */
abstract class BaseUsePropsCardSuccessfulObjectAnimationHelper : LifecycleObserver {

    /**
     * Held weakly so that this helper does not keep the page alive.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null
    private val pendingMessages = LinkedList<EMMessage>()
    private var cardView: View? = null
    /**
     * Non-null while a card is playing; it also serves as the busy flag that stops playNext from
     * starting a second animation.
     */
    private var animator: Animator? = null

    protected var iconView: ImageView? = null
    protected var titleView: TextView? = null

    abstract fun getContainerId(): Int

    abstract fun shouldAnimate(emMessage: EMMessage): Boolean

    abstract fun bindMessage(emMessage: EMMessage)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        fragmentRef = WeakReference(owner as? BaseFragment)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        pendingMessages.clear()
        cardView = null
        // Cancelling an Animator also runs onAnimationEnd. The queue and cardView are already
        // cleared above, so the playNext called from that callback returns without playing
        // anything.
        animator?.cancel()
        animator = null
        iconView = null
        titleView = null
        fragmentRef?.clear()
        fragmentRef = null
    }

    fun initViews() {
        // If onCreate never ran, the page is gone, or the container is missing, no card is made
        // and showAnimation only queues messages.
        val container = fragmentRef?.get()?.findView<ViewGroup>(getContainerId()) ?: return
        val card = LayoutUtils.inflate(R.layout.item_use_props_card_successful, container)
        container.addView(card)
        cardView = card
        iconView = card.findViewById(R.id.iv_use_props_card_successful_icon)
        titleView = card.findViewById(R.id.tv_use_props_card_successful_title)
    }

    fun showAnimation(emMessage: EMMessage) {
        if (!shouldAnimate(emMessage)) return
        pendingMessages.add(emMessage)
        playNext()
    }

    private fun playNext() {
        // Without a card, messages stay queued; they only play on a later showAnimation call made
        // after initViews.
        val card = cardView ?: return
        if (animator != null) return
        val message = pendingMessages.poll() ?: return
        bindMessage(message)
        // The card starts one container width to the right, or one card width if the parent is not
        // a View. Example: in a 1080 px container it slides from 1080 to 0.
        val distance = (card.parent as? View)?.width?.toFloat() ?: card.width.toFloat()
        card.translationX = distance
        // The fade-out of the previous run leaves alpha at 0, so alpha is reset before each card.
        card.alpha = 1f
        card.visibility = View.VISIBLE
        val slideIn = ObjectAnimator.ofFloat(card, View.TRANSLATION_X, distance, 0f).setDuration(400)
        val fadeOut = ObjectAnimator.ofFloat(card, View.ALPHA, 1f, 0f).setDuration(400)
        // Each message takes 400 ms to slide in, 2000 ms of hold and 400 ms to fade, 2.8 s in all.
        fadeOut.startDelay = 2000
        animator = AnimatorSet().apply {
            playSequentially(slideIn, fadeOut)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    card.visibility = View.INVISIBLE
                    animator = null
                    playNext()
                }
            })
            start()
        }
    }
}
