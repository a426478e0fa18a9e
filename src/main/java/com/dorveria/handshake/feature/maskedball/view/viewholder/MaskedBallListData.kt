package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.model4.ActionItem
import com.dorveria.handshake.model4.ChatUserBrief

/**
 * The "who signed up" row: position is the real applicant count, limit the employees count.
 */
class MaskedBallListData(
    val position: Int,
    val applyTags: List<ActionItem>?,
    val applyRelations: List<ChatUserBrief>?,
    val limit: Int?
)
