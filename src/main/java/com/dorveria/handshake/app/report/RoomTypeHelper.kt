/*
 * Turns conversation ids and chat flags into room type labels and names for reports, by looking
 * ids up in maps the caller passes in. A null id or null map gives null or false instead of
 * throwing.
 */
package com.dorveria.handshake.app.report

import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.model4.RoomMember

object RoomTypeHelper {
fun resolveRoomType(conversationId: String?,
                    simpleRooms: HashMap<String, RoomMember>?,
                    simpleCrowds: HashMap<String, RadioMember>?): String? {
    return when {
        // Crowds are checked before rooms, so an id found in both maps is labelled "crowd".
        simpleCrowds?.containsKey(conversationId) == true -> "crowd"
        simpleRooms?.containsKey(conversationId) == true -> "room"
        else -> null
    }
}

fun resolveRoomName(conversationId: String?,
                    simpleRooms: HashMap<String, RoomMember>?,
                    simpleCrowds: HashMap<String, RadioMember>?): String? {
    return when {
        // A name is the mapped member's userId, taken from rooms first and then from crowds. It is
        // null if neither map has the id.
        conversationId == null -> null
        else -> simpleRooms?.get(conversationId)?.userId
                ?: simpleCrowds?.get(conversationId)?.userId
    }
}

fun hasMember(uid: String?, captainDic: HashMap<String, CaptainItem>?): Boolean {
    if (uid == null) {
        return false
    }
    return captainDic?.get(uid) != null
}

fun getEntryName(uid: String?, memberDic: HashMap<String, MemberLite>?): String? {
    if (uid == null || memberDic == null) {
        return null
    }
    return memberDic.get(uid)?.name
}



/**
 * The coffee flag matters only when isRadio is false, and isCrowd only when isRadio is true. For
 * example, (false, true, false) gives "private_chat", (true, true, false) gives "crowd", and
 * (true, false, true) gives "room".
 */
fun roomTypeOf(isRadio: Boolean, isCrowd: Boolean, isCoffeeGroup: Boolean): String {
    return when {
        isRadio.not() && isCoffeeGroup.not() -> "private_chat"
        isRadio.not() && isCoffeeGroup -> "coffee"
        isCrowd -> "crowd"
        else -> "room"
    }
}
}
