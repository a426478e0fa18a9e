/*
 * Same fields as GenderPickEvent, but mutable and compared by identity.
 */
package com.dorveria.handshake.events

class MutableGenderEvent(var gender: Int?, var eventFilter: Int)
