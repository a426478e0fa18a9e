/*
 * Shows a voice message whose bubble width grows with its duration, and plays it through
 * VoicePlayHelper on tap, passing this holder along with the URL. At bind time, the icon's frame
 * animation runs only if the helper reports this URL as playing.
 */
package com.dorveria.handshake.feature.meet.view.viewholder

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.p.b.Question as AnonymityTarget
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.meet.controller.helper.VoicePlayHelper

open class MessageVoiceViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val container = itemView.findViewById<ConstraintLayout>(R.id.layout_container)
    private val voiceIcon = itemView.findViewById<ImageView>(R.id.imageView_voiceIcon)
    private val durationView = itemView.findViewById<TextView>(R.id.textView_duration)
    /**
     * Null when the icon is missing or its background is not an AnimationDrawable, which makes
     * both animation methods no-ops.
     */
    private val voiceAnimation: AnimationDrawable? =
        voiceIcon?.background as? AnimationDrawable


    fun startAnimation() {
        voiceAnimation?.start()
    }

    fun stopAnimation() {
        voiceAnimation?.let {
            it.stop()
            // Selecting frame 0 leaves the icon at its first frame; the check skips this for an
            // animation with no frames.
            if (it.numberOfFrames > 0) {
                it.selectDrawable(0)
            }
        }
    }

    fun bind(item: AnonymityTarget?, helper: VoicePlayHelper?) {
        // Returns before touching any view if the item or its voice is null.
        val voice = item?.getVoice() ?: return
        val duration = voice.getDuration() ?: 0
        container?.let {
            val layoutParams = it.layoutParams
            val constraintLayoutParams = layoutParams as? ConstraintLayout.LayoutParams
            constraintLayoutParams?.let {
                val width = if (duration > 60) 60 else duration
                // Duration is clamped to 60 and mapped linearly. 0 gives 0.3, 30 gives
                // 30/60×0.4+0.3 = 0.5, and 90 clamps to 60, giving 0.7.
                it.matchConstraintPercentWidth = width / 60f * 0.4f + 0.3f        // 0.3 ~ 0.7
            }
            // Reassigning the params makes the view pick up the new percent width.
            it.layoutParams = layoutParams
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(interval: Int, v: View?) {
                    helper?.play(voice.getUrl(), this@MessageVoiceViewHolder)
                }
            })
        }
        if (helper?.isPlaying(voice.getUrl()) == true) {
            startAnimation()
        } else {
            stopAnimation()
        }
        durationView?.text = "${duration}”"
    }

}
