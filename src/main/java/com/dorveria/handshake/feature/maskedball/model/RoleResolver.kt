/*
 * Turns a user id into a role by looking it up in three optional maps, yielding a RoleUser tagged
 * captain, member or crowd.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.model4.RoomMember

object RoleResolver {
fun createRoleUser(id: String?,
                   captains: HashMap<String, CaptainItem>?,
                   members: HashMap<String, RoomMember>?,
                   crowds: HashMap<String, RadioMember>?): RoleUser? {
    // Check order sets priority, so an id in both captains and members resolves as captain; a null
    // or empty id, or one found in no map, returns null.
    return if (id.isNullOrEmpty()) null
    else when {
        captains != null && captains.containsKey(id) -> {
            RoleUser("captain", captains[id]?.captainId)
        }
        members != null && members.containsKey(id) -> {
            RoleUser("member", members[id]?.userId)
        }
        crowds != null && crowds.containsKey(id) -> {
            RoleUser("crowd", crowds[id]?.userId)
        }
        else -> null
    }
}
}
