package com.dorveria.handshake.groupchat.model

/**
 * Posted when something shown on the page with this id changed (e.g. its time card stats).
 */
class PageEvent(val pageId: Int?)
