/*
 * Immutable topic id, name and start time, each nullable, compared by value.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

data class SensorsTopicLite (
        val topicId: String?,
        val topicName: String?,
        val startTime: String?
)
