/*
 * Immutable holder of one Int value, fixed at construction.
 */
package com.dorveria.handshake.resource.holder

class TabPositionValue(val value: Int)
