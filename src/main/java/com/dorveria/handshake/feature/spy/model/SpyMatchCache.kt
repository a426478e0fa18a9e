/*
 * Keeps two PopupChatMember maps keyed by emChatId. One is built from CaptainItem rooms and the
 * other from SpyUser lists, both through SpyMessageMapper, and each load call replaces its whole
 * map.
 */
package com.dorveria.handshake.feature.spy.model

import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.popup.model.PopupChatMember

class SpyMatchCache {

    private val users = HashMap<String, PopupChatMember>()
    private val rooms = HashMap<String, PopupChatMember>()
    fun loadRooms(list: List<CaptainItem>?) {
        val map = HashMap<String, PopupChatMember>()
        list?.forEach {
            val member = SpyMessageMapper.fromRoom(it)
            if (member != null) {
                map[member.emChatId] = member
            }
        }
        // Clearing only after mapping means a null or all-invalid list leaves the cache empty; if
        // two items share a chat id, the last one is kept.
        rooms.clear()
        if (map.isNotEmpty()) {
            rooms.putAll(map)
        }
    }

    fun loadUsers(list: List<SpyUser>?) {
        val map = HashMap<String, PopupChatMember>()
        list?.forEach {
            val member = SpyMessageMapper.fromUser(it)
            if (member != null) {
                map[member.emChatId] = member
            }
        }
        users.clear()
        if (map.isNotEmpty()) {
            users.putAll(map)
        }
    }

    fun hasUsers(): Boolean = users.isNotEmpty()

    fun findByHxId(hxId: String): PopupChatMember? {
        // When both maps hold the same id, the room entry is returned.
        return rooms[hxId] ?: users[hxId]
    }
}
