/*
 * Event carrying only a room id, which dispatch posts as RoomStateParams.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

class MaskedBallRoomIdEvent(val roomId: String) : MaskedBallEvent()
