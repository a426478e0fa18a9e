package com.dorveria.handshake.feature.moment.view.widget

/**
 * Holds a voice clip's duration and whether it has been played.
 */
class VoiceInfo(val duration: Long, val played: Boolean)
