/*
 * Immutable wrapper around a single non-null room id string.
 */
package com.dorveria.handshake.room

class RoomIdHolder(val roomId: String)
