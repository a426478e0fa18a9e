/*
 * Open and parlor rooms show the admin avatar, else iconUrl; priority is inAllRoomCount, or 0 for
 * a null summary or count.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.model5.RoomSummary

fun RoomSummary.isOpen(): Boolean = topicType == "open"

fun RoomSummary.isParlor(): Boolean = topicType == "parlor"

fun RoomSummary.isOpenOrParlor(): Boolean = isParlor() || isOpen()

fun RoomSummary.displayIcon(): String? = if (isOpenOrParlor()) adminAccount?.avatar ?: iconUrl else iconUrl

fun RoomSummary?.getPriority(): Int = this?.inAllRoomCount ?: 0
