package com.dorveria.handshake.events

// 空
class EmptyPayload
