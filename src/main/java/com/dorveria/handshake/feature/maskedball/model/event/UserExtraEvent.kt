package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The remark of the friend userId (chat emChatId) changed from previous to extra.
 */
class UserExtraEvent(val emChatId: String?, val userId: String, val previous: String?, val extra: String?)
