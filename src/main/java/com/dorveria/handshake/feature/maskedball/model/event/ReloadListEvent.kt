package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The list should be built again.
 */
class ReloadListEvent
