/*
 * Plays one voice message at a time and keeps a single animation callback in step with playback.
 * play refuses to start while a conference or call is active, showing a short toast instead. It
 * ignores an empty URL or the URL already playing, and otherwise loads the new URL, stops the old
 * callback's animation and starts the new one. Player end or error events and stop clear the URL
 * and stop the current animation.
 */
package com.dorveria.handshake.feature.chat.controller

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.dorveria.handshake.player.PlayerController
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import java.lang.ref.WeakReference

class VoiceChatPlayer : Player.EventListener {

    private val audioPlayer = PlayerController(eventListener = this, type = Player.REPEAT_MODE_OFF, tag = "audio")

    private var playingUrl: String? = null

    /**
     * Weak so the player does not keep the callback's owner alive; get() may return null at any
     * time, and then that callback is skipped.
     */
    private var callbackRef: WeakReference<AnimationCallback>? = null

    fun play(url: String?, callback: AnimationCallback?) {
        if (ConferenceHelper.instance.getCheckingConference() != null) {
            Toaster.showShort("正在语音通话，请稍后再试")
            return
        }
        if (CallConferenceHelper.instance.getCallConference() != null) {
            Toaster.showShort("你正在通话中，请先结束通话")
            return
        }
        // Example: with "a" playing, play("a", cb) does nothing; play("b", cb2) loads b, stops the
        // previous callback's animation and starts cb2's.
        if (isPlayingUrl(url).not() && url.isNullOrEmpty().not()) {
            audioPlayer.load(url!!, url)
            audioPlayer.prepare()
            audioPlayer.replay()
            playingUrl = url
            callbackRef?.get()?.onAnimationStop()
            callbackRef = WeakReference(callback)
            callbackRef?.get()?.onAnimationStart()
        }
    }

    private fun releaseCallback() {
        playingUrl = null
        callbackRef?.get()?.onAnimationStop()
        callbackRef = null
    }

    fun isPlayingUrl(url: String?): Boolean = audioPlayer.isPlaying && url.isNullOrEmpty()
            .not() && url == playingUrl

    override fun onPlayerStateChanged(playWhenReady: Boolean, playState: Int) {
        super.onPlayerStateChanged(playWhenReady, playState)
        if (playState == Player.STATE_ENDED) {
            releaseCallback()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        releaseCallback()
    }

    fun setCallback(newAnimator: VoiceChatPlayer.AnimationCallback) {
        if (newAnimator != this.callbackRef?.get()) {
            callbackRef?.get()?.onAnimationStop()
            callbackRef = WeakReference(newAnimator)
        }
    }

    fun stop() {
        audioPlayer.release()
        releaseCallback()
    }

    interface AnimationCallback {
        fun onAnimationStart()
        fun onAnimationStop()
    }

}
