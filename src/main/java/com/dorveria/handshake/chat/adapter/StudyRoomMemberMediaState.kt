/*
 * Pairs a study-room member with their mic, camera, raised-hand and speaking flags, each false
 * unless given.
 */
package com.dorveria.handshake.chat.adapter

import com.dorveria.handshake.model2.RoomMember

private class StudyRoomMemberMediaState(
    val micOn: Boolean = false,
    val cameraOn: Boolean = false,
    val handRaised: Boolean = false,
    val speaking: Boolean = false,
    val member: RoomMember
)
