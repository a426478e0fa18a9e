/*
 * Event carrying a room id and optional name; dispatch posts it as RoomParams.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

class MaskedBallRoomEvent(val roomId: String, val roomName: String?) : MaskedBallEvent()
