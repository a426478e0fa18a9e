package com.dorveria.handshake.common.rx.event

/**
 * The city picked in the city picker, tagged with the name the picker was shown for.
 */
class CitySelectedEvent(private val city: String, val tag: String?) {
    fun city(): String = city
}
