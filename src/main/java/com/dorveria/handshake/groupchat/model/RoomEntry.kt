package com.dorveria.handshake.groupchat.model

// 两个参数都不会被保存，仅校验 roomId 非空
class RoomEntry(source: String?, roomId: String)
