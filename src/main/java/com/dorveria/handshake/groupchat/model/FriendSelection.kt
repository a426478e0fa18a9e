package com.dorveria.handshake.groupchat.model

import com.dorveria.handshake.model5.CloseFeedback

/**
 * Carries the list page's pageId and whether that friend is selected.
 */
class FriendSelection(val pageId: Int, val friend: CloseFeedback, val isSelected: Boolean)
