package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A list finished loading.
 */
class ListRefreshedEvent
