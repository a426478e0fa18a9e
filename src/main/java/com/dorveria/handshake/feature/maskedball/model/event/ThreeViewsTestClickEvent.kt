package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The outlook (three views) test card of the recommendations was tapped.
 */
class ThreeViewsTestClickEvent
