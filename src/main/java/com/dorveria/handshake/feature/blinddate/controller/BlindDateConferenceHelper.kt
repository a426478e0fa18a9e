/*
 * Runs a single Agora video call for the blind-date screen and keeps it in step with the screen.
 * The fragment registers this object as a lifecycle observer, and ON_CREATE stores a weak
 * reference to it, from which the activity, the room id and the view model are read. joinChannel
 * creates the engine, fetches join info from RoomApi on the io scheduler, sets up local video and
 * joins. It then sets the role and speaker, starts ConferenceService, keeps the screen on and
 * starts a 15-second status loop. Engine callbacks add or remove render views in renderViews,
 * keyed by uid, and ask the fragment to refresh; leaveChannel stops the loop and clears the call
 * state.
 */
package com.dorveria.handshake.feature.blinddate.controller

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.feature.blinddate.view.customview.BlurAgoraSurfaceView
import com.dorveria.handshake.model3.ChatSession
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.rtc.joinChannel as joinRtcChannel
import com.dorveria.handshake.rtc.leaveChannelObservable as leaveChannelObservable2
import com.dorveria.handshake.service.ConferenceService
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoEncoderConfiguration
import java.lang.ref.WeakReference
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object BlindDateConferenceHelper : IRtcEngineEventHandler(), LifecycleObserver {

    private const val TAG = "BlindDateConferenceHelper"

    /**
     * Preference key for the user's last speakerphone choice. enableSpeakerphone reads it,
     * defaulting to true when the key is absent, and toggleSpeakerphone writes it after a
     * successful switch.
     */
    private const val CONFERENCE_ENABLE_SPEAKERPHONE_KEY = "conference_enable_speakerphone"

    /**
     * Held weakly so this object does not keep the fragment alive. It is set in onCreate and
     * cleared in onDestroy; outside that span every derived getter below returns null, and code
     * using them does nothing.
     */
    private var controllerRef: WeakReference<BlindDateFragment2>? = null

    private val activity: FragmentActivity?
        get() = controller?.activity

    private val controller: BlindDateFragment2?
        get() = controllerRef?.get()

    private val roomId: String?
        get() = controller?.roomId

    /**
     * Chosen on each read from the AuthConfig value: "apis-fd" selects the first id and any other
     * value the second. It is read only when the engine is created.
     */
    private val appId: String
        get() = when (AuthConfig.getAuthValue()) {
            "apis-fd" -> "YOUR_AGORA_APP_ID_FD"
            else -> "YOUR_AGORA_APP_ID"
        }

    /**
     * Null until initializeEngine succeeds, and set back to null only when leaveChannel reports
     * the engine destroyed. If creation fails, every rtcEngine?. call becomes a no-op.
     */
    private var rtcEngine: RtcEngine? = null

    private val statusHandler = Handler(Looper.getMainLooper())

    /**
     * notifyJoinSuccess posts this runnable again each time it runs, so it forms a loop;
     * leaveChannel removes the callback to end it.
     */
    private val statusRunnable = Runnable { notifyJoinSuccess() }

    /**
     * Together with joined, this lets joinChannelObservable skip joining a channel it is already
     * in.
     */
    private var currentChannelName: String? = null

    /**
     * Changed only when the engine returns ERR_OK, so it mirrors the role the engine accepted.
     */
    var clientRole: Int = Constants.CLIENT_ROLE_AUDIENCE
        private set

    var localAudioMuted: Boolean = false
        private set

    var localVideoMuted: Boolean = false

    /**
     * Holds the last localVideoState from onLocalVideoStateChanged; updateRoomStatus reports only
     * while it equals CAPTURING or ENCODING.
     */
    private var roomType = Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED

    /**
     * Set from the join info's accountId and reset to -1 when a new engine is created.
     */
    var localUid = -1
        private set

    var remoteUid = -1

    var joined = false
        private set

    /**
     * 是否正在加入频道
     */
    private var joiningChannel = false

    /**
     * 是否正在离开频道
     */
    private var leavingChannel = false

    /**
     * Holds both local and remote views, keyed by uid. put replaces any earlier view for the same
     * uid, and leaveChannel clears the whole map.
     */
    val renderViews = SparseArray<BlurAgoraSurfaceView>(5)

    /**
     * Null when no engine exists.
     */
    val isSpeakerphoneEnabled: Boolean?
        get() = rtcEngine?.isSpeakerphoneEnabled

    /**
     * True only if an engine exists and the call returned ERR_OK. onChannelJoined ignores the
     * result.
     */
    private fun enableSpeakerphone(): Boolean {
        return rtcEngine?.setEnableSpeakerphone(
                PrefsStore.getBoolean(CONFERENCE_ENABLE_SPEAKERPHONE_KEY, true)
        ) == Constants.ERR_OK
    }

    /**
     * Acts only when no engine exists. It resets the per-call state first, so a join after the
     * engine was destroyed starts fresh. If there is no context or create throws, the engine stays
     * null and the three setup calls below do nothing.
     */
    private fun initializeEngine() {
        DebugLog.debug(TAG, "initializeEngine")
        if (rtcEngine == null) {
            clientRole = Constants.CLIENT_ROLE_AUDIENCE
            localUid = -1
            remoteUid = -1
            localAudioMuted = false
            localVideoMuted = false

            ContextHolder.getApplicationContext()?.let {
                rtcEngine = try {
                    RtcEngine.create(it, appId, this)
                } catch (e: Exception) {
                    null
                }
            }

            // The live-broadcasting profile is set before the role, because client roles apply
            // under that profile.
            setChannelProfile()
            setAudioProfile()
            setClientRole()
        }
    }

    private fun setChannelProfile() {
        DebugLog.debug(TAG, "setChannelProfile")
        rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
    }

    /**
     * Defaults to audience; with no engine nothing changes.
     */
    fun setClientRole(clientRole: Int = Constants.CLIENT_ROLE_AUDIENCE) {
        DebugLog.debug(TAG, "setClientRole: role = $clientRole")
        if (rtcEngine?.setClientRole(clientRole) == Constants.ERR_OK) {
            this.clientRole = clientRole
        }
    }

    private fun setAudioProfile() {
        DebugLog.debug(TAG, "setAudioProfile")
        rtcEngine?.setAudioProfile(
                Constants.AUDIO_PROFILE_MUSIC_STANDARD, Constants.AUDIO_SCENARIO_CHATROOM_ENTERTAINMENT
        )
    }

    /**
     * Only a broadcaster turns capture on; an audience member is left as is. It is called on
     * ON_RESUME so capture comes back after the screen returns.
     */
    fun enableLocalMedia() {
        if (clientRole == Constants.CLIENT_ROLE_BROADCASTER) {
            rtcEngine?.apply {
                enableLocalAudio(true)
                enableLocalVideo(true)
            }
        }
    }

    fun joinChannel(roomId: String?) {
        val controller = this.controller ?: return
        DebugLog.debug(TAG, "joinChannel: isJoiningChannel = $joiningChannel, roomId = $roomId")
        // A call while a join is pending, or one with a null or empty room id, is ignored. A
        // missing controller returned earlier.
        if (!joiningChannel && !roomId.isNullOrEmpty()) {
            joiningChannel = true
            initializeEngine()
            controller.addSubscription(
                    controller.bindToLifecycle(
                            fetchJoinInfo(roomId)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap { joinInfo ->
                                        val token = joinInfo?.token
                                        val channelId = joinInfo?.channelId
                                        val accountId = joinInfo?.accountId
                                        // Join proceeds only if token, channelId and accountId are
                                        // all present. Otherwise it emits false, nothing else
                                        // happens, and doOnTerminate clears joiningChannel.
                                        if (!token.isNullOrEmpty() && !channelId.isNullOrEmpty() && accountId != null) {
                                            // Stored before setupVideo so the local view and the
                                            // later capture callback use the same uid.
                                            localUid = accountId
                                            setupVideo(accountId)
                                            joinChannelObservable(token, channelId, accountId)
                                        } else Observable.just(false)
                                    }
                    ).doOnTerminate { joiningChannel = false }.subscribe({ joinChannelSuccessfully ->
                        DebugLog.debug(TAG, "joinChannel: joinChannelSuccessfully = $joined")
                        if (joinChannelSuccessfully) {
                            onChannelJoined(controller)
                        }
                    }, IgnoreThrowableAction())
            )
        }
    }

    /**
     * The role is decided only after the join. An isBroadcaster value of null or false gives the
     * audience role.
     */
    private fun onChannelJoined(controller: BlindDateFragment2) {
        setClientRole(
                when (controller.viewModel?.isBroadcaster) {
                    true -> Constants.CLIENT_ROLE_BROADCASTER
                    else -> Constants.CLIENT_ROLE_AUDIENCE
                }
        )

        enableSpeakerphone()
        ConferenceService.start(activity)
        setKeepScreenOn(true)

        // Reports the status once now, then every 15 s through statusRunnable.
        notifyJoinSuccess()
    }

    private fun joinChannelObservable(
            token: String, channelName: String, uid: Int
    ): Observable<Boolean> {
        // Already in this same channel, so it emits true without calling the engine again.
        return if (joined && currentChannelName == channelName) {
            Observable.just(true)
        } else {
            joinRtcChannel(rtcEngine!!, token, channelName, uid, 10000L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // These are set on each emitted value, so the same-channel check above
                        // works on the next call.
                        joined = true
                        currentChannelName = channelName
                    }
        }
    }

    /**
     * Pair's first value is whether the leave succeeded and its second whether the engine was
     * destroyed. A call made while a leave is pending returns at once.
     */
    fun leaveChannel() {
        DebugLog.debug(TAG, "leaveChannel: isLeavingChannel = $leavingChannel")
        if (leavingChannel) {
            return
        }

        leavingChannel = true
        // Stopped first so no status report goes out while the engine is being torn down.
        statusHandler.removeCallbacks(statusRunnable)
        rtcEngine?.let { engine ->
            leaveChannelObservable2(engine)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { leavingChannel = false }
                    .subscribe({ zipData2 ->
                        val leaveChannelSuccessfully = zipData2.first
                        val destroyRtcEngineSuccessfully = zipData2.second
                        DebugLog.debug(
                                TAG, "leaveChannel: leaveChannelSuccessfully = $leaveChannelSuccessfully, destroyRtcEngineSuccessfully = $destroyRtcEngineSuccessfully"
                        )

                        // Either success clears the channel state and the views. The engine
                        // reference is dropped only when the engine was destroyed, so an engine
                        // that left but survived is reused by the next initializeEngine.
                        if (leaveChannelSuccessfully || destroyRtcEngineSuccessfully) {
                            joined = false
                            currentChannelName = null
                            renderViews.clear()
                            controller?.refreshVideoViews()
                        }

                        if (destroyRtcEngineSuccessfully) {
                            rtcEngine = null
                        }
                    }, IgnoreThrowableAction())
        } ?: run {
            // No engine means there is nothing to leave; the flag is reset so later calls are not
            // blocked.
            leavingChannel = false
        }
    }

    /**
     * Builds a mirrored RGBA byte-array view and registers it as the engine's local renderer, then
     * stores it under uid, replacing any earlier view. Without an activity nothing is created.
     */
    private fun createLocalView(uid: Int) {
        val activity = this.activity ?: return
        val localVideo = BlurAgoraSurfaceView(activity)
        localVideo.bindConference(this, uid)
        localVideo.init(null)
        localVideo.setZOrderOnTop(false)
        localVideo.setBufferType(MediaIO.BufferType.BYTE_ARRAY)
        localVideo.setPixelFormat(MediaIO.PixelFormat.RGBA)
        localVideo.setMirror(true)
        /*
         * @param RENDER_MODE_HIDDEN: 以较小的边为基准，将超出的部分自动进行裁剪，如越界情况，请注意设置。
         */
        rtcEngine?.let { engine ->
            engine.setLocalVideoRenderer(localVideo)
            engine.setLocalRenderMode(
                    Constants.RENDER_MODE_HIDDEN, Constants.VIDEO_MIRROR_MODE_ENABLED
            )
        }
        renderViews.put(uid, localVideo)
    }

    /**
     * Same as the local view but not mirrored, and registered for this remote uid only.
     */
    private fun createRemoteView(uid: Int) {
        val activity = this.activity ?: return
        val remoteVideo = BlurAgoraSurfaceView(activity)
        remoteVideo.bindConference(this, uid)
        remoteVideo.init(null)
        remoteVideo.setZOrderOnTop(false)
        remoteVideo.setBufferType(MediaIO.BufferType.BYTE_ARRAY)
        remoteVideo.setPixelFormat(MediaIO.PixelFormat.RGBA)
        remoteVideo.setMirror(false)
        rtcEngine?.let { engine ->
            engine.setRemoteVideoRenderer(uid, remoteVideo)
            engine.setRemoteRenderMode(
                    uid, Constants.RENDER_MODE_HIDDEN, Constants.VIDEO_MIRROR_MODE_DISABLED
            )
        }
        renderViews.put(uid, remoteVideo)
    }

    /**
     * Detaches the engine's renderer for uid before the view is dropped from the map.
     */
    private fun removeRemoteView(uid: Int) {
        rtcEngine?.apply {
            setRemoteVideoRenderer(uid, null)
            setRemoteRenderMode(
                    uid, Constants.RENDER_MODE_HIDDEN, Constants.VIDEO_MIRROR_MODE_DISABLED
            )
        }
        renderViews.remove(uid)
    }

    /**
     * Turns video on with a 320x240, 15 fps encoder and beauty options, then creates the local
     * view at once so the fragment can show it. The later CAPTURING callback builds another view
     * for the same uid, which replaces this one.
     */
    private fun setupVideo(uid: Int) {
        rtcEngine?.apply {
            enableVideo()
            setVideoEncoderConfiguration(
                    VideoEncoderConfiguration(
                            VideoEncoderConfiguration.VD_320x240,
                            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            VideoEncoderConfiguration.STANDARD_BITRATE,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
                    )
            )
            setBeautyEffectOptions(
                    true, BeautyOptions(
                    BeautyOptions.LIGHTENING_CONTRAST_NORMAL, 0.7f, 0.5f, 0.1f
            )
            )
        }
        createLocalView(uid)
        controller?.refreshVideoViews()
    }

    /**
     * The request runs on the io scheduler; joinChannel switches to the main thread for the rest.
     */
    private fun fetchJoinInfo(roomId: String): Observable<ChatSession> {
        return ApiClient.getInstance().createService(RoomApi::class.java).getAgoraConference(
                null, roomId
        ).subscribeOn(Schedulers.io())
    }

    /**
     * Reposts itself every 15 s (1000 * 15 = 15000 ms) on a main-thread Handler. Only one chain
     * is pending at a time; it stops once activity is null or the channel is left.
     */
    private fun notifyJoinSuccess() {
        updateRoomStatus(roomId)
        activity?.runOnUiThread {
            statusHandler.removeCallbacks(statusRunnable)
            statusHandler.postDelayed(statusRunnable, 1000 * 15)
        }
    }

    private fun updateRoomStatus(roomId: String?) {
        // goOnline is sent only while local video is capturing or encoding and the view model's
        // isCupid is true. The result is discarded and errors are ignored.
        if (roomType == Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING || roomType == Constants.LOCAL_VIDEO_STREAM_STATE_ENCODING) {
            val isCupid = controller?.viewModel?.isCupid
            //是否丘比特
            if (isCupid == true && !roomId.isNullOrEmpty()) {
                ApiClient.getInstance().createService(RoomApi::class.java).goOnline(
                        null, roomId
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({}, IgnoreThrowableAction())
            }
        }
    }
    //<editor-fold desc="处理控制器实例">

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        // If the owner is not a BlindDateFragment2, the cast gives null and every derived getter
        // returns null.
        controllerRef = WeakReference(lifecycleOwner as? BlindDateFragment2)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        enableLocalMedia()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The screen flag and the service stop both need the activity, so they run before the
        // reference is cleared. The channel itself is not left here.
        setKeepScreenOn(false)
        ConferenceService.stop(activity)
        controllerRef?.clear()
        controllerRef = null
    }

    //</editor-fold>


    private fun setKeepScreenOn(keepScreenOn: Boolean) {
        // Does nothing when there is no activity or window.
        activity?.window?.apply {
            if (keepScreenOn) {
                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }


    /**
     * Flips the engine's current routing and saves the new value only on success. Returns false
     * when there is no engine.
     */
    fun toggleSpeakerphone(): Boolean {
        val toggleSuccessfully = rtcEngine?.run {
            val enableSpeakerphone = !isSpeakerphoneEnabled
            val setEnableSpeakphoneSuccessfully =
                    setEnableSpeakerphone(enableSpeakerphone) == Constants.ERR_OK
            if (setEnableSpeakphoneSuccessfully) {
                PrefsStore.putBoolean(
                        CONFERENCE_ENABLE_SPEAKERPHONE_KEY, enableSpeakerphone
                )
            }
            setEnableSpeakphoneSuccessfully
        } ?: false
        return toggleSuccessfully
    }

    /**
     * localAudioMuted flips and the toast shows only when the engine accepts the change. Returns
     * false when there is no engine.
     */
    fun toggleLocalAudio(): Boolean {
        val toggleSuccessfully = rtcEngine?.run {
            val muteLocalAudioStream = !localAudioMuted
            val muteSuccessfully = muteLocalAudioStream(muteLocalAudioStream) == Constants.ERR_OK
            if (muteSuccessfully) {
                localAudioMuted = !localAudioMuted
                controller?.showShortToast(if (localAudioMuted) "静音已开启" else "静音已关闭")
            }
            muteSuccessfully
        } ?: false
        return toggleSuccessfully
    }

    /**
     * A null view empties the group. A view already in the group is left untouched. Otherwise the
     * view is removed from its old parent first, since a View may have only one parent, and the
     * group is emptied so it holds just this view.
     */
    fun attachView(group: ViewGroup?, view: View?) {
        group?.let {
            when (view) {
                null -> it.removeAllViews()
                else -> if (view.parent != it) {
                    (view.parent as? ViewGroup)?.removeView(view)
                    it.removeAllViews()
                    it.addView(view)
                }
            }
        }
    }

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
        DebugLog.debug(
                TAG, "onRemoteVideoStateChanged: uid = $uid, state = $state, reason = $reason, elapsed = $elapsed"
        )
        // Each STARTING or DECODING event builds a new view, replacing the one stored for uid. The
        // view work is moved onto the UI thread.
        if (state == Constants.REMOTE_VIDEO_STATE_STARTING || state == Constants.REMOTE_VIDEO_STATE_DECODING) {
            activity?.runOnUiThread {
                createRemoteView(uid)
                controller?.refreshVideoViews()
            }
        }
    }

    override fun onLocalVideoStateChanged(localVideoState: Int, error: Int) {
        super.onLocalVideoStateChanged(localVideoState, error)
        DebugLog.debug(
                TAG, "onLocalVideoStateChanged: localVideoState = $localVideoState, error = $error"
        )
        // The state is written on the UI thread, the same thread the statusHandler runnable reads
        // it on.
        activity?.runOnUiThread {
            roomType = localVideoState
        }
        //当本地视频开始采集
        if (localVideoState == Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING) {
            // Rebuilds the local view under localUid and replaces the one that setupVideo created.
            activity?.runOnUiThread {
                createLocalView(localUid)
                controller?.refreshVideoViews()
            }
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        super.onUserOffline(uid, reason)
        DebugLog.debug(TAG, "onUserOffline: uid = $uid, reason = $reason")
        // Removes the departed user's renderer and view, then refreshes the fragment.
        activity?.runOnUiThread {
            removeRemoteView(uid)
            controller?.refreshVideoViews()
        }
    }

    override fun onAudioRouteChanged(routing: Int) {
        super.onAudioRouteChanged(routing)
        // Refreshes the bottom bar so its controls match the new audio route.
        activity?.runOnUiThread {
            controller?.bottomBarViewHelper?.updateState()
        }
    }
}
