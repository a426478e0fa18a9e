/*
 * Holds one immutable integer, eventFilter, set at construction.
 */
package com.dorveria.handshake.profile.event

class DeleteImageAction(val eventFilter: Int)
