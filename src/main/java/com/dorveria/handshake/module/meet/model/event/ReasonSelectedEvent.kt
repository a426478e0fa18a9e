package com.dorveria.handshake.module.meet.model.event

/**
 * The reason row at selectedIndex was tapped in the reject dialog with this key.
 */
class ReasonSelectedEvent(val hashKey: Int, val selectedIndex: Int)
