package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The permission dialog for the group chat chatId of topicId was closed.
 */
class NicknameIdEvent(val topicId: String?, val chatId: String?)
