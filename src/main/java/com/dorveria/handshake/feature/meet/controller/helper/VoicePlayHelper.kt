package com.dorveria.handshake.feature.meet.controller.helper

import com.dorveria.handshake.feature.chat.controller.VoiceChatPlayer
import com.dorveria.handshake.feature.meet.view.viewholder.MessageVoiceViewHolder

/**
 * Plays the voice messages of the meet detail list one at a time; the row of the clip playing
 * shows the voice animation.
 */
class VoicePlayHelper {

    private val player = VoiceChatPlayer()

    /**
     * The player holds its callback weakly, so the current one is kept here.
     */
    private var callback: VoiceChatPlayer.AnimationCallback? = null

    fun play(url: String?, holder: MessageVoiceViewHolder) {
        val animation = object : VoiceChatPlayer.AnimationCallback {
            override fun onAnimationStart() = holder.startAnimation()
            override fun onAnimationStop() = holder.stopAnimation()
        }
        callback = animation
        player.play(url, animation)
    }

    fun isPlaying(url: String?): Boolean = player.isPlayingUrl(url)
}
