package com.dorveria.handshake.events

// 全球漫游
class GlobalRoamingEvent(val value: Int, val globalRoaming: String)
