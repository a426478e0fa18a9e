package com.dorveria.handshake.groupchat.model

import com.dorveria.handshake.model5.CloseFeedback

/**
 * Carries one row's list position and whether that friend is selected.
 */
class FriendSelection(val position: Int, val friend: CloseFeedback, val isSelected: Boolean)
