package com.dorveria.handshake.feature.bar.utils

/** Unread message count of one chat conversation. */
class UnreadCount(val unreadCount: Int?)
