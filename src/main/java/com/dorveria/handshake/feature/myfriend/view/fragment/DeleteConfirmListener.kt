/*
 * Acts on a delete-confirm result: only when it is true and the user id is non-empty, it tracks
 * the relationship deletion, then shows the conversation-deletion dialog for that user.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import com.dorveria.handshake.feature.maskedball.model.chat.RelationshipTracker
import com.dorveria.handshake.feature.menu.DeleteConversationDialog
import io.reactivex.functions.Consumer

internal class DeleteConfirmListener(private val userId: String): Consumer<Boolean> {
    override fun accept(confirm: Boolean?) {
        if (confirm == true && !userId.isNullOrEmpty()) {
            RelationshipTracker.trackDeleteRelationship(userId, null, true, true)
            DeleteConversationDialog.create(userId).show()
        }
    }
}
