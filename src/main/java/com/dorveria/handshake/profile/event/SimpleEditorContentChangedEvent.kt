package com.dorveria.handshake.profile.event

/**
 * 功能机构：Editor content changed 的事件参数
 */
data class SimpleEditorContentChangedEvent(
    var eventFilter: Int = 0,
    var id: Int = 0,             // editor's id
    var content: String? = null
)
