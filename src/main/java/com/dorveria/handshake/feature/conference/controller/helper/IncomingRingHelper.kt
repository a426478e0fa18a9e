/*
 * Starts and stops the incoming-call alert as a process-wide singleton. Depending on the ringer
 * mode, it plays the default ringtone on loop, vibrates, or does both. The active flag turns
 * repeated start or stop calls into no-ops until the opposite call arrives.
 */
package com.dorveria.handshake.feature.conference.controller.helper

import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import com.dorveria.handshake.module.mentor.view.helper.VibratorHelper

object IncomingRingHelper {
    private var active: Boolean = false
    private var ringtone: AudioPlayerHelper? = null

    class IncomingRingCallback : PlayerCallback {

        /**
         * Plays whichever player is stored at that moment, so the ringtone starts only once its
         * asynchronous preparation finishes.
         */
        override fun onPrepared() = ringtone?.play() ?: Unit

        override fun onCompletion() {}

        override fun onError(errorCode: Int) {}
    }

    private fun isRingerNormal(context: Context): Boolean =
        getRingerMode(context) == AudioManager.RINGER_MODE_NORMAL

    private fun isRingerAudible(context: Context): Boolean =
        getRingerMode(context) != AudioManager.RINGER_MODE_SILENT

    /**
     * Falls back to 0, which equals RINGER_MODE_SILENT, so without an AudioManager neither sound
     * nor vibration starts.
     */
    private fun getRingerMode(context: Context): Int =
        (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.ringerMode ?: 0

    private fun playRingtone(context: Context) {
        // Stops any previous player before replacing it.
        ringtone?.stop()
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = AudioPlayerHelper(context, uri, IncomingRingCallback())
    }

    fun startRinging(context: Context) {
        if (!active) {
            active = true
            // Normal mode both rings and vibrates; vibrate mode fails this check and only
            // vibrates.
            if (isRingerNormal(context)) {
                playRingtone(context)
            }
            if (isRingerAudible(context)) {
                VibratorHelper.vibratePattern(context, longArrayOf(300, 800), 0)
            }
        }
    }

    fun stopRinging(context: Context?) {
        if (active) {
            active = false
            VibratorHelper.cancelVibration(context)
            ringtone?.stop()
        }
    }
}
