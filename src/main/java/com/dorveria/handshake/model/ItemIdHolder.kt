/*
 * Wraps a single Int value so it can be passed around as an object.
 */
package com.dorveria.handshake.model

class ItemIdHolder(val value: Int)
