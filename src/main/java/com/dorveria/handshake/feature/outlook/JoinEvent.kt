package com.dorveria.handshake.feature.outlook

/**
 * kind must equal the target fragment's hashId for the event to be accepted.
 */
class JoinEvent(
        val kind: Int,
        val roomId: String?,
        val userId: String?,
        val topic: String?
)
