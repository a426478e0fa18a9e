/*
 * Sends chat text and image messages for one conversation, tied to an Android lifecycle owner.
 * onCreate builds the two composite subscriptions and starts listening on RxBus for retry events
 * that match targetId, and onDestroy tears both down. Text goes through the subclass's
 * sendTextRequest. Images become local EMMessages that are inserted into the conversation and then
 * sent one after another by sendMessages, which resends also reuse. The textSending and
 * messageSending flags make sendText and sendImages ignore calls while a send runs, and progress
 * is reported through the protected hooks, then the optional ChatStateListener.
 */
package com.dorveria.handshake.common.chat

import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.EMMessageSendFailedException
import com.dorveria.handshake.feature.maskedball.model.EMMessageWithImmediateStatus
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.event.MessageEvent
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageSuccessfullyEvent
import rx.Observable
import rx.Subscription

/**
 * 负责发送消息的聊天客户端
 */
abstract class ChatClient(private var listener: ChatStateListener? = null) : LifecycleObserver {

    /**
     * Each callback runs right after its matching protected hook: onSendStart, onSendSuccess or
     * onSendEnd.
     */
    interface ChatStateListener {

        /**
         * Fires when an image batch or a resend begins; text sends never trigger it.
         */
        fun onMessageStarted()

        /**
         * Fires for each handled status of SUCCESS or FAIL, so a failed message reaches it too.
         */
        fun onMessageSucceeded()

        /**
         * Fires only when a text request emits, never after image or resend batches.
         */
        fun onAllSent()

    }

    // <editor-fold desc="实例">

    protected abstract val conversationId: String?

    protected abstract val targetId: Int?

    private var sendSubscription: rx.subscriptions.CompositeSubscription? = null

    /**
     * Holds text-send subscriptions, while the retry listener lives in sendSubscription; both stay
     * null until onCreate.
     */
    private var eventSubscription: rx.subscriptions.CompositeSubscription? = null

    /**
     * True from the start of sendText until its request terminates.
     */
    private var textSending = false

    /**
     * True from the start of sendMessages until the batch terminates, including after an error.
     */
    private var messageSending = false

    private fun unsubscribeSend() {
        val subscription = sendSubscription
        if (subscription != null && !subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
        sendSubscription = null
    }

    private fun unsubscribeEvents() {
        val subscription = eventSubscription
        if (subscription != null && !subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
        eventSubscription = null
    }

    /**
     * Each call creates a fresh composite and registers a new retry listener in it.
     */
    private fun resetSendSubscription() {
        sendSubscription = rx.subscriptions.CompositeSubscription()
        subscribeRetryEvents()

    }

    /**
     * Must run before any send, because the add helpers skip null composites and would leave
     * earlier subscriptions untracked.
     */
    private fun initSubscriptions() {
        resetSendSubscription()
        eventSubscription = rx.subscriptions.CompositeSubscription()
    }

    /**
     * Gates sendText and sendImages only; resendMessage does not check it.
     */
    private fun isBusy(): Boolean {
        return textSending || messageSending
    }

    private fun notifySendStarted() {
        onSendStart()
        listener?.onMessageStarted()
    }

    private fun notifySendSucceeded() {
        onSendSuccess()
        listener?.onMessageSucceeded()
    }

    private fun notifySendFinished() {
        onSendEnd()
        listener?.onAllSent()
    }

    /**
     * For each matching MessageEvent, shows a confirm dialog on the main thread and resends the
     * event's message when the paired result's first value is true.
     */
    private fun subscribeRetryEvents() {
        val subscription = RxBus
            .observe(MessageEvent::class.java)
            .filter(rx.functions.Func1<MessageEvent, Boolean> { event ->
                val integer = targetId
                // A null targetId drops every event, so a client without a target never offers
                // retries.
                integer != null && integer == event.eventFilter
            })
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .flatMap(rx.functions.Func1<MessageEvent, Observable<Pair<Boolean, MessageEvent>>> { event ->
                buildRetryConfirm(event)
            })
            .subscribe(
                rx.functions.Action1<Pair<Boolean, MessageEvent>> { result ->
                    if (result.first == true) {
                        resendMessage(result.second.message)
                    }
                },
                IgnoreThrowableAction()
            )
        // Stored in sendSubscription, so unsubscribeSend in onDestroy stops the retry listener.
        addSendSubscription(subscription)
    }

    /**
     * Subclasses that override this must call super, or both composites stay null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onCreate(owner: LifecycleOwner?) {
        initSubscriptions()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
        unsubscribeSend()
        unsubscribeEvents()
    }

    /**
     * Drops the subscription without a trace when onCreate has not run or onDestroy already has.
     */
    private fun addEventSubscription(subscription: Subscription) {
        eventSubscription?.add(subscription)
    }

    private fun addSendSubscription(subscription: Subscription) {
        sendSubscription?.add(subscription)
    }

    protected open fun onSendStart() {
    }

    protected open fun onSendSuccess() {
    }

    protected open fun onSendEnd() {
    }

    // </editor-fold>

    // <editor-fold desc="重发消息">

    private fun buildRetryConfirm(event: MessageEvent): Observable<Pair<Boolean, MessageEvent>> {
        // Pairs the dialog's Boolean result with the event so the subscriber knows which message
        // to resend.
        return BuilderDialogFragment.Builder().apply {
            setTitle("确认重发此消息吗？")
            setSubtitle("重发")
            setConfirmText("取消")
        }
            .build()
            .bindCancelButton()
            .map(rx.functions.Func1<Boolean, Pair<Boolean, MessageEvent>> { confirmed ->
                Pair(confirmed, event)
            })
    }

    /**
     * Marks the message INPROGRESS and writes it back to the conversation before sending again;
     * because it goes through sendMessages, a completed resend also posts the image success event.
     */
    private fun resendMessage(message: EMMessage) {
        message.setStatus(EMMessage.Status.INPROGRESS)
        EMClient.getInstance()
            .chatManager()
            .getConversation(conversationId)
            .updateMessage(message)
        notifySendStarted()
        sendMessages(arrayListOf(message))
    }

    // </editor-fold>

    // <editor-fold desc="发送消息">

    protected abstract fun sendTextRequest(conversationId: String, text: String): Observable<Boolean>

    /**
     * The default ignores errors; FragmentChatClient shows them as toasts.
     */
    protected open fun handleError(throwable: Throwable) {
    }

    /**
     * Checks run in order: busy, empty text or conversation id, then a punished account; only the
     * last reports anything, through handleError.
     */
    protected fun sendText(text: String?) {
        if (isBusy()) {
            return
        }
        val cid = conversationId
        if (text.isNullOrEmpty() || cid.isNullOrEmpty()) {
            return
        }
        // Only punishType "black" is refused here; any other value or a missing account lets the
        // send go ahead.
        if (UserSession.account?.punishType == "black") {
            handleError(ZhSendMessageException("抱歉，你已被永久禁言"))
            return
        }
        textSending = true
        // Every emitted value, true or false, triggers notifySendFinished; an error goes to
        // handleError instead.
        val subscription = sendTextRequest(cid, text)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .doAfterTerminate(rx.functions.Action0 { textSending = false })
            .subscribe(
                rx.functions.Action1<Boolean> { notifySendFinished() },
                rx.functions.Action1<Throwable> {
                    handleError(it)
                }
            )
        addEventSubscription(subscription)
    }

    /**
     * Returns without notifying when busy, when the conversation id or list is empty, or when no
     * entry yields a path.
     */
    protected fun sendImages(imageList: List<String>) {
        if (isBusy()) {
            return
        }
        val cid = conversationId
        if (cid.isNullOrEmpty()) {
            return
        }
        if (imageList.isEmpty()) {
            return
        }
        var imgPaths = imageList.map { Uri.parse(it) }
            .mapNotNull { it.path }
        if (imgPaths.isEmpty()) {
            return
        }
        val localMessages = createImageMessages(imgPaths, cid)
        if (localMessages.isEmpty()) {
            return
        }
        // Inserting first puts the messages into the local conversation before sending, so failure
        // handling can update them there.
        insertLocalMessages(localMessages)
        notifySendStarted()
        sendMessages(localMessages)
    }

    /**
     * Keeps input order; paths for which MessageSender returns null are skipped, so the result may
     * be shorter than the input.
     */
    private fun createImageMessages(list: List<String>, cid: String): ArrayList<EMMessage> {
        val localMessages = ArrayList<EMMessage>(list.size)
        for (path: String in list) {
            MessageSender.sendImageMessage(cid, path)?.let {
                localMessages.add(it)
            }
        }
        return localMessages
    }

    /**
     * SUCCESS and FAIL both count as a finished message; null, which comes from the swallowed
     * error, and any other status do nothing.
     */
    private fun handleSendStatus(immediate: EMMessageWithImmediateStatus?) {
        val status = immediate?.immediateStatus
        when (status) {
            EMMessage.Status.SUCCESS,
            EMMessage.Status.FAIL -> notifySendSucceeded()
            else -> {
            }
        }
    }

    /**
     * Marks the failed message and every later one as FAIL. Example: three images where the second
     * fails give index 1, messages 1 and 2 set to FAIL and updated, and at i = 2 the failed
     * message's own status is handled. Other exception types leave the messages untouched.
     */
    private fun handleSendFailure(e: Throwable, localMessages: ArrayList<EMMessage>) {
        if (e is EMMessageSendFailedException) {
            val index = localMessages.indexOf(e.emMessageWithImmediateStatus.emMessage)
            val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
            for (i in index..localMessages.lastIndex) {
                val message = localMessages[i]
                message.setStatus(EMMessage.Status.FAIL)
                conversation.updateMessage(message)
                if (i == localMessages.lastIndex) {
                    handleSendStatus(e.emMessageWithImmediateStatus)
                }
            }
        }
    }

    /**
     * Uses the last message's recipient and time with the "[图片]" preview text; both callers pass a
     * non-empty list.
     */
    private fun postImageSentEvent(localMessages: ArrayList<EMMessage>) {
        val message = localMessages.last()
        RxBus.post(SendMessageSuccessfullyEvent(message.to, "[图片]", message.msgTime))
    }

    /**
     * Every message goes into the first message's recipient conversation, whose type comes from
     * the first message's id and chat type.
     */
    private fun insertLocalMessages(localMessages: ArrayList<EMMessage>) {
        if (localMessages.isNotEmpty()) {
            val cid = localMessages[0].to
            val conversation = EMClient.getInstance()
                .chatManager()
                .getConversation(
                    cid,
                    EMConversation.msgType2ConversationType(
                        localMessages[0].msgId,
                        localMessages[0].chatType
                    ),
                    true
                )
            for (message in localMessages) {
                conversation.insertMessage(message)
            }
        }
    }

    /**
     * concatMap sends messages strictly one at a time in list order, and an error stops the rest.
     * The completion, error and flag-reset steps sit before observeOn, so they run on whichever
     * thread the send observable signals; onErrorReturn then turns a send failure into one null
     * item, which keeps it out of the subscriber's error branch.
     */
    private fun sendMessages(localMessages: ArrayList<EMMessage>) {
        messageSending = true
        Observable.from(localMessages)
            .doOnNext(rx.functions.Action1<EMMessage> { sentMessageIds.add(it.msgId) })
            .concatMap(rx.functions.Func1<EMMessage, Observable<EMMessageWithImmediateStatus>> { message ->
                MessageSender.sendMessageWithPush(
                    message = message,
                    isGroupChat = false,
                    userId = UserSession.account?.uid,
                    ignoreNotification = false
                ).doAfterTerminate(rx.functions.Action0 { sentMessageIds.remove(message.msgId) })
            })
            .asObservable()
            .doOnCompleted(rx.functions.Action0 { postImageSentEvent(localMessages) })
            .doOnError(rx.functions.Action1<Throwable> { handleSendFailure(it, localMessages) })
            .doAfterTerminate(rx.functions.Action0 { messageSending = false })
            // 失败已在 handleSendFailure 中处理，这里不再向下传递错误
            .onErrorReturn(rx.functions.Func1<Throwable, EMMessageWithImmediateStatus?> { null })
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                rx.functions.Action1<EMMessageWithImmediateStatus?> { handleSendStatus(it) },
                rx.functions.Action1<Throwable> { handleError(it) }
            )
    }

    // </editor-fold>

    // <editor-fold desc="内部类">

    companion object {

        /**
         * Process-wide set shared by all clients: an id is added as its message enters a batch and
         * removed when that message's send terminates, so it holds ids still waiting or in flight.
         */
        val sentMessageIds by lazy {
            HashSet<String>()
        }

    }

    // </editor-fold>

}
