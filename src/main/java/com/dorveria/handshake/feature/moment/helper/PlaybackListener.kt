/*
 * Receives play/pause changes and loaded durations for a moment.
 */
package com.dorveria.handshake.feature.moment.helper

/**
 * 播放进度监听者。
 */
interface PlaybackListener {

  fun onPlayingChanged(momentId: String, playing: Boolean)

  fun onProgress(momentId: String, progress: Long)
}
