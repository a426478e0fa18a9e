package com.dorveria.handshake.player

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.dorveria.handshake.common.json.ContextHolder

/**
 * The app's media player over one ExoPlayer. The player is built on the first load and dropped by
 * release, so a released controller can load again. type is the repeat mode; tag names the
 * controller's cache keys (the url when load is given none). Every player event goes to
 * eventListener and to PlayerEventLogger.
 */
class PlayerController(
    private val eventListener: Player.EventListener,
    private val type: Int,
    private val tag: String?
) {

    private var player: SimpleExoPlayer? = null

    /** Wants to play and has not ended or failed; also true while buffering. */
    val isPlaying: Boolean
        get() = player?.let {
            it.playWhenReady && it.playbackState != Player.STATE_IDLE && it.playbackState != Player.STATE_ENDED
        } ?: false

    /** In milliseconds; null without a player, C.TIME_UNSET while unknown. */
    val duration: Long?
        get() = player?.duration

    val currentPosition: Long?
        get() = player?.currentPosition

    val playbackState: Int
        get() = player?.playbackState ?: Player.STATE_IDLE

    private fun obtainPlayer(): SimpleExoPlayer = player
        ?: SimpleExoPlayer.Builder(ContextHolder.applicationContext).build().also {
            it.repeatMode = type
            it.addListener(eventListener)
            it.addListener(PlayerEventLogger())
            player = it
        }

    /** A local path or a web address; cacheKey defaults to the tag-prefixed url. */
    fun load(url: String, cacheKey: String? = null) {
        obtainPlayer().setMediaItem(
            MediaItem.Builder().setUri(url).setCustomCacheKey(cacheKey ?: "$tag:$url").build()
        )
    }

    fun prepare() {
        obtainPlayer().prepare()
    }

    fun prepare(url: String, cacheKey: String?) {
        load(url, cacheKey)
        prepare()
    }

    fun play() {
        player?.playWhenReady = true
    }

    /** Starts again from the beginning. */
    fun replay() {
        player?.let {
            it.seekTo(0)
            it.playWhenReady = true
        }
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun stop() {
        player?.stop()
    }

    /** Back to the start without playing. */
    fun reset() {
        player?.let {
            it.playWhenReady = false
            it.seekTo(0)
        }
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    /** percent of the duration, 0..100; nothing happens while the duration is unknown. */
    fun seekToPercent(percent: Int) {
        val duration = duration?.takeIf { it > 0 } ?: return
        seekTo(duration * percent / 100)
    }

    fun release() {
        player?.let {
            it.removeListener(eventListener)
            it.release()
        }
        player = null
    }
}
