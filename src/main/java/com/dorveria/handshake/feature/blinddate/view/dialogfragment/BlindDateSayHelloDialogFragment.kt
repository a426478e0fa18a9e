/*
 * Shows a dialog for writing a greeting to another user in a blind-date room, then sends it.
 * readArguments copies the values stored by newInstance into nullable fields. onCreateContent
 * binds the views, dims the send button while the trimmed input is empty, and focuses the input
 * with the keyboard open. Tapping send with non-empty text calls sendReply, which sends the text
 * as a chat message. When that send completes, the dialog closes and a follow-up goes out: a
 * say-hello request to the gift service for an audience member, or the text posted to the room API
 * otherwise. Both follow-ups post a PlaceInfo on RxBus when they complete.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.html.toColorArg
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.gift.GiftClient
import com.dorveria.handshake.gift.api.GiftApi
import com.dorveria.handshake.gift.model.SayHelloRequest
import com.dorveria.handshake.gift.model.OkResponse as SayHelloResponse
import com.dorveria.handshake.board.model.PlaceInfo
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.notification.helper.NotificationSettingsPrompter
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model3.MessageRequest
import com.dorveria.handshake.model2.OkResponse
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class BlindDateSayHelloDialogFragment : RxDialogFragment() {

    private var nicknameView: TextView? = null
    private var messageInput: EditText? = null
    private var cancelButton: TextView? = null
    private var sendButton: TextView? = null

    private var nickname: String? = null
    private var toUserId: String? = null
    private var roomId: String? = null
    private var emchatId: String? = null
    /**
     * Null only if the arguments bundle is null; sendReply treats anything other than true as a
     * non-audience sender.
     */
    private var isAudience: Boolean? = null


    /**
     * Once these are null, every view access in this class, written with ?., does nothing.
     */
    override fun clearViews() {
        super.clearViews()
        nicknameView = null
        messageInput = null
        sendButton = null
        cancelButton = null
    }

    /**
     * Focus is cleared and the keyboard hidden after the base dismissal, because onCreateContent
     * opened the keyboard on the input.
     */
    override fun dismiss() {
        super.dismiss()
        messageInput?.clearFocus()
        KeyboardUtils.hideKeyboardFromActivity(activity)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // The window is null when the fragment has no dialog, and then nothing is adjusted.
        if (window != null) {
            val attrs = window.attributes
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        sendButton = findView(R.id.button_blind_date_send)
        cancelButton = findView(R.id.button_blind_date_cancel)
        messageInput = findView(R.id.edit_blind_date_send_message)

        nicknameView = findView(R.id.text_describe)
        nicknameView?.let {
            // Fills the description string with a colour argument and the nickname; a missing
            // nickname becomes an empty string.
            it.setStringRes(R.string.blind_date_description, arrayOf(toColorArg(R.color.health_blue_text), nickname ?: ""))
        }

        cancelButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                dismiss()
            }
        })

        sendButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {

                // The text is checked untrimmed here, so input of only spaces still sends even
                // though the watcher below shows the button dimmed.
                val message = messageInput?.text.toString()
                if (message.isNotEmpty()) {
                    sendReply()
                }

                KeyboardUtils.hideKeyboardFromActivity(activity)
            }
        })

        // Sets the initial dimmed state, because the watcher fires only on later edits.
        val messageText = messageInput?.text.toString()
        if (messageText.isEmpty()) {
            sendButton?.let {
                TextViewUtils.setTextColorResource(it, R.color.fill_05inverse)
            }
            sendButton?.alpha = .6f
        }

        messageInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimmed before the check: "  " gives an empty string and keeps the button dimmed
                // at alpha 0.6, while "hi " restores the primary colour and alpha 1.
                val text = s?.toString()?.trim()

                if (text.isNullOrEmpty()) {
                    sendButton?.let {
                        TextViewUtils.setTextColorResource(it, R.color.fill_05inverse)
                    }
                    sendButton?.alpha = .6f
                } else {
                    sendButton?.let {
                        TextViewUtils.setTextColorResource(it, R.color.fill_01primary)
                    }
                    sendButton?.alpha = 1f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        messageInput?.requestFocus()

        KeyboardUtils.showKeyboard(activity, messageInput)
    }

    /**
     * Needs both a room id and a target user id; if either is null or empty, nothing is sent and
     * the dialog stays open.
     */
    private fun sendSayHelloRequest() {
        val roomId = this.roomId
        val userId = this.toUserId

        if (!roomId.isNullOrEmpty() && !userId.isNullOrEmpty()) {
            val body = SayHelloRequest()
            body.setRoomId(roomId)
            body.setToUserId(userId)
            body.setTopicId("-1")

            GiftClient.getInstance().createService(GiftApi::class.java)
                .sayHello(null, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(object : Action0 {
                    override fun call() {
                        // On completion, posts the room, user and audience flag to RxBus
                        // subscribers, then dismisses.
                        RxBus.post(PlaceInfo(roomId, userId, isAudience))
                        dismiss()
                    }
                })
                .subscribe(IgnoreSayHelloResult, HttpErrorToastHandler(this))
        }
    }

    /**
     * Sends the input text to emchatId as a chat message; only after that send completes does the
     * dialog close and the follow-up request go out.
     */
    private fun sendReply() {

        val observable = requestSendMessage(null, this.emchatId, this.toUserId, messageInput?.text.toString())
        observable?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnCompleted(object : Action0 {
                override fun call() {
                    dismiss()
                    Toaster.showShort("消息已发送")
                    // Audience members trigger the gift-service say-hello, which carries no
                    // message text; other roles post the same text to the room API.
                    if (isAudience == true) {
                        sendSayHelloRequest()
                    } else {
                        postReply(messageInput?.text.toString(), this@BlindDateSayHelloDialogFragment.toUserId)
                    }
                    // Shown after every completed send, with "say_hello" as the source key.
                    NotificationSettingsPrompter.showNotificationSettingsPrompt(activity, "say_hello", "为即时通知你对方的回复，请授权我们发推送给你")
                }
            })
            ?.subscribe(IgnoreFlagResult, object : Action1<Throwable> {
                // Errors were already reported by requestSendMessage.
                override fun call(t: Throwable?) {}
            })
    }

    /**
     * Used by requestSendMessage's onErrorResumeNext; a true result turns the error into a
     * successful emission of true.
     */
    private object IgnoreErrorFunc : Func1<Throwable, Boolean?> {
        override fun call(throwable: Throwable): Boolean? {
            return isIgnorableError(throwable)
        }

        private fun isIgnorableError(throwable: Throwable): Boolean {
            return false
        }
    }

    /**
     * A no-op success handler for a subscription whose result is not used.
     */
    private object IgnoreSayHelloResult : Action1<SayHelloResponse> {
        override fun call(response: SayHelloResponse) {}
    }

    private object IgnoreSendMessageResult : Action1<OkResponse> {
        override fun call(okResponse: OkResponse) {}
    }

    private object IgnoreFlagResult : Action1<Boolean> {
        override fun call(aBoolean: Boolean?) {
        }
    }

    /**
     * Builds the send without subscribing to it, from the signed-in account's uid to toUserId;
     * emchatId must be non-null, or !! throws before any observable exists.
     */
    private fun requestSendMessage(
        requestId: String?,
        emchatId: String?,
        toUserId: String?,
        content: String
    ): Observable<Boolean>? {
        val account = UserSession.account
        return MessageSender.sendChatTextMessage(
            emchatId!!, content, requestId, null, null,
            account?.uid, toUserId, null, false, false
        )
            .doOnError(object : HttpErrorToastHandler(this@BlindDateSayHelloDialogFragment) {
                override fun onError(e: Throwable) {
                    // A HyphenateException with error code 210 is not passed to the base handler;
                    // every other error is.
                    val isIM = (e is HyphenateException
                            && e.errorCode == 210)
                    if (isIM) {
                        return
                    }
                    super.onError(e)
                }
            })
            .onErrorResumeNext(object : Func1<Throwable, Observable<Boolean>> {
                override fun call(throwable: Throwable): Observable<Boolean> {
                    // doOnError has already run by this point, so any error re-emitted here has
                    // already gone through the handler above.
                    return if (IgnoreErrorFunc.call(throwable) == true) Observable.just(true) else Observable.error<Boolean>(throwable)
                }
            })
    }

    /**
     * Posts the greeting text and target user id to the room's say-hello endpoint for roomId; on
     * completion it posts PlaceInfo and dismisses, as sendSayHelloRequest does.
     */
    private fun postReply(chatPhrase: String, userId: String?) {
        ApiClient.getInstance().createService<RoomApi>(RoomApi::class.java)
            .sayHello(null, roomId, MessageRequest().apply {
                setContent(chatPhrase)
                setUserId(userId)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted(object : Action0 {
                override fun call() {
                    RxBus.post(PlaceInfo(roomId, userId, isAudience))
                    dismiss()
                }
            })
            .subscribe(IgnoreSendMessageResult, HttpErrorToastHandler(this))
    }

    /**
     * Reads from getArguments() rather than the passed bundle; getBoolean defaults to false when
     * the key is absent.
     */
    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)

        nickname = getArguments()?.getString("say_hello_nickname")
        toUserId = getArguments()?.getString("to_user_id")
        roomId = getArguments()?.getString("room_id")
        emchatId = getArguments()?.getString("emchat_id")
        isAudience = getArguments()?.getBoolean("is_audience")

        // Setting the style here only takes effect if it happens before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.GKDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_blind_date_send
    }

    companion object {

        /**
         * The keys written here must match those read in readArguments.
         */
        fun newInstance(toUserId: String?, sayHelloNickname: String, roomId: String, emchatId: String?, isAudience: Boolean): BlindDateSayHelloDialogFragment {
            val fragment = BlindDateSayHelloDialogFragment()
            val args = Bundle()
            args.putString("to_user_id", toUserId)
            args.putString("say_hello_nickname", sayHelloNickname)
            args.putString("room_id", roomId)
            args.putString("emchat_id", emchatId)
            args.putBoolean("is_audience", isAudience)
            fragment.arguments = args
            return fragment
        }
    }
}
