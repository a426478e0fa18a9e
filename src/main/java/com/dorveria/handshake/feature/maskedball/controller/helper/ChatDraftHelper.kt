package com.dorveria.handshake.feature.maskedball.controller.helper

import com.dorveria.handshake.common.json.JsonListStore
import com.dorveria.handshake.feature.maskedball.model.DraftMessage

/**
 * Draft bookkeeping for chats that are no longer shown in a chat page. Drafts live in the same
 * store ChatDetailDraftHelper uses, keyed by the chat id.
 */
object ChatDraftHelper {

    /**
     * Called once a conversation is gone: its draft is dropped so it does not come back with a new
     * chat under the same id.
     */
    fun saveDraft(chatId: String?) {
        if (chatId.isNullOrEmpty()) return
        JsonListStore<DraftMessage>("chat_detail_content_draft").removeItem(DraftMessage(chatId))
    }
}
