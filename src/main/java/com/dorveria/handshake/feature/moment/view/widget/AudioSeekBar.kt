/*
 * A seek bar that both shows and drives the playback of a MomentAudioPlayHelper. Each constructor
 * sets up the same state: a waveform background, no progress drawable, a 0..100 range, the seek
 * listener and a disabled bar. setMomentAudioPlayHelper registers the bar as a PlaybackListener
 * and holds the helper only through a soft reference. While playback runs, ProgressTicker copies
 * the helper's progress percent into the bar every 500 ms, and a stop ends the loop with one last
 * sync. Dragging pauses on touch and seeks on release, and detaching cancels the ticker and
 * unregisters the bar.
 */
package com.dorveria.handshake.feature.moment.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.moment.helper.MomentAudioPlayHelper
import com.dorveria.handshake.feature.moment.helper.PlaybackListener
import java.lang.ref.SoftReference

class AudioSeekBar : AppCompatSeekBar, PlaybackListener {
    /**
     * Once the helper has been collected, momentAudioPlayHelper returns null and every call made
     * through it does nothing.
     */
    private var momentAudioPlayHelperRef: SoftReference<MomentAudioPlayHelper>? = null

    private val momentAudioPlayHelper get() = momentAudioPlayHelperRef?.get()

    /**
     * Set last in each constructor; the ticker reposts this same instance, so
     * removeCallbacks(progressRunnable) stops the whole chain.
     */
    private val progressRunnable: Runnable

    /**
     * Polls progress every 500 ms by reposting itself; the loop ends when onPlayingChanged(false)
     * or detaching from the window removes it.
     */
    private class ProgressTicker(private val bar: AudioSeekBar) : Runnable {
        override fun run() {
            bar.syncProgress()
            bar.postDelayed(bar.progressRunnable, 500L)
        }
    }

    constructor(context: Context) : super(context) {
        background = WaveBarDrawable()
        // With no progress drawable, progress shows only as the thumb's position over the wave
        // background.
        progressDrawable = null
        thumb = getContext().getDrawable(R.drawable.ic_seekbar_thumb)
        // The 0..100 range matches the percent read from progressPercent and the percent passed to
        // seekToPercent.
        max = 100
        progress = 0
        val paddingH = DisplayUtils.dpToPx(5f)
        setPadding(paddingH, 0, paddingH, 0)
        bindSeekListener()
        // The bar starts disabled, and this class never enables it.
        isEnabled = false
        progressRunnable = ProgressTicker(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        background = WaveBarDrawable()
        progressDrawable = null
        thumb = getContext().getDrawable(R.drawable.ic_seekbar_thumb)
        max = 100
        progress = 0
        val paddingH = DisplayUtils.dpToPx(5f)
        setPadding(paddingH, 0, paddingH, 0)
        bindSeekListener()
        isEnabled = false
        progressRunnable = ProgressTicker(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        background = WaveBarDrawable()
        progressDrawable = null
        thumb = getContext().getDrawable(R.drawable.ic_seekbar_thumb)
        max = 100
        progress = 0
        val paddingH = DisplayUtils.dpToPx(5f)
        setPadding(paddingH, 0, paddingH, 0)
        bindSeekListener()
        isEnabled = false
        progressRunnable = ProgressTicker(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(progressRunnable)
        momentAudioPlayHelper?.removeListener(this)
    }

    fun setMomentAudioPlayHelper(momentAudioPlayHelper: MomentAudioPlayHelper) {
        // Unregisters from the previous helper first, so switching helpers leaves no stale
        // listener behind.
        this.momentAudioPlayHelper?.removeListener(this)
        momentAudioPlayHelperRef = SoftReference(momentAudioPlayHelper)
        momentAudioPlayHelper.addListener(this)
    }

    private fun bindSeekListener() {
        setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Playback pauses as soon as a drag starts; the seek happens only on release.
                pausePlayback()
            }

            @SensorsDataInstrumented
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The bar's progress, in the 0..100 range, is used directly as a seek percent.
                seekBar?.progress?.let { seekTo(it) }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
        })
    }

    private fun syncProgress() {
        // Makes no change when the helper is gone or reports null; otherwise toInt narrows the
        // value before it is assigned.
        momentAudioPlayHelper?.progressPercent?.let { progress = it.toInt() }
    }

    /**
     * momentId is ignored, so the bar reacts to a playing change for any moment on the shared
     * helper.
     */
    override fun onPlayingChanged(momentId: String, isPlaying: Boolean) {
        if (isPlaying) {
            // The first poll runs 500 ms after playback starts.
            postDelayed(progressRunnable, 500L)
        } else {
            removeCallbacks(progressRunnable)
            // One last sync so the bar rests at the exact position where playback stopped.
            syncProgress()
        }
    }

    /**
     * Progress callbacks are ignored; the bar is updated only by its own polling.
     */
    override fun onProgress(momentId: String, progress: Long) {}

    private fun pausePlayback() {
        momentAudioPlayHelper?.pause()
    }

    private fun seekTo(progress: Int) {
        momentAudioPlayHelper?.seekToPercent(progress)
    }
}
