/*
 * Wraps a single integer event filter value for passing as an event.
 */
package com.dorveria.handshake.publish.event

class SquareEventFilter(val eventFilter: Int)
