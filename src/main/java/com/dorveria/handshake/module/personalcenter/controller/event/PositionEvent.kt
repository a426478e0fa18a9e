package com.dorveria.handshake.module.personalcenter.controller.event

/**
 * A tap on the personal center menu row of this item type.
 */
class PositionEvent(val position: Int)
