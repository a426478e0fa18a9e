/*
 * Combines four nullable results (a chat detail triple, captain items, chat messages and discount
 * items) into one six-slot bundle. As a Func4 it can act as the combiner for a four-source zip,
 * and any of the inputs may be null.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.model.Sextuple as ChatDetailBundle
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.PartyMembers
import com.dorveria.handshake.model5.DiscountItem
import rx.functions.Func4
import java.util.Date

internal object DetailsZipper
    : Func4<Triple<ChatRoomDetail, Date, PartyMembers>?, List<CaptainItem>?, List<EMMessage>?, List<DiscountItem>?,
        ChatDetailBundle<ChatRoomDetail?, Date?, PartyMembers?, List<CaptainItem>?, List<EMMessage>?, List<DiscountItem>?>> {
    // The triple is split across the first three slots, so a null triple leaves all three of them
    // null.
    override fun call(
        chatDetail: Triple<ChatRoomDetail, Date, PartyMembers>?,
        captains: List<CaptainItem>?,
        messages: List<EMMessage>?,
        discounts: List<DiscountItem>?
    )
        = ChatDetailBundle(chatDetail?.first, chatDetail?.second,
            chatDetail?.third, captains, messages, discounts)
}
