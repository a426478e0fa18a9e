/*
 * Plays voice messages for a study-room fragment whose lifecycle it observes, using one
 * PlayerController that calls back into it as the player's event listener. Playback starts in two
 * ways. A MessageEvent on RxBus whose pageId matches the fragment's hashId starts a clip and can
 * also stop the current one. Incoming chat messages auto-play the first voice message of the
 * conversation named by viewModel.nickname. ProfileViewModel is shared state: title holds the
 * msgId now playing, and flag holds playback back. When a clip ends, playbackCallback chains on to
 * the next later unlistened received voice message.
 */
package com.dorveria.handshake.feature.studyroom.controller

import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVoiceMessageBody
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.player.PlayerController
import com.dorveria.handshake.room.MessageEvent
import com.dorveria.handshake.room.ProfileViewModel
import rx.functions.Action0
import rx.functions.Func1
import java.io.File
import java.lang.ref.WeakReference

class StudyRoomVoicePlayHelper : LifecycleObserver, Player.EventListener {

    /**
     * Every clip is prepared into this same player, which onDestroy releases.
     */
    private val audioPlayer: PlayerController

    private var viewModel: ProfileViewModel? = null

    /**
     * Held weakly, so getFragment returns null once the fragment is collected or after onDestroy
     * clears the reference.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null

    /**
     * Runs when playback reaches STATE_ENDED. playVoice sets it to chain on to the next clip, and
     * stopPlaybackIfCurrent clears it.
     */
    private var playbackCallback: Action0? = null
    private var messageListener: EMMessageListener? = null

    init {
        audioPlayer = PlayerController(eventListener = this, type = Player.REPEAT_MODE_OFF, tag = "audio")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // An owner that is not a BaseFragment gives an empty reference, so the view model, the
        // RxBus subscription and auto-play have no fragment to work with.
        fragmentRef = WeakReference(owner as? BaseFragment)

        // 开始播放参数设定
        val fragment = getFragment()
        viewModel = fragment?.let {
            ViewModelProvider(it).get(ProfileViewModel::class.java)
        }
        fragment?.let {
            // True pauses the player; false goes through onResume, which plays only if the
            // fragment is resumed and visible.
            viewModel?.flagLive?.observe(it, Observer { proximityScreenOff ->
                if (proximityScreenOff) {
                    onPause()
                } else {
                    onResume()
                }
            })
        }

        // 主动订阅的消息
        subscribeEvents()

        // 被动订阅的消息
        messageListener = object : LoggingMessageListener("StudyRoomVoicePlayHelper") {
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                autoPlayVoice(messages)
            }
        }
        // Registered here and removed in onDestroy; autoPlayVoice moves its own work onto the UI
        // thread.
        EMClient.getInstance().chatManager()?.addMessageListener(messageListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // 被动订阅的消息
        EMClient.getInstance().chatManager()?.removeMessageListener(messageListener)
        messageListener = null

        // 主动订阅的消息
        // 无需解绑

        // 结束播放参数设定
        audioPlayer.release()
        fragmentRef?.clear()
        fragmentRef = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        audioPlayer.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        val fragment = getFragment()
        // The flagLive observer also calls this directly, so a paused or hidden fragment must be
        // checked here to keep it from starting audio.
        val isResumed = fragment != null && fragment.isResumed
        val isVisible = fragment != null && fragment.isVisible
        if (isResumed && isVisible) {
            if (viewModel?.flag != true) {
                audioPlayer.play()
            }
        }
    }

    private fun subscribeEvents() {
        getFragment()?.let {
            it.addSubscription(
                it.bindToLifecycle(
                    RxBus.observe(MessageEvent::class.java)
                )
                    .filter(RoomMessageFilter(it))
                    .subscribe({
                        // When the event's flag is set and its message is the one playing, the tap
                        // only stops it. Otherwise the message is played with toasts shown.
                        if (!it.flag || !stopPlaybackIfCurrent(it.message)) {
                            playVoice(it.message, true)
                        }
                    }, IgnoreThrowableAction())
            )
        }
    }

    private fun getFragment(): BaseFragment? {
        return fragmentRef?.get()
    }

    // MARK: - Message Listener

    private fun autoPlayVoice(messages: List<EMMessage>?) {
        val fragment = getFragment()
        fragment?.activity?.runOnUiThread {
            val chatId = viewModel?.nickname
            if (!chatId.isNullOrEmpty()) {
                // Only the first matching voice message in the batch is used; other conversations
                // and other message types are ignored.
                val voiceMessage = messages?.firstOrNull {
                    (it?.conversationId() == chatId) && (it.type == EMMessage.Type.VOICE)
                }
                val viewModelPath = viewModel?.title
                val isResumed = getFragment()?.isResumed == true
                val isVisible = getFragment()?.isVisible == true
                val isAutoPlayEnabled = PrefsStore
                    .getBoolean("sr_auto_play_voice_enabled", true)
                // A non-null title means a clip is already playing, so auto-play does not
                // interrupt it.
                if (voiceMessage != null && viewModelPath == null && isResumed && isVisible) {
                    if (viewModel?.flag != true && isAutoPlayEnabled) {
                        playVoice(voiceMessage, false)
                    }
                }
            }
        }
    }

    private fun playVoice(voiceMessage: EMMessage, toast: Boolean) {
        // 语音会议
        if (ConferenceHelper.getCurrentConference() != null) {
            if (toast) {
                getFragment()?.showShortToast("正在语音通话，请稍后再试")
            }
            return
        }

        // 语音通话
        if (CallConferenceHelper.getCurrentCall() != null) {
            if (toast) {
                getFragment()?.showShortToast("你正在通话中，请先结束通话")
            }
            return
        }

        val voiceUrl = getVoiceUrl(voiceMessage)
        if (voiceUrl.isNullOrEmpty()) {
            return
        }
        val isPlaybackEnabled = PrefsStore.getBoolean("sr_auto_play_voice_enabled", true)
        // Chaining is set up unless the message was already listened and the auto-play preference
        // is false. For example, replaying a listened clip with the preference off plays only that
        // clip.
        playbackCallback = if (!voiceMessage.isListened || isPlaybackEnabled) {
            Action0 {
                findNextUnlistenedVoice(voiceMessage)?.let {
                    playVoice(it, false)
                }
            }
        } else {
            null
        }

        // 开始播放
        startPlayback(voiceUrl)

        // 状态校正
        voiceMessage.isListened = true
        EMClient.getInstance().chatManager()?.getConversation(voiceMessage.conversationId())
            ?.let {
                 it.updateMessage(voiceMessage)
            }
        // Publishes the playing msgId, which stopPlaybackIfCurrent and autoPlayVoice later read as
        // title.
        viewModel?.titleLive?.setValue(voiceMessage.msgId)
    }

    private fun getVoiceUrl(voiceMessage: EMMessage): String? {
        return (voiceMessage.body as? EMVoiceMessageBody)?.let {
            // Uses the downloaded local file when it exists, and falls back to the remote URL
            // otherwise.
            val file = File(it.localUrl)
            if (file.exists())
                Uri.fromFile(file).toString()
            else
                it.remoteUrl
        }
    }

    private fun findNextUnlistenedVoice(voiceMessage: EMMessage): EMMessage? {
        // A received message is compared by msgTime and a sent one by localTime; candidates are
        // always compared by their msgTime.
        val time = if (voiceMessage.direct() == EMMessage.Direct.RECEIVE) {
            voiceMessage.msgTime
        } else {
            voiceMessage.localTime()
        }
        val conversation = EMClient.getInstance()
            .chatManager()
            ?.getConversation(voiceMessage.conversationId()) ?: return null
        // Returns the first qualifying message in allMessages order, which is the nearest later
        // one only if that list is in time order.
        return conversation.allMessages?.firstOrNull {
            val isReceived = it?.direct() == EMMessage.Direct.RECEIVE
            val isVoice = it?.type == EMMessage.Type.VOICE
            val isNotListened = it?.isListened == false
            val isLater = it != null && it.msgTime > time
            isReceived && isVoice && isNotListened && isLater
        }
    }

    private fun startPlayback(voiceUrl: String) {
        audioPlayer.prepare(voiceUrl, voiceUrl)
        audioPlayer.reset()
        audioPlayer.replay()
    }

    private fun stopPlaybackIfCurrent(voiceMessage: EMMessage): Boolean {
        val viewModelPath = viewModel?.title
        // Stops only when the given message is the one recorded as playing; otherwise it returns
        // false and the caller plays it.
        if (!viewModelPath.isNullOrEmpty() && voiceMessage.msgId == viewModelPath) {
            // Cleared before stopping so nothing chains on after a manual stop.
            playbackCallback = null
            audioPlayer.stop()
            viewModel?.titleLive?.setValue(null)
            return true
        }
        return false
    }

    // MARK: - Listener

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        DebugLog.debug(
            "StudyRoomVoicePlayHelper",
            "onPlayerStateChanged: " +
                    "playWhenReady = $playWhenReady, " +
                    "playbackState = $playbackState"
        )
        // Only a finished clip clears the title and runs the chain; the next clip, if one is
        // found, sets the title again.
        if (playbackState == Player.STATE_ENDED) {
            viewModel?.titleLive?.setValue(null)
            playbackCallback?.call()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        DebugLog.debug(
            "StudyRoomVoicePlayHelper",
            "onPlayerError: error = ${error.message}"
        )
        // An error clears the title but does not chain on to another message.
        viewModel?.titleLive?.setValue(null)
    }

    // MARK: - RoomMessageFilter

    private class RoomMessageFilter(private val fragment: BaseFragment) : Func1<MessageEvent, Boolean> {

        override fun call(t: MessageEvent): Boolean {
            return matchesRoom(t)
        }

        fun matchesRoom(message: MessageEvent): Boolean {
            // Accepts only events addressed to this fragment's hashId, so taps from other pages
            // are ignored.
            return message.pageId == fragment.hashId
        }
    }
}
