package com.dorveria.handshake.module.groupchat.data.event

/**
 * Asks the voice room page pageId to run its bottom bar's main action.
 */
class BottomBarActionEvent(private val pageId: Int) {
    fun getPageId(): Int = pageId
}
