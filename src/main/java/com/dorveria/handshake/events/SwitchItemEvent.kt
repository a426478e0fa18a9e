/*
 * Event carrying an int value, an enabled flag and a type string.
 */
package com.dorveria.handshake.events

class SwitchItemEvent(
        val value: Int,
        val enabled: Boolean,
        val switchItemType: String
)
