package com.dorveria.handshake.groupchat.model

/**
 * Asks the page with pageId to join the room roomId of topicId (e.g. after a time card was used).
 */
class RoomStateChangeEvent(val pageId: Int?, val topicId: String?, val roomId: String?)
