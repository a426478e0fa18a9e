package com.dorveria.handshake.biz.common.helper.event

/**
 * A chat changed; lists that show chat state reload.
 */
class ChatEvent
