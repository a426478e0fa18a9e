package com.dorveria.handshake.events

// 文本事件
class TextEvent(val text: String?)
