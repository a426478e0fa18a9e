/*
 * Returns the id of the first room with status "started" or "talking"; null if none matches or the
 * list is null.
 */
package com.dorveria.handshake.feature.debug.view.fragment

import com.dorveria.handshake.model3.ChatRoomDetail

import rx.functions.Func1

internal object ActiveRoomNameMapper : Func1<List<ChatRoomDetail?>?, String?> {
    override fun call(rooms: List<ChatRoomDetail?>?): String? {
        return rooms?.firstOrNull { it?.status == "started" || it?.status == "talking" }?.id
    }
}
