package com.dorveria.handshake.events

// intValue事件
class IntBooleanEvent(val value: Int, val enabled: Boolean)
