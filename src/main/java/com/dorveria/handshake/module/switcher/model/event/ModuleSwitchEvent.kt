package com.dorveria.handshake.module.switcher.model.event

/**
 * Posted on the bus when a pager switches tabs: the pager's object id and the id of the tab now
 * shown. Some listeners read them as id and type.
 */
class ModuleSwitchEvent(val objectId: Int, val tabId: Int) {
    val id: Int
        get() = objectId

    val type: Int
        get() = tabId
}
