package com.dorveria.handshake.groupchat.model

// isRead 只出现在构造参数中，不会被保存
class FriendRequest(
        val pageId: Int,
        isRead: Boolean,
        val fromUserId: String,
        val toUserId: String,
        val status: Int,
        val type: Int,
        val remark: String?,
        val source: String?
)
