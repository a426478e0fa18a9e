package com.dorveria.handshake.feature.conference.controller.helper

import android.os.Handler
import android.os.Looper
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.audio.file.StoragePaths
import com.dorveria.handshake.chat.listener.LoggingGroupChangeListener
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.conference.state.ConferenceState
import com.dorveria.handshake.feature.maskedball.model.event.RoomMembersRefreshEvent
import com.dorveria.handshake.feature.maskedball.model.event.TopicChatRef
import com.dorveria.handshake.feature.moment.controller.MomentHelper
import com.dorveria.handshake.feature.moment.database.realm.conference.createConferenceRecord
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.network.api2.RoomApi
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.roomapi.service.AudienceApi
import com.dorveria.handshake.rtc.joinVoiceChannel
import com.dorveria.handshake.rtc.leaveChannelObservable
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.AsyncSubject
import java.io.File

/**
 * The voice-room engine: holds the one conference the user is talking in, joins and leaves its
 * Agora channel through the rtc wrappers, and reports channel members and speaker volumes. The
 * main activity observes it so the channel is left when the app goes away.
 */
object ConferenceHelper : IRtcEngineEventHandler(), LifecycleObserver {

    private const val TAG = "ConferenceHelper"

    private const val CONFERENCE_ENABLE_SPEAKERPHONE_KEY = "conference_enable_speakerphone"

    private const val AUDIO_SAMPLE_RATE = 32000

    val INSTANCE: ConferenceHelper
        get() = this

    val instance: ConferenceHelper
        get() = this

    val sAppId: String
        get() = when (AuthConfig.getAuthValue()) {
            "apis-fd" -> "YOUR_AGORA_APP_ID_FD"
            else -> "YOUR_AGORA_APP_ID"
        }

    private val mainHandler = Handler(Looper.getMainLooper())

    private var conference: ConferenceState? = null

    private var engine: RtcEngine? = null

    private var timer: TimeCounterHandler? = null

    private var localUid = 0

    /** True from the credential request until the channel is joined or the join failed. */
    private var joining = false

    /** The quitRoom of a leave requested while joining; the channel is left once joined. */
    private var leaveAfterJoin: Boolean? = null

    /** The leave in flight; later leave requests wait on it instead of leaving twice. */
    private var leaving: AsyncSubject<Boolean>? = null

    /** Set while a room change is in progress, so the removal from the old group is not a kick. */
    private var busy = false

    private var loading = false

    var isIncomingDialogShowing = false
        private set

    @JvmStatic
    fun getCurrentConference(): ConferenceState? = conference

    @JvmStatic
    fun currentConference(): ConferenceState? = conference

    @get:JvmName("currentConferenceProperty")
    val currentConference: ConferenceState?
        get() = conference

    fun getConference(): ConferenceState? = conference

    fun getCheckingConference(): ConferenceState? = conference

    fun getCurrentState(): ConferenceState? = conference

    fun getConferenceState(): ConferenceState? = conference

    @get:JvmName("conferenceStateProperty")
    val conferenceState: ConferenceState?
        get() = conference

    fun rtcEngine(): RtcEngine? = engine

    /** Counts the seconds since the channel was joined; null without a conference. */
    fun listenTimer(): TimeCounterHandler? = timer

    val callTimer: TimeCounterHandler?
        get() = timer

    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    fun setIsLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setIncomingDialogShowing(showing: Boolean) {
        isIncomingDialogShowing = showing
    }

    /**
     * Joins the voice channel of a room. A crowd member (listener) is let in by the room id, a
     * room member by the application id; the server hands out the channel and token for either.
     */
    fun joinConference(
        crowdMember: Boolean = false,
        tourist: Boolean = false,
        topicId: String?,
        applicationId: String?,
        roomId: String? = null,
        chatId: String?,
        audioEnabled: Boolean = false,
        pageName: String? = null
    ) {
        if (joining || conference != null || topicId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            return
        }
        val credentials = if (crowdMember) {
            if (roomId.isNullOrEmpty()) return
            Mentorflashtalkv3NetManager.getInstance().create(RoomApi::class.java)
                .getAgoraConference(null, roomId)
                .map { Credentials(it?.token, it?.channelId, it?.accountId) }
        } else {
            if (applicationId.isNullOrEmpty()) return
            RetrofitClient.getInstance().create(ApplicationApi::class.java)
                .getAgoraConference(null, applicationId)
                .map { Credentials(it?.token, it?.channelId, it?.accountId) }
        }
        joining = true
        leaveAfterJoin = null
        credentials.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { joinChannel(sAppId, it.token, it.channelId, it.uid ?: 0, !(crowdMember || audioEnabled)) }
            .doOnTerminate { joining = false }
            .subscribe({ channelId ->
                if (channelId != null) {
                    onChannelJoined(ConferenceState(crowdMember, tourist, topicId, applicationId,
                        roomId ?: channelId, chatId, audioEnabled, Constants.CHANNEL_PROFILE_COMMUNICATION,
                        SparseBooleanArray(), SparseBooleanArray(), SparseIntArray(), SparseIntArray(),
                        channelId, ArrayList(), ArrayList(), ArrayList()))
                    SensorsAnalytics.getInstance().track2("openVoiceChat",
                        hashMapOf("topic_id" to topicId, "room_id" to conference?.roomId, "type" to pageName))
                }
            }, IgnoreThrowableAction())
    }

    fun joinConference(topicId: String?, applicationId: String?, chatId: String?, pageName: String? = null) {
        joinConference(crowdMember = false, topicId = topicId, applicationId = applicationId, chatId = chatId,
            pageName = pageName)
    }

    fun startConference(topicId: String?, applicationId: String?, chatId: String?, roomId: String? = null) {
        joinConference(topicId = topicId, applicationId = applicationId, roomId = roomId, chatId = chatId)
    }

    fun startConference(topic: TopicDetail2?, applicationId: String?, chatId: String?, roomId: String?) {
        startConference(topic?.id, applicationId, chatId, roomId)
    }

    fun enterConference(topicId: String?, applicationId: String?, chatId: String) {
        joinConference(topicId = topicId, applicationId = applicationId, chatId = chatId)
    }

    /**
     * Joins the room the user was moved to after a room change; lastRoomId is the application the
     * user talks under, roomId the chat of the new room.
     */
    fun joinChatRoom(topicId: String?, lastRoomId: String?, roomId: String?) {
        joinConference(topicId = topicId, applicationId = lastRoomId, chatId = roomId)
    }

    /**
     * Joins a channel whose credentials the caller already has, e.g. a parlor its owner starts;
     * the channel is then both the room and the chat of the conference.
     */
    fun join(token: String, channelId: String, appId: String) {
        if (joining || conference != null) return
        joining = true
        leaveAfterJoin = null
        joinChannel(appId, token, channelId, 0, false)
            .doOnTerminate { joining = false }
            .subscribe({ joined ->
                if (joined != null) {
                    onChannelJoined(ConferenceState(false, false, "", null, channelId, channelId, true,
                        Constants.CHANNEL_PROFILE_COMMUNICATION, SparseBooleanArray(), SparseBooleanArray(),
                        SparseIntArray(), SparseIntArray(), channelId, ArrayList(), ArrayList(), ArrayList()))
                }
            }, IgnoreThrowableAction())
    }

    /**
     * Emits the channel id once joined, or null when the token or channel is missing or the join
     * failed (the wrappers have then left the channel and destroyed the engine).
     */
    private fun joinChannel(appId: String, token: String?, channelId: String?, uid: Int, muted: Boolean)
            : Observable<String?> {
        if (token.isNullOrEmpty() || channelId.isNullOrEmpty()) {
            return Observable.just(null)
        }
        return joinVoiceChannel(ContextHolder.getApplicationContext(), appId, token, channelId, uid, 10000L,
            this, muted)
            .map { result ->
                val joinedEngine = result.data1
                if (result.data2 == true && joinedEngine != null) {
                    engine = joinedEngine
                    localUid = uid
                    channelId
                } else {
                    null
                }
            }
    }

    private fun onChannelJoined(state: ConferenceState) {
        conference = state
        engine?.setEnableSpeakerphone(PrefsStore.getBoolean(CONFERENCE_ENABLE_SPEAKERPHONE_KEY, true))
        state.muteAudioUserList.put(localUid, !state.isAudioEnabled)
        state.joinedUserList.put(localUid, true)
        timer = TimeCounterHandler().also { it.start() }
        DebugLog.debug(TAG, "joined: topicId = ${state.topicId}, chatId = ${state.chatId}")
        recordConference(state)
        RxBus.post(TopicChatRef(state.topicId, state.chatId))
        notifyMembersChanged()
        leaveAfterJoin?.let {
            leaveAfterJoin = null
            leaveConference(it)
        }
    }

    /**
     * Records the room's audio into a file of its own and keeps the conference's record (start
     * time, ids and that file), from which the moments recorded in the room are cut.
     */
    private fun recordConference(state: ConferenceState) {
        val audioFile = try {
            StoragePaths.getExternalFilesPath("audio${File.separator}conference", state.conferenceId, "wav")
        } catch (e: IllegalStateException) {
            return
        }
        engine?.startAudioRecording(audioFile, AUDIO_SAMPLE_RATE, Constants.AUDIO_RECORDING_QUALITY_HIGH)
        createConferenceRecord(state.conferenceId, state.topicId, state.roomId, null, state.chatId, audioFile,
            AUDIO_SAMPLE_RATE, Constants.AUDIO_RECORDING_QUALITY_HIGH)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, IgnoreThrowableAction())
    }

    /**
     * Hangs up. With quitRoom a listener also gives up the seat among the room's listeners. The
     * returned observable emits true once the channel has been left (at once when there is no
     * conference); the leave runs whether or not it is subscribed.
     */
    fun leaveConference(quitRoom: Boolean = false): Observable<Boolean> {
        leaving?.let { return it }
        val state = conference ?: run {
            if (joining) leaveAfterJoin = quitRoom
            return Observable.just(true)
        }
        val result = AsyncSubject.create<Boolean>()
        leaving = result
        timer?.stop()
        timer = null
        conference = null
        val rtcEngine = engine
        engine = null
        val roomId = state.roomId
        if (quitRoom && state.isHost && !roomId.isNullOrEmpty()) {
            Mentorflashtalkv3NetManager.getInstance().create(AudienceApi::class.java)
                .leaveRoom(null, roomId)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, IgnoreThrowableAction())
        }
        RxBus.post(TopicChatRef(state.topicId, state.chatId))
        val left = if (rtcEngine != null) leaveChannelObservable(rtcEngine).map { true } else Observable.just(true)
        left.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { MomentHelper.onConferenceEnd(state.conferenceId) }
            .doOnTerminate { leaving = null }
            .subscribe(result)
        return result
    }

    fun leave(): Observable<Boolean> = leaveConference()

    fun waitForConference(): Observable<Boolean> = leaveConference()

    fun observeState(): Observable<Boolean> = leaveConference()

    fun ensureConnected(quitRoom: Boolean): Observable<Boolean> = leaveConference(quitRoom)

    fun close(hangUp: Boolean, quitRoom: Boolean) {
        if (hangUp) {
            leaveConference(quitRoom)
        }
    }

    /**
     * Re-applies the conference's role and microphone after it changed in place, e.g. a listener
     * who became a room member, and tells the pages showing it.
     */
    fun refreshCurrentConference() {
        val state = conference ?: return
        engine?.muteLocalAudioStream(!state.isAudioEnabled)
        state.muteAudioUserList.put(localUid, !state.isAudioEnabled)
        RxBus.post(TopicChatRef(state.topicId, state.chatId))
    }

    fun onRoleChanged() {
        refreshCurrentConference()
    }

    fun muteAudio() {
        val state = conference ?: return
        state.isAudioEnabled = false
        engine?.muteLocalAudioStream(true)
        state.muteAudioUserList.put(localUid, true)
    }

    fun toggleAudio() {
        val state = conference ?: return
        state.isAudioEnabled = !state.isAudioEnabled
        engine?.muteLocalAudioStream(!state.isAudioEnabled)
        state.muteAudioUserList.put(localUid, !state.isAudioEnabled)
    }

    fun toggleSpeakerphone() {
        val rtcEngine = engine ?: return
        val enabled = !rtcEngine.isSpeakerphoneEnabled
        if (rtcEngine.setEnableSpeakerphone(enabled) == Constants.ERR_OK) {
            PrefsStore.putBoolean(CONFERENCE_ENABLE_SPEAKERPHONE_KEY, enabled)
        }
    }

    /**
     * Removal from the conference's group (or its end) hangs up, except while a room change
     * moves the user out of the old group on purpose.
     */
    private val groupChangeListener = object : LoggingGroupChangeListener(TAG) {
        override fun onUserRemoved(groupId: String?, groupName: String?) {
            super.onUserRemoved(groupId, groupName)
            mainHandler.post { leaveIfRemoved(groupId) }
        }

        override fun onGroupDestroyed(groupId: String?, groupName: String?) {
            super.onGroupDestroyed(groupId, groupName)
            mainHandler.post { leaveIfRemoved(groupId) }
        }
    }

    private fun leaveIfRemoved(groupId: String?) {
        if (!busy && !loading && !groupId.isNullOrEmpty() && groupId == conference?.chatId) {
            leaveConference()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener)
        leaveConference()
    }

    // Agora reports on its own thread; the lists are read by the member views on the main thread.

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        mainHandler.post {
            conference?.joinedUserList?.put(uid, true)
            notifyMembersChanged()
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        mainHandler.post {
            conference?.apply {
                joinedUserList.delete(uid)
                remoteAudioVolumeList.delete(uid)
            }
            notifyMembersChanged()
        }
    }

    override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
        val volumes = speakers?.map { it.uid to it.volume } ?: return
        mainHandler.post {
            val state = conference ?: return@post
            for ((uid, volume) in volumes) {
                // uid 0 is the local user
                if (uid == 0) {
                    state.localAudioVolumeList.put(localUid, volume)
                } else {
                    state.joinedUserList.put(uid, true)
                    state.remoteAudioVolumeList.put(uid, volume)
                }
            }
            state.speakerCount = volumes.count { it.second > 0 }
            notifyMembersChanged()
        }
    }

    private fun notifyMembersChanged() {
        val state = conference ?: return
        RxBus.post(RoomMembersRefreshEvent(state.topicId, state.chatId))
    }

    private class Credentials(val token: String?, val channelId: String?, val uid: Int?)
}
