package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The voice conference started or ended.
 */
class ConferenceStateEvent
