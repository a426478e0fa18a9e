package com.dorveria.handshake.modules.collect.model.event

/**
 * A tap on a search row's collect button for this tutor; collected is the state shown before the
 * tap.
 */
class FavoriteEvent(val tutorId: String?, val collected: Boolean)
