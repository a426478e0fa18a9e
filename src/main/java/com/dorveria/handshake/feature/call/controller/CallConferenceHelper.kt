package com.dorveria.handshake.feature.call.controller

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.component.call.model.event.CallConferenceChangedEvent
import com.dorveria.handshake.feature.chat.view.dialogfragment.ChatVoiceCallDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.model5.ToUserRequest
import com.dorveria.handshake.module.conference.call.ConferenceInfo
import com.dorveria.handshake.network.api2.CallApi
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The one-to-one voice call engine: holds the call in progress, starts a call through the call
 * API and follows it by the call messages the two sides exchange (extension_type), timing it
 * from the answer until either side hangs up.
 */
object CallConferenceHelper : LifecycleObserver {

    val INSTANCE: CallConferenceHelper
        get() = this

    val instance: CallConferenceHelper
        get() = this

    private val mainHandler = Handler(Looper.getMainLooper())

    private var call: ConferenceInfo? = null

    private var timer: CallTimerHandler? = null

    private var starting = false

    /** Id of the call in progress. */
    val latestCallId: String?
        get() = call?.conferenceId

    @JvmStatic
    fun getCurrentCall(): ConferenceInfo? = call

    fun currentCall(): ConferenceInfo? = call

    @get:JvmName("currentCallProperty")
    val currentCall: ConferenceInfo?
        get() = call

    fun getCallConference(): ConferenceInfo? = call

    /**
     * Calls a friend: the server creates the call and rings the peer, and the call screen opens; the
     * call then stays in "calling_party_dial" until the peer answers or either side ends it.
     */
    fun startCall(toHxId: String?, toUserId: String?) {
        val userId = UserSession.instance.account?.uid
        if (starting || call != null || toHxId.isNullOrEmpty() || toUserId.isNullOrEmpty() || userId.isNullOrEmpty()) {
            return
        }
        starting = true
        val request = ToUserRequest().apply { setToUserId(toUserId) }
        Mentorflashtalkv3NetManager.getInstance().create(CallApi::class.java)
            .createCall(null, request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { starting = false }
            .subscribe({ info ->
                val callId = info?.id
                if (!callId.isNullOrEmpty() && call == null) {
                    call = ConferenceInfo(false, toHxId, callId, "calling_party_dial", userId, toUserId)
                    RxBus.post(CallConferenceChangedEvent())
                    ChatVoiceCallDialogFragment.newInstance(false, toHxId, callId, "calling_party_dial", userId, toUserId)
                        .show("ChatVoiceCallDialogFragment")
                }
            }, IgnoreThrowableAction())
    }

    /**
     * Ends the current call on the server; the call is dropped here at once.
     */
    fun hangUp() {
        val current = call ?: return
        Mentorflashtalkv3NetManager.getInstance().create(CallApi::class.java)
            .endCall(null, current.conferenceId)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, IgnoreThrowableAction())
        endCall()
    }

    private fun endCall() {
        timer?.stop()
        timer = null
        call = null
        RxBus.post(CallConferenceChangedEvent())
    }

    /**
     * A call message from the peer of the current call moves it on: an answer starts the timer,
     * a refusal, busy line, cancel or hang-up ends it.
     */
    private fun onCallMessage(message: EMMessage) {
        val current = call ?: return
        if (message.from != current.toHxId) return
        when (message.getStringAttribute("extension_type", null)) {
            "called_party_answer" -> {
                current.conferenceStatus = "called_party_answer"
                RxBus.post(CallConferenceChangedEvent())
                timer = CallTimerHandler().also { it.start() }
            }
            "called_party_refuse", "called_party_busy", "calling_party_cancel", "calling_party_hang_up",
            "called_party_hang_up", "calling_party_cancel_for_overtime" -> endCall()
        }
    }

    private val messageListener = object : LoggingMessageListener("CallConferenceHelper") {
        override fun onMessageReceived(messages: MutableList<EMMessage>?) {
            super.onMessageReceived(messages)
            val received = messages?.toList() ?: return
            mainHandler.post { received.forEach { onCallMessage(it) } }
        }

        override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
            super.onCmdMessageReceived(messages)
            val received = messages?.toList() ?: return
            mainHandler.post { received.forEach { onCallMessage(it) } }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        hangUp()
    }
}
