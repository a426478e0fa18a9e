/*
 * Sends images picked from the gallery as chat messages through the Hyphenate chat SDK, acting as
 * a lifecycle observer of the fragment that hosts the chat. On ON_CREATE it keeps the owning
 * FDFragment and subscribes to RxBus events: gallery selections become image messages, a confirmed
 * resend dialog resubmits a failed message, and toggle events for this chat are forwarded to the
 * fragment. bindViews wires the send button to a storage-permission request that opens the picker,
 * and tracks list drags while a batch is sending. Each send status either inserts the message into
 * the conversation or posts a ChatToggleEvent that refreshes the chat list.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.Manifest
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.R
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import com.dorveria.handshake.feature.maskedball.model.EMMessageSendFailedException
import com.dorveria.handshake.feature.maskedball.model.EMMessageWithImmediateStatus
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallChatDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.ChatToggleEvent
import com.dorveria.handshake.feature.maskedball.model.event.MessageEvent
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageSuccessfullyEvent
import com.dorveria.handshake.gallery.request.SelectionResult
import com.dorveria.handshake.model4.MessageLimit
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network4.RetrofitClient
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

class ChatImageHelper(
        private val isGroup: Boolean = false,
        private val userId: String? = null,
        private val chatId: String? = null,
        private val senderId: String? = null,
        private var dataHelper: MaskedBallChatDataHelper? = null,
        private val fallbackText: String? = null
): LifecycleObserver {

    companion object {
        /**
         * Shared by every instance: holds the ids of messages in flight; ids are added before a
         * batch starts and removed when each message's send ends and again when the whole batch
         * ends.
         */
        val sentMessageIds: HashSet<String> by lazy { HashSet<String>() }
    }

    // 仅在 cafeChat 时携带该文本
    private val cafeFallbackText: String?
        get() = if (dataHelper?.cafeChat == true) fallbackText else null

    // 是否正在发送聊天消息
    private var sending = false
    // 发送消息时是否正在滚动
    private var scrolling = false
    // 发送按钮
    private var sendButton: ImageView? = null
    // 输入框
    private var inputView: EditText? = null

    /**
     * Weak so the helper does not keep the fragment alive; it stays null until onCreate, and every
     * step that needs the fragment returns early while it is null.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null
    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        // If the owner is not an FDFragment the reference holds null and subscribeEvents does
        // nothing.
        fragmentRef = WeakReference(lifecycleOwner as? FDFragment)
        subscribeEvents()
    }

    private fun subscribeEvents() {
        val fragment = fragment ?: return
        fragment.addSubscription(
                fragment.bindToLifecycle(RxBus.observe(MessageEvent::class.java))
                        .filter { fragment.hashId == it.eventFilter }
                        .flatMap { buildResendDialog(it) }
                        .subscribe( { pair ->
                            val result = pair.first
                            val event = pair.second
                            if (result == true) {
                                val message = event.message
                                // The message is marked INPROGRESS and stored before resending so
                                // the refreshed list shows it as sending; force is true, so
                                // canSend returns false and the later refreshes from this send
                                // post false.
                                message.setStatus(EMMessage.Status.INPROGRESS)
                                EMClient.getInstance().chatManager().getConversation(chatId)
                                        .updateMessage(message)
                                postRefreshEvent(chatId, false)
                                sendMessages(arrayListOf(message), true)
                            }
                        }, IgnoreThrowableAction()))

        // Only selections tagged with this fragment's hashId are handled, matching the id passed
        // to SelectImageFragment when the picker opens.
        fragment.addSubscription(
                fragment.bindToLifecycle(RxBus.observe(SelectionResult::class.java))
                        .filter { fragment.hashId == it.index }
                        .subscribe({ event -> sendImagePaths(chatId, event.paths) }, IgnoreThrowableAction()))

        fragment.addSubscription(
                fragment.bindToLifecycle(RxBus.observe(ChatToggleEvent::class.java))
                        .filter { chatId == it.chatId }
                        .subscribe( { chatToggleEvent ->
                            (this@ChatImageHelper.fragment as? ResultCallback)?.onStateChanged(chatToggleEvent.isEnabled)
                        }, IgnoreThrowableAction())
        )
    }

    private fun requestStoragePermission() {
        val fragment = fragment ?: return
        fragment.addSubscription(
                fragment.bindToLifecycle<Boolean>(PermissionRequester.requestPermissions(fragment,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        .subscribe({ result ->
                            if (result) {
                                // Picker limit: a group allows 9; a one-to-one chat with
                                // replyCount 3 allows 3, replyCount 12 is capped to 9, and a null
                                // dataHelper gives 0, so no picker opens.
                                val maxStep = if (isGroup) 9 else dataHelper?.replyCount?:0
                                val step = minOf(maxStep, 9)
                                if (step > 0) {
                                    SelectImageFragment.newInstance(fragment.hashId, step).postShowEvent()
                                }
                            } else {
                                fragment.showShortToast("授权失败，请到设置页面打开存储权限")
                            }
                        }, IgnoreThrowableAction()))
    }

    private fun buildResendDialog(messageEvent: MessageEvent): Observable<Pair<Boolean, MessageEvent>> {
        val dialog = BuilderDialogFragment.Builder().apply {
            setTitle("确认重发此消息吗？")
            setSubtitle("重发")
            setConfirmText("取消")
        }.build()
        // Emits the dialog's Boolean paired with the event; the subscriber resends only when it is
        // true.
        return dialog.bindCancelButton().map{ Pair(it, messageEvent) }
    }

    private fun sendImagePaths(chatId: String?, paths: List<String>?) {
        if (chatId.isNullOrEmpty() || paths.isNullOrEmpty()) return
        val parsedPaths = ArrayList<String>()
        for (path in paths) {
            val uri = Uri.parse(path)
            uri.path?.let { parsedPaths.add(it) }
        }
        if (parsedPaths.isEmpty()) return
        val messages = createImageMessages(parsedPaths, chatId)
        if (messages.isNotEmpty()) {
            sendMessages(messages, false)
        }
    }

    private fun createImageMessages(paths: List<String>, chatId: String?): ArrayList<EMMessage> {
        val messages = ArrayList<EMMessage>(paths.size)
        for (path in paths) {
            // Each created message is inserted into the conversation at once with CREATE status
            // and a refresh, so it appears in the list before its upload finishes.
            val message = MessageSender.sendImageMessage(chatId ?: break, path)
            if (message != null) {
                messages.add(message)
                sendWithStatus(EMMessageWithImmediateStatus(message, EMMessage.Status.CREATE), true)
            }
        }
        return messages
    }

    private fun sendMessages(messages: ArrayList<EMMessage>, force: Boolean) {
        // While sending is true the scroll listener turns a drag into scrolling, which suppresses
        // list refresh for the rest of the batch.
        sending = true
        messages.forEach {
            sentMessageIds.add(it.msgId)
        }
        // concatMap sends the messages one by one in order; each emitted status goes to
        // sendWithStatus, which refreshes with canSend(force).
        Observable.from(messages)
                .concatMap { message ->
                    MessageSender.sendMessageWithPush(
                            null,
                            message,
                            isGroup,
                            null,
                            null,
                            UserSession.getAccount()?.uid,
                            userId,
                            cafeFallbackText,
                            isGroup)
                            .doAfterTerminate {
                                sentMessageIds.remove(message.msgId)
                                (fragment as? ResultCallback)?.onFinished()
                            }
                }
                .onBackpressureBuffer()
                .doOnCompleted { notifyImagesSent(messages) }
                .doOnError { error -> handleSendFailure(error, messages, force) }
                .doAfterTerminate { sending = false
                    scrolling = false
                    messages.forEach { sentMessageIds.remove(it.msgId) } }
                .subscribe(
                        { messageWithStatus -> sendWithStatus(messageWithStatus, canSend(force)) },
                        object : HttpErrorToastHandler(fragment, true) {
                            override fun onError(throwable: Throwable) {
                                // For one-to-one chats a HyphenateException with error code 210
                                // shows the warning text instead of the default error toast.
                                if (!isGroup && throwable is HyphenateException &&
                                        throwable.errorCode == 210) {
                                    showWarning("消息已发出，但被对方拒收了。")
                                } else {
                                    super.onError(throwable)
                                }
                            }
                        })
    }

    /**
     * concatMap stops at the first failure, so the failed message and every later one in the batch
     * are marked FAIL in the conversation. With four messages where the second fails, indices 1 to
     * 3 become FAIL and the refresh is posted once, at index 3.
     */
    private fun handleSendFailure(error: Throwable, messages: ArrayList<EMMessage>, force: Boolean) {
        if (error is EMMessageSendFailedException) {
            var index = messages.indexOf(error.emMessageWithImmediateStatus.emMessage)
            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            while (index < messages.size) {
                val emMessage = messages[index]
                emMessage.setStatus(EMMessage.Status.FAIL)
                conversation.updateMessage(emMessage)
                if (index == messages.size - 1) { // 发送消息队列中，只更新最后一条消息
                    val messageWithStatus = error.emMessageWithImmediateStatus
                    sendWithStatus(messageWithStatus, canSend(force))
                }
                index++
            }
        }
    }

    /**
     * Runs only on completion; callers pass non-empty lists, which last() needs.
     */
    private fun notifyImagesSent(messages: ArrayList<EMMessage>) {
        // 上报发送聊天消息事件
        if (!isGroup) reportImage(userId)
        // 发布消息发送成功事件
        val lastMessage = messages.last()
        // One success event covers the batch, using the last message's recipient and time with a
        // fixed image label.
        RxBus.post(SendMessageSuccessfullyEvent(
                lastMessage.to, "[图片]", lastMessage.msgTime
        ))
        // 上报发送图片消息事件
        messages.forEach {
            val body = it.body as? EMImageMessageBody
            MessageSender.reportDataEvent(senderId, body?.remoteUrl, userId, "image")
        }
    }

    /**
     * Fire-and-forget report on the IO scheduler; the result is discarded and errors are ignored.
     */
    private fun reportImage(userId: String?) {
        val retrofit = RetrofitClient.getInstance()
        val chatApi = retrofit.create(ChatApi::class.java)
        val messageLimit = MessageLimit()
        messageLimit.setToUserId(userId)
        messageLimit.setMsgLength(2)
        chatApi.sendChatMessage(null, messageLimit)
                .subscribeOn(Schedulers.io())
                .subscribe(EmptyAction(), IgnoreThrowableAction())
    }

    private fun canSend(force: Boolean): Boolean {
        // Refresh is allowed only for a normal send during which the user has not dragged the
        // list.
        return !force && !scrolling
    }

    private fun sendWithStatus(
            messageWithStatus: EMMessageWithImmediateStatus?, refreshRV: Boolean
    ) {
        // Returns when the wrapper or its status is null.
        val status = messageWithStatus?.immediateStatus?:return
        when (status) {
            EMMessage.Status.CREATE -> {
                // Passing true asks the SDK to create the conversation when it does not exist yet,
                // so the first message of a chat can be inserted.
                messageWithStatus.emMessage.let { message ->
                    // 插入聊天列表
                    EMClient.getInstance().chatManager().getConversation(
                            message.to,
                            EMConversation.msgType2ConversationType(message.msgId, message.chatType),
                            true).insertMessage(messageWithStatus.emMessage)
                    // 刷新聊天界面
                    postRefreshEvent(chatId, refreshRV)
                }
            }
            EMMessage.Status.FAIL, EMMessage.Status.SUCCESS -> {
                postRefreshEvent(chatId, refreshRV)
            }
            // INPROGRESS and any other status need no list update.
            EMMessage.Status.INPROGRESS -> { }
            else -> { }
        }
    }

    private fun postRefreshEvent(chatId: String?, force: Boolean) {
        RxBus.post(ChatToggleEvent(chatId, force))
    }

    private val clickListener = object: GKOnClickListener() {
        override fun onViewClicked(id: Int, view: View) {
            val account = UserSession.getAccount()
            // Accounts whose punishType is "black" only get a toast; no button action runs.
            if (account?.punishType == "black") {
                fragment?.showShortToast("抱歉，你已被永久禁言")
                return
            }
            when (id) {
                R.id.img_send_message -> {
                    // Clears input focus before the permission request and picker are shown.
                    inputView?.clearFocus()
                    requestStoragePermission()
                }
                else -> {}
            }
        }
    }

    fun bindViews(bottomView: View?, recyclerView: RecyclerView?, inputView: EditText?) {
        sendButton = bottomView?.findViewById(R.id.img_send_message)
        sendButton?.setOnClickListener(clickListener)
        // scrolling is set only for drags during a send and stays true until the batch terminates,
        // whatever the later scroll states.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (sending && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolling = true
                }
            }
        })
        this.inputView = inputView
    }

    /**
     * Clears only the button reference; the input view and the scroll listener stay attached.
     */
    fun unbindView() {
        sendButton = null
    }
}
