/*
 * Plays one audio clip from a URL without repeating and frees the player when it ends or fails.
 * The class is the event listener of its own PlayerController, so play, the state callbacks and
 * stop all act on that one controller.
 */
package com.dorveria.handshake.captain.blessing

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.dorveria.handshake.player.PlayerController

/**
 * 播放 captain 祝福语音
 */
class BlessingPlayer : Player.EventListener {

    private val audioPlayer: PlayerController = PlayerController(
        eventListener = this,
        type = Player.REPEAT_MODE_OFF,
        tag = "audio"
    )

    fun play(audioUrl: String?) {
        if (audioUrl.isNullOrEmpty()) {
            return
        }
        // Load, prepare, then replay run in this order on every call.
        audioPlayer.load(audioUrl)
        audioPlayer.prepare()
        audioPlayer.replay()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        if (playbackState == Player.STATE_ENDED) {
            stop()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        stop()
    }

    fun stop() {
        audioPlayer.release()
    }

}
