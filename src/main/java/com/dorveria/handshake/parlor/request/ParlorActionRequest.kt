/*
 * Carries page id, action type, user id, optional payload and flag.
 */
package com.dorveria.handshake.parlor.request

class ParlorActionRequest(
        val pageId: Int?,
        val actionType: String,
        val userId: String,
        val payload: String? = null,
        val flag: Boolean? = null
)
