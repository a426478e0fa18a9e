/*
 * Carries user-facing text that FragmentChatClient shows directly as a toast.
 */
package com.dorveria.handshake.common.chat

class ZhSendMessageException(message: String?) : Exception(message)
