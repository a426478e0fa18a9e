package com.dorveria.handshake.feature.maskedball.view.fragment

/**
 * The topic fields the topic list page reports with its tracking events.
 */
data class TopicLite(
        val id: String?,
        val name: String?,
        val type: String?
)
