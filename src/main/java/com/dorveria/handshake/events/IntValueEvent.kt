package com.dorveria.handshake.events

// intValue事件
class IntValueEvent(val value: Int)
