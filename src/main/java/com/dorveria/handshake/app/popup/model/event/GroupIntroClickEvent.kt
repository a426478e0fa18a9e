package com.dorveria.handshake.app.popup.model.event

/**
 * A tap on a group's introduction, for the screen whose hash id is pageId.
 */
class GroupIntroClickEvent(val pageId: Int, val chatId: String?)
