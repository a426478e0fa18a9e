/*
 * Logs each ExoPlayer event it receives as a single debug line through DebugLog, all under the tag
 * "LoggingPlayerEventListener", and never calls back into the player. An instance receives these
 * callbacks only after it is registered as a listener on a player. It holds no fields, so one
 * instance keeps no state between events. Integer codes for state, repeat mode and error type are
 * turned into their constant names, and values outside the known set produce no line.
 */
package com.dorveria.handshake.player;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.dorveria.handshake.common.DebugLog;

import java.util.Locale;

public final class PlayerEventLogger implements Player.EventListener {

    /**
     * onLoadingChanged(true)，表示开始 load 时调用
     * onLoadingChanged(false)，表示结束 load 时调用
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        // The boolean is concatenated as-is, so one load cycle shows up as "isLoading = true"
        // followed later by "isLoading = false".
        DebugLog.debug("LoggingPlayerEventListener",
                "onLoadingChanged: isLoading = " + isLoading
        );
    }

    /**
     * Formats with the device's default locale, so %f prints six decimals with that locale's
     * separator: a speed of 1.5 reads "1.500000" in an English locale and "1,500000" in a German
     * one.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        DebugLog.debug("LoggingPlayerEventListener",
                String.format(
                        Locale.getDefault(),
                        "onPlaybackParametersChanged: playbackParameters = (speed: %f, pitch: %f)",
                        playbackParameters.speed,
                        playbackParameters.pitch
                )
        );
    }

    /**
     * 有播放错误时调用，例如网络错误
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Each cause getter is called only in the branch whose type matches, because
        // ExoPlaybackException's type-specific getters refuse to return the cause for a different
        // type.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                DebugLog.debug("LoggingPlayerEventListener",
                        "onPlayerError: errorType = TYPE_SOURCE, error = " + error.getSourceException().toString()
                );
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                DebugLog.debug("LoggingPlayerEventListener",
                        "onPlayerError: errorType = TYPE_RENDERER, error = " + error.getRendererException().toString()
                );
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                DebugLog.debug("LoggingPlayerEventListener",
                        "onPlayerError: errorType = TYPE_UNEXPECTED," +
                                "error = " + error.getUnexpectedException().toString()
                );
                break;
            // Any other error type falls through here and is dropped without a log line.
            default:
                break;
        }
    }

    /**
     * 播放器状态改变时调用
     *
     * <p>playWhenReady 表示是否自动播放
     * <p>playbackState 表示播放器当前的状态，有以下几种：
     * <li>STATE_IDLE
     * <li>STATE_BUFFERING
     * <li>STATE_READY
     * <li>STATE_ENDED
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Compares against the four Player state constants in turn and logs playWhenReady with
        // each, so a paused but loaded player shows "playWhenReady = false, playbackState =
        // STATE_READY"; a value matching none of them logs nothing.
        if (playbackState == Player.STATE_IDLE) {
            DebugLog.debug("LoggingPlayerEventListener",
                    "onPlayerStateChanged: " +
                            "playWhenReady = " + playWhenReady + ", " +
                            "playbackState = STATE_IDLE"
            );
        } else if (playbackState == Player.STATE_BUFFERING) {
            DebugLog.debug("LoggingPlayerEventListener",
                    "onPlayerStateChanged: " +
                            "playWhenReady = " + playWhenReady + ", " +
                            "playbackState = STATE_BUFFERING"
            );
        } else if (playbackState == Player.STATE_READY) {
            DebugLog.debug("LoggingPlayerEventListener",
                    "onPlayerStateChanged: " +
                            "playWhenReady = " + playWhenReady + ", " +
                            "playbackState = STATE_READY"
            );
        } else if (playbackState == Player.STATE_ENDED) {
            DebugLog.debug("LoggingPlayerEventListener",
                    "onPlayerStateChanged: " +
                            "playWhenReady = " + playWhenReady + ", " +
                            "playbackState = STATE_ENDED"
            );
        }
    }

    /**
     * 播放位置发生变化时调用
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        // The reason code is ignored, so seeks and automatic moves to the next item produce the
        // same message.
        DebugLog.debug("LoggingPlayerEventListener",
                "onPositionDiscontinuity"
        );
    }

    /**
     * 循环模式发生变化时调用
     *
     * <p>循环模式有以下几种：
     * <ul>
     * <li> REPEAT_MODE_OFF 表示不循环
     * <li> REPEAT_MODE_ONE 表示循环当前媒体
     * <li> REPEAT_MODE_ALL 表示循环所有媒体
     * </ul>
     */
    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Only the three named modes are logged; any other integer is passed over silently.
        if (repeatMode == Player.REPEAT_MODE_OFF) {
            DebugLog.debug("LoggingPlayerEventListener",
                    "onRepeatModeChanged: repeatMode = REPEAT_MODE_OFF"
            );
        } else if (repeatMode == Player.REPEAT_MODE_ONE) {
            DebugLog.debug("LoggingPlayerEventListener",
                    "onRepeatModeChanged: repeatMode = REPEAT_MODE_ONE"
            );
        } else if (repeatMode == Player.REPEAT_MODE_ALL) {
            DebugLog.debug("LoggingPlayerEventListener",
                    "onRepeatModeChanged: repeatMode = REPEAT_MODE_ALL"
            );
        }
    }

    /**
     * 当 Timeline 发生变化时调用
     */
    @Override
    public void onTimelineChanged(
            Timeline timeline,
            @Nullable Object manifest,
            int reason) {
        // The manifest and reason arguments are not logged; only the two counts are read, so an
        // empty timeline logs "periodCount = 0, windowCount = 0".
        DebugLog.debug("LoggingPlayerEventListener",
                "onTimelineChanged: " +
                        "periodCount = " + timeline.getPeriodCount() + ", " +
                        "windowCount = " + timeline.getWindowCount()
        );
    }

    /**
     * Logs only the event name; the track groups and selections passed in are not inspected.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {
        DebugLog.debug("LoggingPlayerEventListener",
                "onTracksChanged"
        );
    }
}
