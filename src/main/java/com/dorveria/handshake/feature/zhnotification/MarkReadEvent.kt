/*
 * Bus event carrying the message id and conversation marked read.
 */
package com.dorveria.handshake.feature.zhnotification

class MarkReadEvent(val msgId: String, val conversationId: String)
