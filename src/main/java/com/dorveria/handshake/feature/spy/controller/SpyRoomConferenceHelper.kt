/*
 * Runs the voice-chat session for a spy room as a singleton tied to one fragment's lifecycle. On
 * create it registers a websocket listener and sends a "joined_room_detail" request. The reply is
 * parsed on the listener, moved to the UI thread, and passed to joinRoom, which asks for
 * RECORD_AUDIO and joins the channel. A successful join stores the engine, starts
 * ConferenceService and keeps the screen on; destroy undoes these steps. The joinInProgress and
 * leaving flags stop a join and a leave from running at the same time.
 */
package com.dorveria.handshake.feature.spy.controller

import android.Manifest
import android.app.Activity
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.ZipData4
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.rtc.joinVoiceChannel
import com.dorveria.handshake.rtc.leaveChannelObservable2
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.spy.SpyWebSocketHelper
import com.dorveria.handshake.feature.spy.model.SpyActionEvent
import com.dorveria.handshake.feature.spy.model.SpyActionRequest
import com.dorveria.handshake.feature.spy.model.SpyRequestParams
import com.dorveria.handshake.feature.spy.model.viewmodel.SpyViewModel
import com.dorveria.handshake.service.ConferenceService
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import java.lang.ref.WeakReference
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

/**
 * As an object, all of its state is shared by whichever fragment registered last. It also serves
 * as the engine event handler, passed as this to joinVoiceChannel.
 */
object SpyRoomConferenceHelper : IRtcEngineEventHandler(), LifecycleObserver {

    /**
     * A weak reference, so the singleton does not keep the fragment alive; onDestroy clears it.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null

    private var rtcEngine: RtcEngine? = null

    /**
     * Set only after a successful join and used to label the local speaker in volume reports.
     */
    private var localUid: Int? = null

    /**
     * Null means there is no session, and toggleMute does nothing while it is null.
     * resetAudioState sets it to false and a completed leave sets it back to null.
     */
    private var micEnabled: Boolean? = null

    /**
     * True from the start of joinRoom until its stream terminates. While set, it blocks
     * leaveConference and a second join.
     */
    private var joinInProgress = false

    /**
     * True while a leave stream is running. While set, it blocks joinRoom and a second leave.
     */
    private var leaving = false

    private var viewModel: SpyViewModel? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // If the owner is not a BaseFragment, the reference holds null and every later fragment or
        // activity lookup yields null.
        fragmentRef = WeakReference(owner as? BaseFragment)
        // Fetched before the request is built, because the room id is read from this view model.
        viewModel = currentFragment()?.run { ViewModelProvider(this)[SpyViewModel::class.java] }
        // The listener is registered before sending so the reply cannot arrive unheard.
        SpyWebSocketHelper.addListener(spyListener)
        SpyActionRequest().apply {
            action = "joined_room_detail"
            data = SpyRequestParams().apply {
                // If roomLiveData has no value yet, roomId is sent as null.
                roomId = viewModel?.roomLiveData?.getValue()?.id
            }
        }.let {
            SpyWebSocketHelper.send(it)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The listener is removed first so a late reply cannot start a join during teardown.
        SpyWebSocketHelper.removeListener(spyListener)
        keepScreenOn(false)
        ConferenceService.stop(currentActivity())
        // Does nothing while a join or leave is still running.
        leaveConference()
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun currentFragment(): BaseFragment? = fragmentRef?.get()

    private fun currentActivity(): Activity? = currentFragment()?.activity

    private fun keepScreenOn(keep: Boolean) {
        val window = currentActivity()?.window ?: return
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun leaveConference() {
        if (joinInProgress || leaving) {
            return
        }
        leaving = true
        // If there is no engine, the whole chain is null and the elvis branch resets leaving.
        rtcEngine?.leaveChannelObservable2()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doAfterTerminate(Action0 { leaving = false })
            ?.subscribe(
                Action1 { result: Pair<Boolean, Boolean>? ->
                    if (result?.first == true && result.second == true) {
                        // State is cleared only when both flags of the result are true. With the
                        // engine set to null, the speaker and mute toggles become no-ops.
                        rtcEngine = null
                        keepScreenOn(false)
                        ConferenceService.stop(currentActivity())
                        micEnabled = null
                    }
                },
                HttpErrorToastHandler(currentActivity())
            ) ?: run {
            // Reached when there was no engine to leave, so no stream exists to reset the flag
            // later.
            leaving = false
        }
    }

    private val spyListener: WebSocketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            val gson = Gson()
            val spyResponse = try {
                // Only JsonSyntaxException is caught; that case logs and yields null.
                gson.fromJson(text, SpyActionEvent::class.java)
            } catch (jse: JsonSyntaxException) {
                DebugLog.debug("SpyRoomConferenceHelper", "jse = $jse")
                null
            }
            DebugLog.debug("SpyRoomConferenceHelper", "spyResponse = $spyResponse")
            spyResponse?.let {
                // OkHttp delivers messages off the main thread, and the handler calls setValue on
                // LiveData, so it is posted to the UI thread. The message is dropped if no
                // activity is attached.
                currentActivity()?.runOnUiThread { handleSpyResponse(it) }
            }
        }
    }

    private fun handleSpyResponse(spyResponse: SpyActionEvent) {
        // Only "joined_room_detail" is acted on; all other actions are ignored.
        when (spyResponse.action) {
            "joined_room_detail" -> {
                spyResponse.data?.let { data ->
                    joinRoom(data.channelId, data.token, data.aId?.toIntOrNull())
                }
            }
        }
    }

    private fun joinRoom(channelId: String?, token: String?, uid: Int?) {
        if (joinInProgress || leaving) {
            return
        }
        val fragment = currentFragment() ?: return
        // Set before subscribing and cleared by doAfterTerminate on both success and error.
        joinInProgress = true
        fragment.addSubscription(
            fragment.bindToLifecycle(
                PermissionRequester.requestPermissions(
                    fragment,
                    Manifest.permission.RECORD_AUDIO
                )
                    .flatMap(Func1 { granted: Boolean ->
                        if (granted && !channelId.isNullOrEmpty() && !token.isNullOrEmpty() && uid != null) {
                            joinVoiceChannel(
                                ContextHolder.instance.applicationContext, ConferenceHelper.sAppId,
                                token,
                                channelId,
                                uid,
                                10000L,
                                this,
                                false
                            )
                        } else {
                            // Emitted when permission is denied or a parameter is missing. The
                            // subscriber then skips setup, but joinInProgress is still reset.
                            Observable.just(null)
                        }
                    })
            )
                .doAfterTerminate(Action0 { joinInProgress = false })
                .subscribe(
                    Action1 { result: ZipData4<RtcEngine?, Boolean, Boolean, Boolean>? ->
                        if (result != null && result.data2 == true) {
                            localUid = uid
                            // The engine must be assigned before resetAudioState, which reads it.
                            rtcEngine = result.data1
                            resetAudioState()
                            ConferenceService.start(currentActivity())
                            keepScreenOn(true)
                        }
                    },
                    HttpErrorToastHandler(currentFragment())
                )
        )
    }

    private fun resetAudioState() {
        // The mic state restarts as false on every join.
        micEnabled = false
        rtcEngine?.run {
            setEnableSpeakerphone(
                PrefsStore.instance.getBoolean("conference_enable_speakerphone", true)
            )
        }
        viewModel?.equalLiveData?.let {
            // equalLiveData is set to true after each audio change so observers can refresh.
            it.setValue(true)
        }
    }

    fun toggleSpeakerphone() {
        rtcEngine?.also { re ->
            val enabled = !re.isSpeakerphoneEnabled
            // The preference is saved only when the engine returns ERR_OK, so a failed call leaves
            // the stored value unchanged.
            if (re.setEnableSpeakerphone(enabled) == Constants.ERR_OK) {
                PrefsStore.instance.putBoolean("conference_enable_speakerphone", enabled)
                viewModel?.equalLiveData?.let { it.setValue(true) }
            }
        }
    }

    fun toggleMute() {
        // Does nothing before a join, because micEnabled is still null then.
        micEnabled?.also {
            rtcEngine?.let { re ->
                val newValue = !it
                if (re.muteLocalAudioStream(newValue) == Constants.ERR_OK) {
                    micEnabled = newValue
                    viewModel?.equalLiveData?.let { it.setValue(true) }
                    // When the mic turns on, the local speaking list is cleared.
                    if (micEnabled == true) {
                        viewModel?.newUserIdsLiveData?.let {
                            it.setValue(null)
                        }
                    }
                }
            }
        }
    }

    override fun onAudioRouteChanged(routing: Int) {
        super.onAudioRouteChanged(routing)
        viewModel?.equalLiveData?.let {
            // Uses postValue because this engine callback is not routed through runOnUiThread.
            it.postValue(true)
        }
    }

    override fun onAudioVolumeIndication(
        speakers: Array<out AudioVolumeInfo>?,
        totalVolume: Int
    ) {
        super.onAudioVolumeIndication(speakers, totalVolume)
        DebugLog.debug(
            "SpyRoomConferenceHelper",
            "onAudioVolumeIndication: speakers = ${Gson().toJson(speakers)}, totalVolume = $totalVolume"
        )
        // uid 0 marks the local user's own volume report
        (speakers?.firstOrNull { it.uid == 0 })?.also {
            viewModel?.newUserIdsLiveData?.let {
                // Every speaker with volume above 0 maps to localUid, and distinct collapses the
                // result. For example, [uid 0, volume 30] with localUid 7 gives ["7"]; volume 0,
                // or a null localUid, gives [].
                it.postValue(speakers.orEmpty().filter { it.volume > 0 }.mapNotNull {
                    localUid?.toString()
                }.distinct())
            }
        } ?: run {
            viewModel?.outUserIdsLiveData?.let {
                // Remote speakers with volume above 0 become uid strings. For example, uid 5 at
                // volume 40 twice and uid 9 at volume 0 give ["5"]; null speakers post null.
                it.postValue(speakers?.filter { it.volume > 0 }?.map { "${it.uid}" }?.distinct())
            }
        }
    }

    /**
     * Null means no session has been joined.
     */
    fun isMicEnabled(): Boolean? = micEnabled

    /**
     * Null when there is no engine.
     */
    fun isSpeakerphoneEnabled(): Boolean? = rtcEngine?.isSpeakerphoneEnabled

}
