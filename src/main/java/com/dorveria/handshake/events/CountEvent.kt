/*
 * Immutable event carrying a single integer count.
 */
package com.dorveria.handshake.events

class CountEvent(val count: Int)
