package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The selected topic group changed from oldGroupId to groupId.
 */
class TopicGroupSelectEvent(val oldGroupId: String?, val groupId: String?)
