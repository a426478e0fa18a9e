/*
 * Holds a recipient user id, an anonymity flag, note and nickname, a gift, its source, pricing
 * data and room and topic identifiers; the var fields can be filled in after construction.
 */
package com.dorveria.handshake.feature.gift.view.dialog

import com.dorveria.handshake.model4.UserSummary2
import com.dorveria.handshake.greeting.api.GreetStatus2Other
import com.dorveria.handshake.feature.gift.SayHelloStatus

class GiftSendRequest(
        val userId: String?,
        val anonymous: Boolean,
        var note: String?,
        var nickname: String?,
        val gift: UserSummary2?,
        var giftSource: SayHelloStatus?,
        val pricing: GreetStatus2Other?,
        var roomId: String?,
        var topicId: String?,
        var topicName: String?,
)
