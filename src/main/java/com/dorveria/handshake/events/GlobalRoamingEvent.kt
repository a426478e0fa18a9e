package com.dorveria.handshake.events

// 全球漫游
class GlobalRoamingEvent(val pageId: Int, val globalRoaming: String)
