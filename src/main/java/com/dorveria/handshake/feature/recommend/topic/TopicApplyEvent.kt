package com.dorveria.handshake.feature.recommend.topic

import com.dorveria.handshake.model4.Topic

/**
 * Posted when the apply button of a recommended topic is tapped; instanceKey is the key of the
 * list the row belongs to, so only that list's fragment handles it.
 */
class TopicApplyEvent(val instanceKey: Int, val topic: Topic)
