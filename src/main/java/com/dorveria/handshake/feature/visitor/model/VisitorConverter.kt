/*
 * Flattens chat room details into visitor entries, one per special guest, and each entry copies
 * its room's id, name and admin fields.
 */
package com.dorveria.handshake.feature.visitor.model

import com.dorveria.handshake.model3.ChatRoomDetail

fun convertBlindDates(datas: List<ChatRoomDetail>): List<VisitorInfo> = collectVisitors(datas)

private fun collectVisitors(datas: List<ChatRoomDetail>): List<VisitorInfo> {
    val results = mutableListOf<VisitorInfo>()

    datas.forEach { detail ->
        val visitors = detail.toVisitors()
        // Rooms with a null or empty guest list add nothing. Output order follows the rooms, then
        // the guests within each room.
        if (!visitors.isNullOrEmpty()) {
            results.addAll(visitors)
        }
    }

    return results
}

private fun ChatRoomDetail.toVisitors(): List<VisitorInfo> {
    val visitors = mutableListOf<VisitorInfo>()

    specialGuestsInfo?.forEach {
        val roomId = id
        val roomName = name
        val adminId = adminId
        val adminInfo = adminInfo

        val visitor = VisitorInfo(adminId, adminInfo, roomId, roomName, it)
        visitors.add(visitor)
    }

    return visitors
}
