package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The grouping finished.
 */
class PlaceholderEventI
