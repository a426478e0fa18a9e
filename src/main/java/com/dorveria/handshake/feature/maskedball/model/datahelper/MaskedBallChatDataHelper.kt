/*
 * A plain data holder for one chat entry, marked with ListMarker: a chat session, a pairing status
 * and a news card, plus flags for refresh, reply and greeting state. Its @SerializedName keys fix
 * the JSON names Gson reads and writes, and it has no logic of its own.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.api.model.PairingStatus
import com.dorveria.handshake.model4.ChatSession
import com.dorveria.handshake.model5.NewsInfo
import com.dorveria.handshake.common.model.bus.ListMarker

class MaskedBallChatDataHelper : ListMarker {
    /**
     * Nullable, so a missing key leaves it null rather than false, unlike the non-null flags
     * below, which start as false.
     */
    @SerializedName("is_cafe_chat")
    var cafeChat: Boolean? = null

    @SerializedName("chat_detail")
    var chatDetail: ChatSession? = null

    @SerializedName("have_refreshed_message_list")
    var isRefreshed: Boolean = false

    @SerializedName("enable_reply")
    var isReplyEnabled: Boolean = false

    @SerializedName("enable_reply_count")
    var replyCount: Int = 0

    @SerializedName("coffee_chat_detail")
    var coffeeChatDetail: PairingStatus? = null


    @SerializedName("have_posted_greet")
    var isGreetPosted: Boolean = false

    @SerializedName("chat_card")
    var chatCard: NewsInfo? = null
}
