/*
 * Wraps a nullable Int, optId, so readers must handle null.
 */
package com.dorveria.handshake.groupchat.model

class OptionalId(val optId: Int?)
