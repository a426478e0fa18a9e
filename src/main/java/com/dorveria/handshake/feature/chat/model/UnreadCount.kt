/*
 * Carries an unread count as one read-only Int value.
 */
package com.dorveria.handshake.feature.chat.model

class UnreadCount(val count: Int)
