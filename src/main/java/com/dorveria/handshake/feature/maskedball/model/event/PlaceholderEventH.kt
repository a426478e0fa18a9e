package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the home page to open the world-view test.
 */
class PlaceholderEventH
