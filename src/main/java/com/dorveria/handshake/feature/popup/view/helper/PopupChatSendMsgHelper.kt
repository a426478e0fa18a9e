/*
 * Sends chat text and images for a popup chat fragment and coordinates its input helpers. As a
 * lifecycle observer, it binds the emoji, image and bottom-bar helpers to the fragment on
 * ON_CREATE, and the image helper reports picked paths back through onTextList. Text is sent one
 * request at a time, guarded by a flag. Images become messages that are inserted into the local
 * conversation and then sent in order, with busy state reported to SendStateListener. A RxBus
 * MessageEvent for this fragment starts a confirmed resend through the same send path, and the
 * shared msgIds set tracks messages still queued or sending.
 */
package com.dorveria.handshake.feature.popup.view.helper

import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.a.t0.url.ChatUrls.answersUrl
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.EMMessageSendFailedException
import com.dorveria.handshake.feature.maskedball.model.EMMessageWithImmediateStatus
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.event.MessageEvent
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageSuccessfullyEvent
import com.dorveria.handshake.feature.maskedball.view.helper.EmojiKeyboardHelper
import com.dorveria.handshake.feature.popup.view.datahelper.PopupChatDataHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.Observable
import rx.functions.Func1
import java.lang.ref.WeakReference

class PopupChatSendMsgHelper(
    private val dataHelper: PopupChatDataHelper,
    private val listener: SendStateListener?
) : ToolbarCallback, LifecycleObserver {

    private var busy = false
    /**
     * True while a text send is running; onText ignores calls until doOnTerminate clears it after
     * success or error.
     */
    private var sending = false

    private var fragmentRef: WeakReference<FDFragment>? = null
    private val emojiHelper = EmojiKeyboardHelper()
    private val imageHelper = PopupChatImageHelper(this)
    private val bottomBarHelper: PopupChatBottomBarHelper = PopupChatBottomBarHelper(this)

    private fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    // Resends a message after the user confirms it.
    private fun observeSendRequests() {
        val fragment = getFragment() ?: return
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(MessageEvent::class.java))
                .filter { fragment.hashId == it?.eventFilter }
                .flatMap { confirmResend(it) }
                .subscribe(
                    {
                        // Only a true dialog result resends. The same message is set back to
                        // INPROGRESS and saved in the conversation, then sent again as a one-item
                        // list.
                        if (it.first == true) {
                            val msg = it.second.message
                            msg.status = EMMessage.Status.INPROGRESS
                            EMClient.getInstance().chatManager()
                                .getConversation(dataHelper.chatId)
                                .updateMessage(msg)
                            notifyBusy(true)
                            sendMessages(arrayListOf(msg))
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner ) {
        (owner as? FDFragment)?.let {
            // Helpers are bound only when the owner is an FDFragment. fragmentRef must be set
            // before observeSendRequests runs, which is why that call comes last; without a
            // fragment it returns at once.
            fragmentRef = WeakReference(it)
            emojiHelper.setFragment(it)
            imageHelper.bind(it)
            bottomBarHelper.bind(it)
        }
        observeSendRequests()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        emojiHelper.unregisterLayoutListener()
    }

    /**
     * Re-finds the views of all three helpers; the image helper uses its default lookup inside the
     * toolbar layout.
     */
    fun resetPanels() {
        emojiHelper.initView()
        imageHelper.initViews()
        bottomBarHelper.bindViews()
    }

    fun refreshBottomBar() {
        bottomBarHelper.activate()
    }

    /**
     * Emits the dialog's button result paired with the original event, so the subscriber still has
     * the message to resend.
     */
    private fun confirmResend(msg: MessageEvent): Observable<Pair<Boolean, MessageEvent>> {
        val builder = BuilderDialogFragment.Builder()
        builder.title = "确认重发此消息吗？"
        builder.subtitle = "重发"
        builder.confirmText = "取消"
        return builder.build().bindCancelButton()
            .map { status -> Pair(status, msg) }
    }

    override fun onClear() {
        val name = dataHelper.chatName
        val description = dataHelper.chatDescription
        val chatKey = dataHelper.chatKey
        // The browser opens only when name, description and key are all non-empty; otherwise the
        // call does nothing.
        if (!name.isNullOrEmpty() && !description.isNullOrEmpty() && !chatKey.isNullOrEmpty()) {
            val url = answersUrl(name, chatKey, description)
            BrowserFragment.newInstance(url).postShowEvent()
        }
    }

    override fun onText(text: String?) {
        if (sending) {
            return
        }

        val chatId = dataHelper.chatId
        if (text.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            return
        }

        // Set before the send starts, so a second tap is dropped. On success the input is cleared
        // and the listener told; errors go to HttpErrorToastHandler.
        sending = true
        val fragment = this.getFragment() ?: return
        fragment.addSubscription(
            fragment.bindToLifecycle(MessageSender.sendGroupTextChecked(chatId, text))
                .doOnTerminate { sending = false }
                .subscribe(
                    {
                        bottomBarHelper.clearInput()
                        listener?.onSendComplete()
                    },
                    HttpErrorToastHandler(fragment, true)
                )
        )
    }

    override fun onTextList(list: List<String?>?) {
        val chatId = dataHelper.chatId
        if (chatId.isNullOrEmpty() || list.isNullOrEmpty()) {
            return
        }

        val pathList = list
            .map { Uri.parse(it).path }
            .filterNotNull()
        if (pathList.isEmpty()) {
            return
        }

        val asyncList = buildMessages(pathList, chatId)
        if (asyncList.isNotEmpty()) {
            // Messages are inserted locally before sending and busy is reported true;
            // handleSendStatus reports it false again.
            insertMessages(asyncList)
            notifyBusy(true)
            sendMessages(asyncList)
        }
    }

    private fun buildMessages(list: List<String>, chatId: String): ArrayList<EMMessage> {
        val asyncList = ArrayList<EMMessage>(list.size)
        list.forEach {
            // Null results are skipped, so the returned list can be shorter than the paths given.
            val msg = MessageSender.sendImageMessage(chatId, it)
            msg?.run {
                asyncList.add(msg)
            }
        }
        return asyncList
    }

    private fun handleSendStatus(message: EMMessageWithImmediateStatus?) {
        // Only a SUCCESS or FAIL status clears busy; a null item or any other status leaves it
        // unchanged.
        when (message?.immediateStatus) {
            EMMessage.Status.SUCCESS,
            EMMessage.Status.FAIL -> notifyBusy(false)
            else -> {}
        }
    }

    private fun notifyBusy(value: Boolean) {
        listener?.onBusyChanged(value)
    }

    // Marks the failed message and every message after it as failed.
    private fun handleSendError(throwable: Throwable, list: ArrayList<EMMessage>) {
        // Errors of any other type change nothing here.
        if (throwable is EMMessageSendFailedException) {
            val index = list.indexOf(throwable.emMessageWithImmediateStatus.emMessage)
            val conversation = EMClient.getInstance().chatManager()
                .getConversation(dataHelper.chatId)
            // Example: with three messages where the second fails, indices 1 and 2 are set to FAIL
            // and saved. Only at index 2 is the exception's status passed on, which clears busy
            // when it is SUCCESS or FAIL.
            for (i in index..list.lastIndex) {
                val message = list[i]
                message.status = EMMessage.Status.FAIL
                conversation.updateMessage(message)

                if (i == list.lastIndex) {
                    handleSendStatus(throwable.emMessageWithImmediateStatus)
                }
            }
        }
    }

    private fun postImageEvent(list: ArrayList<EMMessage>) {
        // Uses the last message's recipient and time. Both callers pass a non-empty list, since
        // last() throws on an empty one.
        val msg = list.last()
        val username = msg.to
        val timestamp = msg.msgTime
        // The event carries a fixed placeholder text, not the message content.
        val event = SendMessageSuccessfullyEvent(username, "[图片]", timestamp)
        RxBus.post(event)
    }

    // Messages are sent one after another, in list order.
    private fun sendMessages( list: ArrayList<EMMessage>) {
        // IDs are recorded before sending, and each is removed by MessageSendMapper when its own
        // send terminates.
        for (msg in list) {
            msgIds.add(msg.msgId)
        }

        // concatMap starts the next send only after the previous one completes, and the success
        // event is posted on subscription, before any send finishes. After handleSendError runs,
        // onErrorReturn replaces the error with a single null item, which handleSendStatus
        // ignores, and the stream completes.
        Observable.from(list)
            .concatMap(MessageSendMapper)
            .share()
            .doOnSubscribe { postImageEvent(list) }
            .doOnError { handleSendError(it, list) }
            .doOnTerminate { busy = false }
            .onErrorReturn { null }
            .subscribe(
                { handleSendStatus(it) },
                HttpErrorToastHandler(getFragment(), true)
            )
    }

    companion object {
        /**
         * Shared by all instances and created on first use; holds the IDs of messages queued or
         * still sending.
         */
        val msgIds: HashSet<String> by lazy { HashSet<String>() }

        private object MessageSendMapper :
            Func1<EMMessage, Observable<EMMessageWithImmediateStatus?>>{
            override fun call(msg: EMMessage): Observable<EMMessageWithImmediateStatus?> {
                // The account uid is read again for each message when the mapper is called.
                val uid = UserSession.getAccount()?.uid
                return MessageSender.sendMessageWithPush(
                    null,
                    msg,
                    true,
                    null,
                    null,
                    uid,
                    null,
                    null,
                    true
                ).doOnTerminate {
                    // Runs on completion or error, so a failed send is also removed from msgIds.
                    msgIds.remove(msg?.msgId)
                }
            }
        }

        private fun insertMessages(list: ArrayList<EMMessage>?) {
            if (list.isNullOrEmpty()) {
                return
            }
            // The conversation is chosen from the first message's recipient and type and created
            // if missing. Every message is then inserted into it, so the list is expected to share
            // one recipient.
            val username = list[0].to
            val msgId = list[0].msgId
            val chatType = list[0].chatType
            val conversation = EMClient.getInstance()
                .chatManager()
                .getConversation(
                    username,
                    EMConversation.msgType2ConversationType(msgId, chatType),
                    true
                )
            list.forEach {
                conversation.insertMessage(it)
            }
        }
    }

    interface SendStateListener {
        fun onSendComplete()
        fun onBusyChanged(busy: Boolean)
    }
}
