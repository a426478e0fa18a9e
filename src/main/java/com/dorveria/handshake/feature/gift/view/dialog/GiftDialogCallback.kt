package com.dorveria.handshake.feature.gift.view.dialog

/**
 * Room and topic details a gift dialog sends with its PopupView event; the receiver goes out as
 * friend_id.
 */
class GiftDialogCallback(
    val topicId: String?,
    val topicName: String?,
    val roomId: String?,
    val ownerId: String?,
    trackReceiverId: String?
) {
    val friendId: String? = trackReceiverId
}
