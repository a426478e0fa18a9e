/*
 * Wraps one nullable Int in a read-only holder object.
 */
package com.dorveria.handshake.feature.gift.holder

class IntegerHolder(value: Int?) {

    val value: Int?

    init {
        this.value = value
    }

}
