package com.dorveria.handshake.modules.mentor.event.favorite

/**
 * A tap on a mentor's favourite button; isFavorite is the state shown before the tap.
 */
class FavoriteEvent(val mentorId: String?, val isFavorite: Boolean)
