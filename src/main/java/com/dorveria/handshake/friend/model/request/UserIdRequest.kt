/*
 * Wraps a single user id string as a request object.
 */
package com.dorveria.handshake.friend.model.request

class UserIdRequest(val userId: String)
