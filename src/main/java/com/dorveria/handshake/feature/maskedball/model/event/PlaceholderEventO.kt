package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Carries nothing; used where an action needs a model type.
 */
class PlaceholderEventO
