/*
 * Pairs a status string with a user id in a single request.
 */
package com.dorveria.handshake.friend.model.request

class StatusRequest(val status: String,
                    val userId: String)
