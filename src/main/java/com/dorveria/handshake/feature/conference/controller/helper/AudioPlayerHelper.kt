/*
 * Wraps one MediaPlayer that plays a single URI on loop and tracks the player's lifecycle in an
 * Int state, so each operation runs only from states where MediaPlayer allows it. Construction
 * does all setup in a fixed order: mark IDLE, bind listeners, set the source, set audio
 * attributes, then start asynchronous preparation. Readiness, completion and errors come back
 * through the MediaPlayer listeners, which update the state and then forward to the optional
 * PlayerCallback. Callers are expected to call play() after onPrepared and stop() to release the
 * player. After stop() the state is END, which play() and the other state guards reject.
 */
package com.dorveria.handshake.feature.conference.controller.helper

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import com.dorveria.handshake.common.DebugLog
import java.io.IOException

class AudioPlayerHelper(context: Context, uri: Uri, playerCallback: PlayerCallback?) {
    private val tag: String = AudioPlayerHelper::class.java.getName()

    private val mediaPlayer = MediaPlayer()

    /**
     * Holds one of the STATE_ constants and is null only before init runs; every guarded method
     * compares against it rather than querying the player.
     */
    private var state: Int? = null

    /**
     * Logs the state by name; a value outside the table, such as null, logs as "null".
     */
    private fun logState() {
        var stateName: String? = null
        when (state) {
            STATE_IDLE -> stateName = "IDLE"
            STATE_INITIALIZED -> stateName = "INITIALIZED"
            STATE_PREPARING -> stateName = "PREPARING"
            STATE_PREPARED -> stateName = "PREPARED"
            STATE_STARTED -> stateName = "STARTED"
            STATE_PAUSED -> stateName = "PAUSED"
            STATE_PLAYBACK_COMPLETED -> stateName = "PLAYBACK_COMPLETED"
            STATE_STOPPED -> stateName = "STOPPED"
            STATE_ERROR -> stateName = "ERROR"
            STATE_END -> stateName = "END"
        }

        DebugLog.debug(tag, "state = $stateName")
    }

    /**
     * Runs only after a successful setSource (INITIALIZED) or after a stop (STOPPED). When
     * setSource failed and left the state IDLE, preparation is skipped and onPrepared never fires.
     */
    private fun prepare() {
        try {
            if (state == STATE_INITIALIZED || state == STATE_STOPPED) {
                mediaPlayer.prepareAsync()
                setState(STATE_PREPARING)
            }
        } catch (e: IOException) {
            DebugLog.debug(tag, e.message)
        }
    }

    /**
     * Frees the player unconditionally; END is terminal, since no guard in this class accepts it.
     */
    private fun release() {
        mediaPlayer.release()
        setState(STATE_END)
    }

    /**
     * Accepts every state except ERROR and END, and tags the output as music content.
     */
    private fun configureAudio() {
        if (state == STATE_IDLE
                || state == STATE_INITIALIZED
                || state == STATE_PREPARING
                || state == STATE_PREPARED
                || state == STATE_STARTED
                || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETED
                || state == STATE_STOPPED) {
            try {
                mediaPlayer.setAudioAttributes(
                        AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
            } catch (e: IllegalArgumentException) {
                DebugLog.debug(tag, e.message)
            }
        }
    }

    /**
     * Guarded to the states in which MediaPlayer.stop is permitted. Calling stop() while still
     * PREPARING leaves the state unchanged, and only the release follows.
     */
    private fun stopPlayback() {
        if (state == STATE_PREPARED
                || state == STATE_STARTED
                || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETED
                || state == STATE_STOPPED) {
            mediaPlayer.stop()
            setState(STATE_STOPPED)
        }
    }

    fun setState(state: Int?) {
        this.state = state
        logState()
    }

    /**
     * Stops if the state allows it, then always releases, so the helper cannot be played again.
     */
    fun stop() {
        stopPlayback()
        release()
    }

    private fun bindListeners(playerCallback: PlayerCallback?) {
        // Each listener records the new state before notifying the callback, so a callback that
        // calls play() from onPrepared sees PREPARED and passes its guard.
        mediaPlayer.setOnPreparedListener { mediaPlayer ->
            setState(STATE_PREPARED)
            playerCallback?.onPrepared()
        }

        mediaPlayer.setOnCompletionListener { mediaPlayer ->
            setState(STATE_PLAYBACK_COMPLETED)
            playerCallback?.onCompletion()
        }

        mediaPlayer.setOnErrorListener { mediaPlayer, what, extra ->
            setState(STATE_ERROR)
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            playerCallback?.onError(what)
            true
        }
    }

    private fun setSource(context: Context?, uri: Uri?) {
        if (context != null && uri != null) {
            // A source can be set only once, from IDLE. Any caught exception leaves the state
            // IDLE, which makes prepare() skip.
            if (state == STATE_IDLE) {
                try {
                    mediaPlayer.setDataSource(context, uri)
                    // Looping makes the clip repeat until stop() is called.
                    mediaPlayer.isLooping = true
                    setState(STATE_INITIALIZED)
                } catch (e: IOException) {
                    DebugLog.debug(tag, e.message)
                } catch (e: IllegalArgumentException) {
                    DebugLog.debug(tag, e.message)
                } catch (e: SecurityException) {
                    DebugLog.debug(tag, e.message)
                }
            }
        }
    }

    fun play() {
        // PREPARING is not accepted, so a call to play() before onPrepared is silently ignored.
        if (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETED) {
            mediaPlayer.start()
            setState(STATE_STARTED)
        }
    }

    init {
        setState(STATE_IDLE)
        bindListeners(playerCallback)
        setSource(context, uri)
        configureAudio()
        prepare()
    }

    companion object {
        const val STATE_IDLE: Int = 0
        const val STATE_INITIALIZED: Int = 1
        const val STATE_PREPARING: Int = 2
        const val STATE_PREPARED: Int = 3
        const val STATE_STARTED: Int = 4
        const val STATE_PAUSED: Int = 5
        const val STATE_PLAYBACK_COMPLETED: Int = 6
        const val STATE_STOPPED: Int = 7
        const val STATE_ERROR: Int = 8
        const val STATE_END: Int = 9
    }
}
