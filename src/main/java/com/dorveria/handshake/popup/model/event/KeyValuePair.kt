/*
 * Event payload of one nullable key and one nullable value.
 */
package com.dorveria.handshake.popup.model.event

class KeyValuePair(
    val key: String?,
    val value: String?
)
