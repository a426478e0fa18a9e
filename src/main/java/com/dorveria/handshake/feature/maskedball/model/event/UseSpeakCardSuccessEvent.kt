package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A speak card was used to join room roomId of topicId with applicationId.
 */
class UseSpeakCardSuccessEvent(val applicationId: String?, val roomId: String?, val topicId: String?)
