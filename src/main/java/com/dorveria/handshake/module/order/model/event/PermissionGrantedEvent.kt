package com.dorveria.handshake.module.order.model.event

/**
 * Posted by the picture row of the page with this fragmentId; the page asks for storage
 * permission and then opens the picture picker.
 */
class PermissionGrantedEvent(val fragmentId: Int) {
    fun getRequestId(): Int = fragmentId
}
