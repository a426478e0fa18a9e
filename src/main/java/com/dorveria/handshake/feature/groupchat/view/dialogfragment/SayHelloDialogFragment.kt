/*
 * Shows a dialog where the user types a greeting to another user and sends it as a chat text
 * message. After a successful send, it either adds that user to a room or posts a say-hello
 * request, depending on the crowd-member flag. readArguments fills the ids, nickname and flag from
 * the bundle built by newInstance, and onCreateContent wires the views. The send button is only
 * dimmed, not disabled, while the input is blank. submitHello chains the chat send from
 * requestHello into sendRoomMessage or sendGreeting, and both follow-up paths can broadcast
 * SayHelloSuccessEvent on RxBus.
 */
package com.dorveria.handshake.feature.groupchat.view.dialogfragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.notification.helper.NotificationSettingsPrompter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.UserIdsBody
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.event.SayHelloSuccessEvent
import com.dorveria.handshake.gift.GiftClient
import com.dorveria.handshake.gift.api.GiftApi
import com.dorveria.handshake.gift.model.OkResponse
import com.dorveria.handshake.gift.model.SayHelloRequest
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class SayHelloDialogFragment : RxDialogFragment() {

    private var titleView: TextView? = null
    private var messageInput: EditText? = null
    private var cancelView: TextView? = null
    private var sendView: TextView? = null

    private var nickname: String? = null
    private var emChatId:String? = null //目标环信id

    private var topicId:String? = null  //目标topicId

    private var toUserId: String? = null//目标用户id

    private var roomId:String? = null
    /**
     * Chooses the follow-up in submitHello: false adds toUserId to the room, true posts the
     * greeting request instead; readArguments overwrites this true default.
     */
    private var isCrowdMember: Boolean? = true

    /**
     * Posts the say-hello request only when roomId, toUserId and topicId are all non-empty, and
     * otherwise returns without feedback. On completion it broadcasts SayHelloSuccessEvent and
     * dismisses; a failure is toasted and posts no event.
     */
    private fun sendGreeting() {
        if (roomId.isNullOrEmpty() || toUserId.isNullOrEmpty() || topicId.isNullOrEmpty()) {
            return
        }
        val sayHelloRequest = SayHelloRequest()
        sayHelloRequest.setRoomId(roomId)
        sayHelloRequest.setToUserId(toUserId)
        sayHelloRequest.setTopicId(topicId)
        // The request runs on the io scheduler with results observed on the main thread, so the
        // event post and dismiss happen on the UI thread.
        GiftClient.getInstance().createService(GiftApi::class.java)
            .sayHello(null, sayHelloRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted(object : Action0 {
                override fun call() {
                    RxBus.post(SayHelloSuccessEvent())
                    dismiss()
                }
            }).subscribe(
                NoOpHelloAction,
                HttpErrorToastHandler(this@SayHelloDialogFragment)
            )

    }

    /**
     * Sends the typed text and runs the follow-up only if it was delivered. requestHello turns an
     * error into one false item followed by normal completion, so doOnCompleted also runs after a
     * failure. It must therefore check failed, which doOnNext sets first. failed is local to each
     * call, so repeated sends do not share it.
     */
    private fun submitHello() {
        var failed = false
        requestHello(
            topicId,
            emChatId,
            toUserId,
            messageInput?.text.toString()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Action1<Boolean> {
                override fun call(sent: Boolean?) {
                    // Only an explicit false marks failure; a null item does not.
                    if (sent == false) {
                        failed = true
                    }
                }
            })
            .doOnCompleted(object : Action0 {
                override fun call() {
                    if (failed) {
                        return
                    }
                    // Dismissing here also clears focus and hides the keyboard through the dismiss
                    // override.
                    dismiss()
                    Toaster.showShort("消息已发送")
                    // Not a crowd member: the target user id is wrapped as a one-element list and
                    // added to the room, skipped when roomId is null or empty.
                    if (!isCrowdMember!!) {
                        val userIdsBody = UserIdsBody();
                        val list = ArrayList<String>()
                        list.add(toUserId!!)
                        userIdsBody.setUserIds(list)

                        if (!roomId.isNullOrEmpty()) {
                            sendRoomMessage(userIdsBody, roomId!!)
                        }
                    } else {
                        // Crowd member: sendGreeting posts the say-hello request instead.
                        sendGreeting()
                    }
                    // The notification-permission prompt follows every successful send, whichever
                    // branch ran.
                    NotificationSettingsPrompter.showNotificationSettingsPrompt(
                        activity,
                        "say_hello",
                        "为即时通知你对方的回复，请授权我们发推送给你"
                    )
                }
            })
            .subscribe(
                ToggleAction,
                HttpErrorToastHandler(this@SayHelloDialogFragment)
            )
    }

    /**
     * Items from the greeting request are ignored; sendGreeting reacts only to completion.
     */
    private object NoOpHelloAction : Action1<OkResponse> {
        override fun call(response: OkResponse?) {}
    }

    /**
     * Broadcasts SayHelloSuccessEvent only when the add-members response has ok equal to true; a
     * null response or a false ok posts nothing.
     */
    private object SayHelloResultAction : Action1<OkFlag> {

        override fun call(t: OkFlag?) {
            if (t?.getOk() == true) {
                val event = SayHelloSuccessEvent()
                RxBus.post(event)
            }
        }
    }

    private object NoOpResultAction: Action1<OkFlag> {
        override fun call(result: OkFlag?) { }
    }

    /**
     * submitHello's subscriber ignores items because doOnNext and doOnCompleted already handle
     * them.
     */
    private object ToggleAction: Action1<Boolean> {
        override fun call(sent: Boolean?) {}
    }

    /**
     * Adds the users in body to targetRoomId. IgnoreThrowableAction drops errors, so a failed add
     * shows nothing and posts no event.
     */
    private fun sendRoomMessage(body: UserIdsBody, targetRoomId: String) {
        MaskedBallApi
            .addRoomMembers(targetRoomId, body)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(SayHelloResultAction)
            .subscribe(NoOpResultAction, IgnoreThrowableAction())



    }

    /**
     * 发送失败时返回 false
     */
    private object HyphenateErrorFilter: Func1<Throwable, Boolean> {
        /**
         * Maps every error to false, so the stream ends normally with one false item, which
         * submitHello treats as failure.
         */
        override fun call(t: Throwable): Boolean {
            return false
        }
    }

    /**
     * 发送打招呼消息
     */
    private fun requestHello(
        topicId: String?,
        emChatId: String?,
        toUserId: String?,
        message: String
    ): Observable<Boolean> {

        // Sends message as a chat text to emChatId, passing topicId, the current account uid (null
        // without an account) and toUserId. emChatId must be non-null, and newInstance takes it as
        // a non-null parameter. doOnError sits before onErrorReturn so the toast handler sees the
        // original throwable before it becomes false.
        val account = UserSession.getAccount()
        return MessageSender.sendChatTextMessage(
            emChatId!!,
            message,
            topicId,
            null,
            null,
            account?.uid,
            toUserId,
            null,
            false,
            false)
            .doOnError(object : HttpErrorToastHandler(this@SayHelloDialogFragment) {
                override fun onError(throwable: Throwable) {
                    // 环信错误码 210 不提示
                    val hyphenateException = throwable as? HyphenateException
                    // Any other error, HyphenateException or not, falls through to the normal
                    // toast.
                    if (hyphenateException != null && hyphenateException.errorCode == 210) {
                        return
                    }
                    super.onError(throwable)
                }
            })
            .onErrorReturn(HyphenateErrorFilter)
    }

    /**
     * Drops view references after the views are cleared, so code touching these fields must allow
     * null.
     */
    override fun clearViews() {
        super.clearViews()
        titleView = null
        messageInput = null
        sendView = null
        cancelView = null
    }

    /**
     * Closes first, then clears input focus and hides the soft keyboard that onCreateContent
     * opened.
     */
    override fun dismiss() {
        super.dismiss()
        messageInput?.clearFocus()
        KeyboardUtils.hideKeyboardFromActivity(activity)
    }

    /**
     * Sets the dialog window to full width, content height and centered; this is skipped when
     * there is no dialog or window.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreateContent(bundle: Bundle?) {
        sendView = findView(R.id.send) as TextView?
        cancelView = findView(R.id.cancel) as TextView?
        messageInput = findView(R.id.message) as EditText?
        titleView = findView(R.id.title) as TextView?
        titleView?.let {
            // Fills the title template with the nickname in the highlight color; a null nickname
            // becomes an empty string.
            HtmlFormat.setStringRes(it, R.string.title_say_hello_dialog_fragment, HtmlFormat.toColorArg(R.color.nickname_highlight), nickname ?: "")
        }

        cancelView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                dismiss()
            }
        })
        sendView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                // The dimmed button still receives clicks, so this blank check is what blocks
                // empty or whitespace-only messages; the keyboard is hidden either way.
                if (!messageInput?.text.toString().isBlank()) {
                    submitHello()
                }
                KeyboardUtils.hideKeyboardFromActivity(activity)
            }
        })
        // Initial state: empty input shows the disabled color at 60% opacity, matching the watcher
        // below.
        if (messageInput?.text.toString().isNullOrEmpty()) {
            sendView?.let { TextViewUtils.setTextColorResource(it, R.color.gk_yellow_disable) }
            sendView?.alpha = 0.6F
        }
        messageInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimming both ends makes whitespace-only input, for example three spaces, count
                // as empty and keep the button dimmed.
                val place = s?.toString()?.trimStart()?.trimEnd()
                if (place.isNullOrEmpty()) {
                    sendView?.let { TextViewUtils.setTextColorResource(it, R.color.gk_yellow_disable) }
                    sendView?.alpha = 0.6F
                } else {
                    sendView?.let { TextViewUtils.setTextColorResource(it, R.color.gk_yellow) }
                    sendView?.alpha = 1F
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Focuses the input and opens the keyboard as soon as the content is built.
        messageInput?.requestFocus()
        KeyboardUtils.showKeyboard(activity, messageInput)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_say_hello
    }

    /**
     * Reads back the keys newInstance wrote and selects the untitled full-screen dialog style. A
     * missing is_crowd_member key reads as false.
     */
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        val applicationId = arguments?.getString(ARGUMENT_KEY_APPLICATION_ID)
        nickname = arguments?.getString(ARGUMENT_KEY_SAY_HELLO_NICKNAME)
        topicId = arguments?.getString(ARGUMENT_KEY_TOPIC_ID)
        emChatId = arguments?.getString(ARGUMENT_KEY_EM_CHAT_ID)
        toUserId = arguments?.getString(ARGUMENT_KEY_USER_ID)
        roomId = arguments?.getString(ARGUMENT_KEY_ROOM_ID)
        isCrowdMember = arguments?.getBoolean(ARGUMENT_KEY_IS_CROWD_MEMBER)

        setStyle(
            STYLE_NO_TITLE,
            R.style.Theme_Hs_Dialog_FullScreen
        )
    }

    companion object {

        private const val ARGUMENT_KEY_APPLICATION_ID = "application_id"
        private const val ARGUMENT_KEY_SAY_HELLO_NICKNAME = "say_hello_nickname"
        private const val ARGUMENT_KEY_TOPIC_ID = "topic_id"
        private const val ARGUMENT_KEY_EM_CHAT_ID = "emchat_id"
        private const val ARGUMENT_KEY_USER_ID = "to_user_id"
        private const val ARGUMENT_KEY_ROOM_ID = "room_id"
        private const val ARGUMENT_KEY_IS_CROWD_MEMBER = "is_crowd_member"
        /**
         * Stores every value in the arguments bundle, so the values are restored with the fragment
         * and read back by readArguments under the same keys.
         */
        fun newInstance(
            applicationId: String?,
            sayHelloNickname: String, topicId: String,
            emChatId: String,
            toUserId: String?,
            roomId: String?,
            isCrowdMember: Boolean
        ): SayHelloDialogFragment {
            val dialogFragment = SayHelloDialogFragment()
            val arguments = Bundle()
            arguments.putString(ARGUMENT_KEY_APPLICATION_ID, applicationId)
            arguments.putString(ARGUMENT_KEY_SAY_HELLO_NICKNAME, sayHelloNickname)
            arguments.putString(ARGUMENT_KEY_TOPIC_ID, topicId)
            arguments.putString(ARGUMENT_KEY_EM_CHAT_ID, emChatId)
            arguments.putString(ARGUMENT_KEY_USER_ID, toUserId)
            arguments.putString(ARGUMENT_KEY_ROOM_ID,roomId)
            arguments.putBoolean(ARGUMENT_KEY_IS_CROWD_MEMBER,isCrowdMember)
            dialogFragment.arguments = arguments
            return dialogFragment
        }
    }
}
