/*
 * Carries a single count value.
 */
package com.dorveria.handshake.gallery.request

class EventCode(val count: Int)
