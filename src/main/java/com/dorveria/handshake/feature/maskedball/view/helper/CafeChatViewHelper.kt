/*
 * Drives the countdown bar and the add-friend controls of a timed cafe chat screen, and syncs them
 * with the peer through chat command messages. It attaches to a ChatDetailFragment as a lifecycle
 * observer: ON_CREATE keeps a weak reference to the fragment, subscribes to chat-ended bus events
 * and registers a command-message listener, and ON_DESTROY undoes all three. The fragment must
 * call bindViews after its views exist, and refreshViews whenever the chat data changes. Each
 * refresh restarts a one-second countdown from the server value, and at zero the chat is ended
 * through the cafe API. Greet and accept requests go to the server, and the result is also sent to
 * the peer as a command, whose listener applies the matching UI change on the other side.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.api3.ApiClient
import com.dorveria.handshake.api.model.PairingStatus
import com.dorveria.handshake.api.model.UserAction
import com.dorveria.handshake.api.service.CafeApi
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.greeting.api.GreetApi
import com.dorveria.handshake.chat.listener.LoggingMessageListener as LoggingMessageListenerBase
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallChatDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.CafeChatEvent
import com.dorveria.handshake.feature.maskedball.model.event.ToUserEvent
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.lang.ref.WeakReference
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class CafeChatViewHelper : LifecycleObserver {

    /**
     * The reference is weak so this helper does not keep the fragment alive, and every derived
     * getter below turns null once the fragment is gone.
     */
    private var fragmentRef: WeakReference<ChatDetailFragment>? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Mirrors the running timer and is reset to 0 whenever no countdown applies; it can be read
     * from outside but only changes here.
     */
    var remainingSeconds = 0
        private set
    private var containerLayout: ConstraintLayout? = null
    private var countdownText: TextView? = null
    private var addFriendText: TextView? = null
    private var addFriendIcon: ImageView? = null

    /**
     * In-flight guards, one per request type: each is set before its request and cleared in
     * doAfterTerminate, so repeated taps cannot send a duplicate request.
     */
    private var acceptPending = false
    private var coffeePending = false
    private var endPending = false

    private val messageListener: EMMessageListener = CmdMessageListener("CafeChatViewHelper")

    private val fragment: ChatDetailFragment?
        get() = fragmentRef?.get()
    private val activity: FragmentActivity?
        get() = fragment?.activity
    /**
     * peerId reads the fragment's chatId, while chatId below reads its userId; callers pass these
     * on under the names shown.
     */
    private val peerId: String?
        get() = fragment?.chatId
    private val chatId: String?
        get() = fragment?.userId
    private val sessionId: String?
        get() = fragment?.cafeId
    private val dataHelper: MaskedBallChatDataHelper?
        get() = fragment?.dataHelper
    private val countdownInfo: PairingStatus?
        get() = dataHelper?.coffeeChatDetail
    /**
     * Falls back to 0 when there is no detail or no countdown, and startCountdown treats 0 as "no
     * timer".
     */
    private val serverCountdown: Int
        get() {
            return countdownInfo?.countdown ?: 0
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // A non-ChatDetailFragment owner yields an empty reference, so the later calls that need
        // the fragment do nothing.
        fragmentRef = WeakReference(owner as? ChatDetailFragment)
        // This must run after fragmentRef is set, because subscribeChatEnded returns early when no
        // fragment is available.
        subscribeChatEnded()
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The timer is cancelled before the fragment reference is dropped, so onFinish cannot fire
        // later and try to end the chat.
        countDownTimer?.cancel()
        countDownTimer = null
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun startCountdown(seconds: Int) {
        // Any earlier timer is cancelled first, so repeated refreshes never leave two timers
        // counting down.
        countDownTimer?.cancel()
        countDownTimer = null
        // A countdown only runs for a cafe chat with a positive number of seconds; otherwise the
        // timer stays cancelled and remainingSeconds is zeroed.
        if (dataHelper?.cafeChat == true && seconds > 0) {
            remainingSeconds = seconds
            val timer = object : CountDownTimer(seconds * 1000L, 1000L) {
                override fun onFinish() {
                    remainingSeconds = 0
                    showCountdown(0)
                    // The local bus event is posted at once, so the screen reloads even if the end
                    // request below fails or is skipped.
                    chatId?.let { RxBus.post(ToUserEvent(it, "ended")) }
                    endChat(sessionId, chatId)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Counts down by one per tick instead of reading millisUntilFinished, so the
                    // display follows remainingSeconds.
                    remainingSeconds -= 1
                    showCountdown(remainingSeconds)
                }
            }
            timer.start()
            countDownTimer = timer
        } else {
            remainingSeconds = 0
        }
    }

    private fun subscribeChatEnded() {
        val f = fragment ?: return
        f.addSubscription(
            f
                .bindToLifecycle(
                    RxBus.observe(ToUserEvent::class.java).filter(Func1<ToUserEvent, Boolean> {
                        // Only events for this screen's chatId (the fragment's userId) trigger a
                        // reload, and errors are ignored so the subscription is not broken.
                        it.chatId == chatId
                    })
                )
                .subscribe({ fragment?.requestChatDataOnce() }, IgnoreThrowableAction())
        )
    }

    private fun sendCoffeeGreet(userId: String?, peerId: String?) {
        val f = fragment ?: return
        if (coffeePending || userId.isNullOrEmpty() || peerId.isNullOrEmpty()) return

        val conv = EMClient.getInstance().chatManager().getConversation(peerId)
        val allMessages = conv?.allMessages
        // Counts the messages in the locally stored conversation: those from the peer and those
        // sent to the peer. For example, 5 from the peer and 2 to the peer fails the check below.
        val peerMessages = allMessages?.filter { it?.from == peerId }?.size ?: 0
        val myMessages = allMessages?.filter { it?.to == peerId }?.size ?: 0

        // Both sides must have sent at least three messages
        if (peerMessages < 3 || myMessages < 3) {
            f.showShortToast("互相聊过3回合，才可“递个爪”")
            return
        }

        coffeePending = true
        f.addSubscription(
            f
                .bindToLifecycle(GreetApi.postGreet("coffee", false, userId))
                .doAfterTerminate(Action0 { coffeePending = false })
                .subscribe(
                    {
                        // The posted flag is set before updateButtonStates so both controls switch
                        // to their disabled, dimmed look.
                        f.dataHelper.isGreetPosted = true
                        updateButtonStates()
                        this@CafeChatViewHelper.fragment?.showShortToast("递爪成功！")
                        // Tells the peer through a command so its listener runs onGreetPosted and
                        // shows the accept dialog.
                        sendGreetNotice(peerId, "post_greet")
                        val props = HashMap<String, Any?>()
                        props["friend_id"] = userId
                        SensorsAnalytics
                            .getInstance()
                            .track2("catBarAddFriend", props)
                    },
                    HttpErrorToastHandler(f)
                )
        )
    }

    private fun endChat(sessionId: String?, chatId: String?) {
        val f = fragment ?: return
        // Skips when a previous end request is still running or either id is missing.
        if (endPending || sessionId.isNullOrEmpty() || chatId.isNullOrEmpty()) return

        endPending = true
        val cafeApi = ApiClient.getInstance().create(CafeApi::class.java)
        val userAction = UserAction().apply {
            setToUserId(chatId)
            setAction("ended")
        }
        // The request runs on the io scheduler, and only a response with ok set posts the
        // chat-ended event.
        val observable = cafeApi.updateChat(null, sessionId, userAction)
        f.addSubscription(
            f.bindToLifecycle(observable.subscribeOn(Schedulers.io()))
                .doAfterTerminate(Action0 { endPending = false })
                .subscribe(
                    { if (it?.ok == true) RxBus.post(ToUserEvent(chatId, "ended")) },
                    IgnoreThrowableAction()
                )
        )
    }

    fun bindViews() {
        val f = fragment
        if (f != null) {
            // Views are found through the fragment, so this must run after the fragment has
            // created its view.
            containerLayout = f.findViewById(R.id.container_countdown_layout)
            countdownText = f.findViewById(R.id.tv_countdown_hint)
            addFriendText = f.findViewById(R.id.tv_add_friend)
            addFriendIcon = f.findViewById(R.id.icon_add_friend)
        }
        // The text and the icon both send the same greet, with the fragment's userId as the target
        // and its chatId as the conversation peer.
        addFriendText?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(which: Int, view: View?) {
                sendCoffeeGreet(chatId, peerId)
            }
        })
        addFriendIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(which: Int, view: View?) {
                sendCoffeeGreet(chatId, peerId)
            }
        })
        // Applies the current data to the newly bound views and starts the timer.
        refreshViews()
    }

    fun unbindViews() {
        // Drops view references only; a running timer keeps ticking, and its UI writes are skipped
        // because they are null-safe.
        containerLayout = null
        countdownText = null
        addFriendText = null
        addFriendIcon = null
    }

    fun refreshViews() {
        val detail = countdownInfo
        val f = fragment
        // The bar is shown only for a cafe chat whose status is "talking" with a positive
        // countdown, and the fragment's actionText follows the same visibility.
        val show: Boolean = dataHelper?.cafeChat == true &&
            detail?.status == "talking" &&
            (detail?.countdown ?: 0) > 0
        val visibility = if (show) View.VISIBLE else View.GONE
        f?.actionText?.visibility = visibility
        containerLayout?.visibility = visibility
        showCountdown(serverCountdown)

        updateButtonStates()
        // Restarts the timer from the server value on every refresh; once cafeChat is false this
        // cancels the timer and zeroes remainingSeconds.
        startCountdown(serverCountdown)
    }

    @SuppressLint("SetTextI18n")
    private fun showCountdown(seconds: Int) {
        // Splits the seconds into minutes and zero-padded seconds, for example 125 gives 2 and
        // "05", shown as 2:05.
        val mm = seconds / 60
        val ss = String.format("%02d", seconds % 60)
        countdownText?.text = "距对话自动关闭还有$mm:$ss，想保持联系，请点"
    }

    /**
     * Handles the peer's greet: the controls are disabled because a greet already exists, and the
     * accept dialog opens.
     */
    private fun onGreetPosted() {
        dataHelper?.isGreetPosted = true
        updateButtonStates()
        showGreetDialog()
    }

    private fun updateButtonStates() {
        // A null flag (no data helper) leaves the controls as they are.
        when (dataHelper?.isGreetPosted) {
            false -> {
                addFriendText?.isEnabled = true
                addFriendText?.alpha = 1F
                addFriendIcon?.isEnabled = true
                addFriendIcon?.alpha = 1F
            }
            true -> {
                addFriendText?.isEnabled = false
                addFriendText?.alpha = 0.51F
                addFriendIcon?.isEnabled = false
                // The icon is dimmed more than the text when disabled.
                addFriendIcon?.alpha = 0.36F
            }
            else -> {
            }
        }
    }

    private fun showGreetDialog() {
        val f = fragment ?: return
        val builder = BuilderDialogFragment.Builder()
        builder.setTitle("对方向你“递个爪”，点“握住”就可加为爪友了")
        builder.setSubtitle("握住")
        builder.setConfirmText("取消")
        val dd = builder.build()
        f.addSubscription(
            f
                .bindToLifecycle(
                    dd.bindCancelButton()
                        .doOnNext(Action1<Boolean> {
                            val propsDialog = HashMap<String, Any?>()
                            propsDialog["friend_id"] = f.userId
                            SensorsAnalytics.getInstance().track2(
                                if (it) { "catBarAcceptFriend" }
                                else { "catBarRefuseFriend" },
                                propsDialog
                            )
                        })
                        .filter(Func1<Boolean, Boolean> { it == true })
                )
                .subscribe({
                    // The session id and user id are read from the fragment at the moment of the
                    // click, not when the dialog was built.
                    acceptFriendRequest(f.cafeId, f.userId, peerId)
                }, IgnoreThrowableAction())
        )
    }

    private fun acceptFriendRequest(sessionId: String?, userId: String?, peerId: String?) {
        val f = fragment ?: return
        // Skips when an accept is in flight or any id is missing.
        if (acceptPending || sessionId.isNullOrEmpty() || userId.isNullOrEmpty() || peerId.isNullOrEmpty()) return

        acceptPending = true
        f.addSubscription(
            f
                .bindToLifecycle(GreetApi.postAction("accept", userId))
                .doAfterTerminate(Action0 { acceptPending = false })
                .subscribe(
                    {
                        if (it?.ok == true) {
                            this@CafeChatViewHelper.fragment?.let { fragment ->
                                fragment.showShortToast("你已和对方加为爪友")
                                // Clearing cafeChat makes the following refreshViews hide the
                                // countdown bar and stop the timer.
                                fragment.dataHelper.cafeChat = false
                                refreshViews()
                                fragment.requestChatDataOnce()
                            }
                            // The peer is told through a command so its listener runs
                            // onGreetAccepted, and a bus event announces the new friendship.
                            sendGreetNotice(peerId, "accept_greet")
                            RxBus.post(CafeChatEvent(sessionId, userId, peerId))
                        }
                    },
                    HttpErrorToastHandler(f)
                )
        )
    }

    /**
     * Sends a command to userId with op as its action; the result is ignored and errors are
     * swallowed, so a failed notice does not affect local state.
     */
    private fun sendGreetNotice(userId: String?, op: String) {
        val f = fragment ?: return
        if (userId.isNullOrEmpty()) return
        f.addSubscription(
            f
                .bindToLifecycle(
                    MessageSender.sendChatCommand(userId, action = op)
                )
                .subscribe({}, IgnoreThrowableAction())
        )
    }

    /**
     * Peer-side counterpart of a successful accept: it shows the same toast, ends the cafe state
     * and refreshes, but posts the bus event only when all three ids exist.
     */
    private fun onGreetAccepted() {
        fragment?.let { fragment ->
            fragment.showShortToast("你已和对方加为爪友")
            fragment.dataHelper.cafeChat = false
            refreshViews()
            fragment.requestChatDataOnce()
            fragment.cafeId?.let { sessionId ->
                fragment.userId?.let { userId ->
                    fragment.chatId?.let { chatId ->
                        RxBus.post(CafeChatEvent(sessionId, userId, chatId))
                    }
                }
            }
        }
    }

    private fun onChatClosed() {
        fragment?.let { fragment ->
            if (fragment.dataHelper.cafeChat != true) return
            fragment.showShortToast("本对话已经关闭")
            fragment.requestChatDataOnce()
        }
    }

    private inner class CmdMessageListener(tag: String) : LoggingMessageListenerBase(tag) {
        /**
         * Messages are filtered by sender so only commands from this chat's peer are handled, and
         * unknown ops are ignored.
         */
        override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
            super.onCmdMessageReceived(messages)
            if (messages == null) return
            for (message in messages) {
                if (message == null || message.from != peerId) continue
                val op = message.getStringAttribute("gk_conference_op", null)
                DebugLog.debug("CafeChatViewHelper", "onCmdMessageReceived: op = $op")
                when (op) {
                    "post_greet" -> {
                        // Each handler touches views, so it is posted to the UI thread; it does
                        // nothing once the activity is gone.
                        activity?.runOnUiThread {
                            onGreetPosted()
                        }
                    }
                    "accept_greet" -> {
                        activity?.runOnUiThread {
                            onGreetAccepted()
                        }
                    }
                    "coffee_ended_chat" -> {
                        activity?.runOnUiThread {
                            onChatClosed()
                        }
                    }
                }
            }
        }
    }

    companion object {}
}
