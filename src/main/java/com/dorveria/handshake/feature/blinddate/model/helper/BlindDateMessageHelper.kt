/*
 * Sends chat messages for a blind-date room fragment: text through onText and the invite path,
 * images through onTextList, and resends of failed messages after a confirm dialog. attach stores
 * the fragment weakly and subscribes it to RxBus MessageEvent and SeatIndex events filtered by the
 * fragment's hashId, so attach must run before any send can find a room id. Image sends insert the
 * messages locally, send them one by one through MessageSendFunc, mark failures in the
 * conversation, and report the sending state through Callback. The inviteSent flag blocks a second
 * text send until the first ends, and the shared sentMessageIds set tracks image ids still in
 * flight.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import android.net.Uri
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.board.data.BlindDateRoomInfo
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.Pair as ResultPair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment as ZHBaseConfirmDialog
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.EMMessageSendFailedException
import com.dorveria.handshake.feature.maskedball.model.EMMessageWithImmediateStatus
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.event.MessageEvent
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageSuccessfullyEvent
import com.dorveria.handshake.feature.popup.view.helper.ToolbarCallback
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable
import rx.functions.Action0
import java.lang.ref.WeakReference

class BlindDateMessageHelper(private val callback: Callback) : ToolbarCallback {

    /**
     * Held weakly so this helper does not keep a destroyed fragment reachable; every lookup goes
     * through currentFragment and may yield null.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var resending: Boolean = false
    /**
     * Set while a text send is in flight and cleared in doAfterTerminate; onText and sendInvite
     * both return early while it is true, so a double tap sends only once.
     */
    private var inviteSent: Boolean = false

    /**
     * Null when the fragment is not a BlindDateFragment2, which makes every room-dependent step
     * below skip its work.
     */
    private val FDFragment.roomId: String?
        get() = (this as? BlindDateFragment2)?.roomId

    private val FDFragment.session: BlindDateRoomInfo?
        get() = (this as? BlindDateFragment2)?.room

    private fun FDFragment.observeEvents() {
        observeMessageEvent()
        observeSayHelloEvents()
    }

    private fun currentSession(): BlindDateRoomInfo? {
        return currentFragment()?.session
    }

    private fun currentFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    private fun FDFragment.observeMessageEvent() {
        bindToLifecycle(RxBus.observe<MessageEvent>(MessageEvent::class.java))
                .filter { hashId == it.hashId }
                .flatMap { showResendConfirm(it) }
                .subscribe({
                    // it.first is the dialog result; only a true result resends, and the message
                    // is first set back to INPROGRESS and saved in the room conversation so the
                    // list shows it as sending again.
                    if (it.first == true) {
                        val message = it.second.message
                        message.status = EMMessage.Status.INPROGRESS
                        EMClient.getInstance().chatManager()
                                .getConversation(currentSession()?.getRoomId())
                                .updateMessage(message)
                        notifyCallback(true)
                        resendMessages(arrayListOf(message))
                    }
                }, IgnoreThrowableAction())
                .let { addSubscription(it) }
    }

    /**
     * SeatIndex events are matched by comparing their pageId with this fragment's hashId.
     */
    private fun FDFragment.observeSayHelloEvents() {
        bindToLifecycle(RxBus.observe<SeatIndex>(SeatIndex::class.java))
                .filter { it.pageId == hashId }
                .subscribe({
                    checkBanAndInvite()
                }, IgnoreThrowableAction())
                .let { addSubscription(it) }
    }

    /**
     * Accounts whose punishType is "black" get a toast and send nothing; onText repeats the same
     * check.
     */
    private fun checkBanAndInvite() {
        if (UserSession.instance.account?.punishType == "black") {
            currentFragment()?.showShortToast("抱歉，你已被永久禁言")
            return
        }
        sendInvite()
    }

    private fun sendInvite() {
        if (inviteSent) {
            return
        }
        val roomId = currentSession()?.getRoomId()
        if (roomId.isNullOrEmpty()) {
            return
        }
        val fragment = currentFragment() ?: return
        inviteSent = true
        val text = "我希望上座，丘比特可以邀请我一下吗？"
        // The send is bound to the fragment lifecycle; on success the user gets a toast, the
        // callback finishes and a flashSendMessage event is tracked, while errors are ignored.
        val subscription = fragment.bindToLifecycle(MessageSender.sendGroupTextChecked(roomId, text))
                .doAfterTerminate(Action0 { inviteSent = false })
                .subscribe({
                    currentFragment()?.showShortToast("已经举手示意丘比特")
                    callback.onFinished()
                    trackFlashSend()
                }, IgnoreThrowableAction())
        fragment.addSubscription(subscription)
    }

    private fun trackFlashSend() {
        // Tracks only when the session has a room; the event carries the room id, topic name,
        // owner id and the session's role label.
        currentSession()?.room?.let {
            SensorsAnalytics.instance().track2("flashSendMessage", hashMapOf<String, Any?>(
                    "room_id" to currentFragment()?.roomId,
                    "topic_name" to it.name,
                    "owner_id" to it.adminId,
                    "role" to currentSession()?.getRoleLabel()
            ))
        }
    }

    private fun FDFragment.showResendConfirm(event: MessageEvent): Observable<ResultPair<Boolean, MessageEvent>> {
        val builder = ZHBaseConfirmDialog.Builder()
        builder.title = "确认重发此消息吗？"
        builder.subtitle = "重发"
        builder.confirmText = "取消"
        // Each dialog result is paired with its originating event so the subscriber in
        // observeMessageEvent still has the message to resend.
        return builder.build().bindCancelButton().map {
            ResultPair(it, event)
        }
    }

    override fun onText(text: String?) {
        if (inviteSent) {
            return
        }
        val roomId = currentSession()?.getRoomId()
        // Empty text or a missing room id does nothing; unlike sendInvite, errors here reach
        // HttpErrorToastHandler and success shows no toast.
        if (!text.isNullOrEmpty() && !roomId.isNullOrEmpty()) {
            val user = com.dorveria.handshake.feature.common.model.helper.UserSession.instance.account
            if (user?.punishType == "black") {
                currentFragment()?.showShortToast("抱歉，你已被永久禁言")
                return
            }
            inviteSent = true
            currentFragment()?.let { fragment ->
                val subscription = fragment.bindToLifecycle(MessageSender.sendGroupTextChecked(roomId, text))
                        .doAfterTerminate(Action0 { inviteSent = false })
                        .subscribe({
                            callback.onFinished()
                            trackFlashSend()
                        }, HttpErrorToastHandler(fragment, true))
                fragment.addSubscription(subscription)
            }
        }
    }

    override fun onTextList(textList: List<String?>?) {
        val roomId = currentSession()?.getRoomId()
        if (!roomId.isNullOrEmpty() && !textList.isNullOrEmpty()) {
            val paths = arrayListOf<String>()
            // Entries are parsed as URIs and only their path part is kept; entries with no path
            // are dropped, and if none remain nothing is sent.
            textList?.forEach {
                Uri.parse(it).path?.let { path ->
                    paths.add(path)
                }
            }
            if (paths.isEmpty()) {
                return
            }
            val messages = buildMessages(paths, roomId)
            if (messages.isNotEmpty()) {
                // 先插入本地
                insertLocalMessages(messages)
                notifyCallback(true)

                resendMessages(messages)
            }
        }
    }

    private fun buildMessages(paths: List<String>, roomId: String): ArrayList<EMMessage> {
        val messages = arrayListOf<EMMessage>()
        // MessageSender.sendImageMessage may return null for a path, and such paths are left out,
        // so the result can be shorter than paths.
        paths.forEach { path ->
            val message = MessageSender.sendImageMessage(roomId, path)
            message?.let {
                messages.add(message)
            }
        }
        return messages
    }

    private fun resendMessages(messages: ArrayList<EMMessage>) {
        messages.forEach {
            // Ids go into the shared set before sending; MessageSendFunc removes each one when
            // that message's send ends, whether it succeeded or failed.
            sentMessageIds.add(it.msgId)
        }
        // concatMap sends the messages strictly one after another in list order. On completion the
        // last message is announced and tracked; on error the failed message and every later one
        // are marked FAIL, and the error becomes a single null item through ErrorToNullMapper,
        // which handleSendResult ignores.
        Observable.from(messages)
                .concatMap(MessageSendFunc)
                .onBackpressureBuffer()
                .doOnCompleted(Action0 {
                    postMessageEvent(messages)
                    trackFlashSend()
                })
                .doOnError { markFailedMessages(it, messages) }
                .doAfterTerminate(Action0 { resending = false })
                .onErrorReturn(ErrorToNullMapper)
                .subscribe({ handleSendResult(it) },
                        HttpErrorToastHandler(currentFragment(), true))
    }

    private fun insertLocalMessages(messages: ArrayList<EMMessage>) {
        if (messages.isNotEmpty()) {
            // The conversation is looked up, and created if needed, from the first message's
            // recipient and chat type, and every message is inserted into it, so all messages are
            // expected to share one room.
            val conversation = EMClient.getInstance().chatManager()
                    .getConversation(messages[0].to,
                            EMConversation.msgType2ConversationType(messages[0].msgId, messages[0].chatType), true)
            messages.forEach {
                conversation.insertMessage(it)
            }
        }
    }

    private fun handleSendResult(it: EMMessageWithImmediateStatus?) {
        // Any message that reaches SUCCESS or FAIL switches the sending state off; other statuses
        // and the null item from an error are ignored.
        when (it?.immediateStatus) {
            EMMessage.Status.SUCCESS,
            EMMessage.Status.FAIL -> {
                notifyCallback(false)
            }
            else -> {
            }
        }
    }

    private fun postMessageEvent(messages: ArrayList<EMMessage>) {
        // Only the last message is used, giving a "[图片]" preview with that message's recipient and
        // time.
        val chatId = messages.last().to
        val time = messages.last().msgTime
        RxBus.post(SendMessageSuccessfullyEvent(chatId, "[图片]", time))
    }

    private fun markFailedMessages(throwable: Throwable?, messages: ArrayList<EMMessage>) {
        if (throwable is EMMessageSendFailedException) {
            val sentMessage = throwable.emMessageWithImmediateStatus.emMessage
            val index = messages.indexOf(sentMessage)
            val message = EMClient.getInstance().chatManager()
                    .getConversation(currentSession()?.getRoomId())
            // With three messages where the second fails, index is 1, so messages 1 and 2 are set
            // to FAIL and saved, and at count 2 the failed status goes to handleSendResult,
            // turning the sending state off.
            for (count in index..messages.lastIndex) {
                val fialedMessage = messages[count]
                fialedMessage.status = EMMessage.Status.FAIL
                message.updateMessage(fialedMessage)
                if (count == messages.lastIndex) {
                    handleSendResult(throwable.emMessageWithImmediateStatus)
                }
            }
        }
    }

    private fun notifyCallback(value: Boolean) {
        callback.onSendStateChanged(value)
    }


    override fun onClear() {
    }

    /**
     * Each call replaces the fragment reference and subscribes to events again; the subscriptions
     * are bound to that fragment's lifecycle.
     */
    fun attach(fragment: FDFragment?) {
        fragmentRef = WeakReference<FDFragment>(fragment)
        currentFragment()?.observeEvents()
    }

    /**
     * onFinished runs after a text send succeeds; onSendStateChanged(true) runs when image sends
     * or a resend start, and false once a message ends as SUCCESS or FAIL.
     */
    interface Callback {
        fun onFinished()
        fun onSendStateChanged(sending: Boolean)
    }

    companion object {
        // ids of image messages whose sending has not finished yet
        private val sentMessageIds: HashSet<String> by lazy {
            HashSet<String>()
        }

        /**
         * Returns the set itself, which all helper instances share, so removals in MessageSendFunc
         * change the same set that resendMessages fills.
         */
        fun getSentIds(): HashSet<String> {
            return sentMessageIds
        }

    }
}
