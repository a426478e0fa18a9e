/*
 * Binds one speaking member to a row: the nickname, the speaking seconds and the avatar, which the
 * image loader draws into the wave view. Load options depend on the wave view's width, so they are
 * built once after layout and reused. The wave is an animation-list background. It runs only when
 * the item is the playing one and the member is speaking at the given time; in every other case
 * the background is cleared.
 */
package com.dorveria.handshake.feature.moment.view.widget

import android.graphics.drawable.Animatable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.moment.model.SpeechMember
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class MomentVoiceViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var titleView: TextView? = findViewById<TextView>(R.id.title_view)
    private var durationView: TextView? = findViewById<TextView>(R.id.duration_view)
    private var waveView: ImageView? = findViewById<ImageView>(R.id.wave_view)

    /**
     * Stays null until the first posted block runs; later binds reuse the options.
     */
    private var loadOptions: DisplayImageOptions? = null

    fun bindData(data: SpeechMember?, isPlayId: Boolean, currentTime: Long) {
        titleView?.text = data?.nickname
        durationView?.text = if (data != null) "${data.speakingSeconds}s" else null

        val opts = loadOptions
        // Each bind that arrives before that first block runs posts its own block, with the data
        // it captured.
        if (opts == null) {
            waveView?.apply {
                // the options depend on the measured width, so wait until the view is laid out
                post {
                    // Falls back to width 0 if the view reference is null.
                    loadOptions = BitmapUtils.buildOptions(waveView?.measuredWidth ?: 0)
                    ImageLoader.getInstance().displayImage(data?.avatar, waveView, loadOptions)
                }
            }
        } else {
            ImageLoader.getInstance().displayImage(data?.avatar, waveView, opts)
        }

        // Null data always counts as not speaking, which stops the wave.
        updateWaveState(isPlayId, data != null && data.isSpeakingAt(currentTime))
    }

    private fun startWave() {
        waveView?.apply {
            // The drawable is only set when no background exists, so repeated calls keep the same
            // running drawable.
            if (background == null) {
                setBackgroundResource(R.drawable.animation_list_waves)
            }
            val background = background
            // The isRunning check keeps a second call from restarting the animation midway.
            if (background is Animatable && !background.isRunning) {
                background.start()
            }
        }
    }

    private fun stopWave() {
        waveView?.apply {
            // Dropping the drawable means the next startWave inflates a fresh one from its first
            // frame.
            background = null
        }
    }

    fun updateWaveState(isPlay: Boolean, isSpeaking: Boolean) {
        DebugLog.debug(MomentVoiceViewHolder::class.java.simpleName, "isPlaying:$isPlay isSpeaking:$isSpeaking")
        if (isPlay && isSpeaking) {
            startWave()
        } else {
            stopWave()
        }
    }
}
