package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Join the chat room applyChatId of topicId with the invite code conferenceCode.
 */
class ChatJoinEvent(val conferenceCode: String?, val applyChatId: String?, val topicId: String?)
