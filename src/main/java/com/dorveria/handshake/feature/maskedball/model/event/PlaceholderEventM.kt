package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The home page title placeholder was tapped.
 */
class PlaceholderEventM
