package com.dorveria.handshake.friend.model.request

/**
 * userId is required and non-null; status must also be given.
 */
class StatusRequest(status: String,
                    val userId: String)
