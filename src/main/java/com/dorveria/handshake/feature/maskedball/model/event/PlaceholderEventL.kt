package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the home page to close its guide popup.
 */
class PlaceholderEventL
