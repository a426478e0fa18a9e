/*
 * Groups three required string ids and one optional extra string, all read-only.
 */
package com.dorveria.handshake.groupchat.model

class ChatTarget(val topicId: String, val roomId: String, val chatId: String, val extra: String?)
