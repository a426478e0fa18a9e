/*
 * Adds members to a chat detail and date pair captured at construction, giving the triple that
 * DetailsZipper unpacks; a null pair leaves the first two slots null.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.PartyMembers
import java.util.Date
import rx.functions.Func1

internal class ZipWithStatus(private val chatAndDate: Pair<ChatRoomDetail, Date>?)
    : Func1<PartyMembers?, Triple<ChatRoomDetail?, Date?, PartyMembers?>> {
    override fun call(members: PartyMembers?)
        = Triple(chatAndDate?.first, chatAndDate?.second, members)
}
