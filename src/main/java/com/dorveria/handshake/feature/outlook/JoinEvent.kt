package com.dorveria.handshake.feature.outlook

/**
 * pageId must equal the target fragment's hashId for the event to be accepted.
 */
class JoinEvent(
        val pageId: Int,
        val topicId: String?,
        val roomId: String?,
        val cardCode: String?
)
