package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The remark of the friend userId (chat emChatId) changed from previous to remark.
 */
class RemarkUpdatedEvent(val emChatId: String?, val userId: String, val previous: String?, val remark: String?)
