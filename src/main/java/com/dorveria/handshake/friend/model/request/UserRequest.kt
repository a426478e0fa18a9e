/*
 * Wraps a single user id string, the same shape as UserIdRequest.
 */
package com.dorveria.handshake.friend.model.request

class UserRequest(val userId: String)
