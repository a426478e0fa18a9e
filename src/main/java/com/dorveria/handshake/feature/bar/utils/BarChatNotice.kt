package com.dorveria.handshake.feature.bar.utils

import com.dorveria.handshake.api.model.ToUserProfile

/**
 * One row of a bar's chat notices: the chat partner of the cafe and the unread count of that
 * conversation (null when unknown).
 */
data class BarChatNotice(val cafeId: String?, val coffeeChat: ToUserProfile, var unreadCount: Int? = null)
