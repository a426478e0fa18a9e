/*
 * Queues incoming chat gift messages and plays each one on one of three reusable gift rows or on a
 * full-screen holder, and may also lay a Lottie overlay over the recipient's member layout. The
 * host fragment is held weakly from ON_CREATE to ON_DESTROY, and setupViews must run in that
 * window to find the containers. enqueueMessage drops repeat ids, appends to pendingMessages and
 * posts PendingMessageRunnable. That runnable reads only the head message and routes it to
 * handleGiftMessage or handleFullScreenGift. Those remove the message when it is shown or
 * discarded; otherwise it stays at the head until something posts processNextPending again.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.animation.Animator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieListener
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.hyphenate.chat.EMMessage
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.StringTransformer
import com.dorveria.handshake.feature.maskedball.view.viewholder.FullScreenGiftViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.GiftSuccessViewHolder
import java.io.InterruptedIOException
import java.lang.ref.WeakReference
import java.net.ProtocolException
import java.net.SocketException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.nio.channels.ClosedChannelException
import javax.net.ssl.SSLException

class GiveGiftSuccessfullyObjectAnimationHelper : LifecycleObserver {

    companion object {

        private const val TAG = "GiveGiftSuccessfullyObjectAnimationHelper"

        /**
         * Shared failure listener for every member overlay; it logs only network and IO error
         * types and ignores all others.
         */
        val loadErrorListener: LottieListener<Throwable> = LoadErrorListener

        val displayOptions: DisplayImageOptions = DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.black_4)
                .showImageOnFail(R.color.black_4)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build()

        /**
         * Builds the key that links a message to a running row, e.g. gift "7", from "a", to "b"
         * gives "7-a-b"; it returns null if any part is null or empty.
         */
        fun getGiftRecordId(emMessage: EMMessage): String? {
            val giftId = emMessage.getStringAttribute("gift_id", null)
            val fromUserId = emMessage.getStringAttribute("from_user_id", null)
            val toUserId = emMessage.getStringAttribute("to_user_id", null)
            return if (giftId.isNullOrEmpty() || fromUserId.isNullOrEmpty() || toUserId.isNullOrEmpty()) {
                null
            } else {
                "$giftId-$fromUserId-$toUserId"
            }
        }

        /**
         * True only when the flag is set and both the overlay URL and the recipient id are
         * non-empty, the same test that showAvatarLottie applies.
         */
        fun isAvatarGift(emMessage: EMMessage): Boolean {
            val isAvatarGift = emMessage.getBooleanAttribute("show_avatar_lottie", false)
            val url = emMessage.getStringAttribute("gift_avatar_lottie_url", null)
            val toUserId = emMessage.getStringAttribute("to_user_id", null)
            return isAvatarGift && !url.isNullOrEmpty() && !toUserId.isNullOrEmpty()
        }

    }

    private var giftContainer: LinearLayout? = null
    private var fullScreenContainer: ConstraintLayout? = null
    private var fullScreenHolder: FullScreenGiftViewHolder? = null

    private var fragmentRef: WeakReference<BaseFragment>? = null
    /**
     * FIFO of messages not yet shown or discarded; each pass looks only at the first element.
     */
    private val pendingMessages = mutableListOf<EMMessage>()
    private val giftViews = mutableListOf<GiftSuccessViewHolder>()
    /**
     * Every accepted msgId is kept for the helper's lifetime, so a redelivered message is always
     * ignored.
     */
    private val handledMsgIds = mutableListOf<String>()
    /**
     * Last msgTime stored per record id for avatar gifts that were discarded instead of shown.
     */
    private val avatarGiftTimeMap = hashMapOf<String, Long>()

    private val hostFragment: BaseFragment? get() = fragmentRef?.get()

    /**
     * A null holder counts as not showing.
     */
    private val isFullScreenShowing: Boolean get() = fullScreenHolder?.isAnimating == true

    private val hasActiveGiftView: Boolean get() = giftViews.any { it.isAnimating }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not a BaseFragment the reference holds null, and every lookup through
        // hostFragment becomes a no-op.
        fragmentRef = WeakReference(owner as? BaseFragment)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragmentRef?.clear()
        fragmentRef = null
    }

    /**
     * Posts rather than runs directly, so the head is handled later on the container's message
     * queue; it does nothing before setupViews has found a container.
     */
    fun processNextPending() {
        giftContainer?.let { container ->
            container.post(PendingMessageRunnable(container, this))
        }
    }

    /**
     * Must follow onCreate, because both containers are looked up through hostFragment.
     */
    fun setupViews() {
        giftViews.clear()
        giftContainer = hostFragment?.findView(R.id.sending_gifts_view) as LinearLayout?
        giftContainer?.let { container ->
            for (i in 0 until 3) {
                val giftView = LayoutUtils.inflate(R.layout.item_masked_ball_gift, container)
                container.addView(giftView)
                giftViews.add(GiftSuccessViewHolder(this, giftView))
            }
            // Rotates the list so firstOrNull picks the second inflated row first: rows A, B, C
            // become B, C, A.
            val firstView = giftViews.removeAt(0)
            giftViews.add(firstView)
        }

        // Cleared first so a missing full-screen container leaves no stale holder.
        fullScreenHolder = null
        fullScreenContainer = hostFragment?.findView(R.id.fragment_masked_ball_full_screen_gift_v) as ConstraintLayout?
        fullScreenContainer?.let {
            fullScreenHolder = FullScreenGiftViewHolder(this, it)
        }
    }

    fun enqueueMessage(emMessage: EMMessage) {
        val msgId = emMessage.msgId
        // Messages with a null or empty id, or an id already seen, are ignored.
        if (msgId.isNullOrEmpty() || handledMsgIds.contains(msgId)) return
        handledMsgIds.add(msgId!!)
        pendingMessages.add(emMessage)
        processNextPending()
        // The overlay starts at once, even if the message itself is still waiting for a free row.
        showAvatarLottie(emMessage)
    }

    private fun showAvatarLottie(emMessage: EMMessage) {
        val isAvatarGift = emMessage.getBooleanAttribute("show_avatar_lottie", false)
        val url = emMessage.getStringAttribute("gift_avatar_lottie_url", null)
        val toUserId = emMessage.getStringAttribute("to_user_id", null)
        if (isAvatarGift && !url.isNullOrEmpty() && !toUserId.isNullOrEmpty()) {
            // Runs on the UI thread; nothing happens if the fragment or its activity is gone.
            hostFragment?.activity?.runOnUiThread(
                    ShowAvatarLottieRunnable(this, toUserId!!, url!!))
        }
    }

    private fun handleGiftMessage(emMessage: EMMessage, container: LinearLayout, isAvatar: Boolean) {
        val recordId = getGiftRecordId(emMessage)
        // A message without a full record id can't be matched, so it is dropped and the queue
        // moves on.
        if (recordId.isNullOrEmpty()) {
            pendingMessages.remove(emMessage)
            processNextPending()
            return
        }

        // Looks for a running row already showing the same gift from the same sender to the same
        // recipient.
        val holder = giftViews.firstOrNull {
            it.isAnimating && !it.giftName.isNullOrEmpty() && (it.giftName == recordId)
        }
        val count = emMessage.getIntAttribute("count", 1)

        when {
            // A repeat avatar gift adds its count to that running row instead of taking a new one.
            isAvatar && holder != null -> {
                pendingMessages.remove(emMessage)
                holder.addGiftCount(count)
            }
            else -> showOnGiftView(count, giftViews.firstOrNull { !it.isAnimating }, emMessage, container, recordId, isAvatar)
        }
    }

    private fun showOnGiftView(count: Int, emptyView: GiftSuccessViewHolder?, emMessage: EMMessage, container: LinearLayout, recordId: String, isAvatar: Boolean) {
        when {
            // With count above 1 the message is shown only on a free row while no full-screen gift
            // plays; otherwise it stays at the head and nothing is posted again here.
            count > 1 -> if (emptyView != null && !isFullScreenShowing) {
                pendingMessages.remove(emMessage)
                emptyView.bind(container.width, emMessage, isAvatar, count)
            }
            isAvatar -> {
                val lastTime = avatarGiftTimeMap[recordId] ?: 0
                // A repeat within 3000 ms of the stored time is shown with count 2, e.g. stored
                // 10_000 and msgTime 12_500 differ by 2_500. With no entry lastTime is 0, so the
                // difference is the whole msgTime. When the check fails, including when no row is
                // free, the time is stored and the message is dropped.
                if (emMessage.msgTime - lastTime <= 3_000 && emptyView != null && !isFullScreenShowing) {
                    pendingMessages.remove(emMessage)
                    emptyView.bind(container.width, emMessage, isAvatar, 2)
                } else {
                    avatarGiftTimeMap[recordId] = emMessage.msgTime
                    pendingMessages.remove(emMessage)
                    processNextPending()
                }
            }
            else -> {
                pendingMessages.remove(emMessage)
                processNextPending()
            }
        }
    }

    /**
     * With no full-screen URL the gift goes to a free row. With a URL it needs an idle holder and
     * no running row; a null holder fails this test, and the message then stays queued.
     */
    private fun handleFullScreenGift(emMessage: EMMessage, container: LinearLayout) {
        val fullScreenLottieUrl = emMessage.getStringAttribute("gift_full_screen_lottie_url", null)
        if (fullScreenLottieUrl.isNullOrEmpty()) {
            val emptyView = giftViews.firstOrNull { !it.isAnimating }
            if (emptyView != null && !isFullScreenShowing) {
                pendingMessages.remove(emMessage)
                emptyView.bind(container.width, emMessage)
            }
        } else if (fullScreenHolder?.isAnimating == false && !hasActiveGiftView) {
            pendingMessages.remove(emMessage)

            val fromUserId = emMessage.getStringAttribute("from_user_id", null)
            val toUserId = emMessage.getStringAttribute("to_user_id", null)
            // Both ids become null when the host does not implement StringTransformer.
            val transformer = hostFragment as? StringTransformer
            val transformedFromUserId = transformer?.transform(fromUserId)
            val transformedToUserId = transformer?.transform(toUserId)
            fullScreenHolder?.showGift(emMessage, transformedFromUserId, transformedToUserId)
        }
    }

    private class PendingMessageRunnable(private val container: LinearLayout, private val helper: GiveGiftSuccessfullyObjectAnimationHelper) : Runnable {

        override fun run() {
            // The head is left in place if the handler neither shows nor drops it.
            val emMessage = helper.pendingMessages.firstOrNull()
            if (emMessage != null) {
                val isAvatar = isAvatarGift(emMessage)
                if (isAvatar) {
                    helper.handleGiftMessage(emMessage, container, isAvatar)
                } else {
                    helper.handleFullScreenGift(emMessage, container)
                }
            }
        }

    }

    private class ShowAvatarLottieRunnable(private val helper: GiveGiftSuccessfullyObjectAnimationHelper, private val toUserId: String, private val url: String) : Runnable {

        override fun run() {
            // The overlay appears only when the host is a GroupChatDetailFragment and a layout is
            // found for the recipient.
            val groupChatDetailFragment = helper.hostFragment as? GroupChatDetailFragment
            groupChatDetailFragment?.groupInfoHelper?.findMemberLayout(toUserId)?.let { memberLayout ->
                val lottie = LottieAnimationView(memberLayout.context)
                // The overlay covers the member's layout.
                memberLayout.addView(lottie, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                // All three listeners are attached before the URL load starts, so load success and
                // failure are both caught.
                lottie.addAnimatorListener(AnimationEndListener(lottie, memberLayout))
                lottie.setFailureListener(loadErrorListener)
                lottie.addLottieOnCompositionLoadedListener(PlayOnLoadListener(lottie))
                lottie.setAnimationFromUrl(url)
            }
        }

        private class PlayOnLoadListener(private val lottie: LottieAnimationView) : LottieOnCompositionLoadedListener {

            override fun onCompositionLoaded(composition: LottieComposition?) {
                lottie.playAnimation()
            }

        }

        private class AnimationEndListener(private val lottie: LottieAnimationView, private val memberLayout: FrameLayout) : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The removal is posted, so it runs after the animator callback returns rather
                // than inside it.
                memberLayout.post { memberLayout.removeView(lottie) }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        }

    }

    private object LoadErrorListener : LottieListener<Throwable> {

        override fun onResult(t: Throwable) {
            // Any other throwable type passes through with no log at all.
            if (t is SocketException ||
                    t is ClosedChannelException ||
                    t is InterruptedIOException ||
                    t is ProtocolException ||
                    t is SSLException ||
                    t is UnknownHostException ||
                    t is UnknownServiceException) {
                DebugLog.debug(TAG, "Unable to load composition.")
            }
        }

    }

}
