package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A headset was plugged in or out.
 */
class HeadsetChangedEvent
