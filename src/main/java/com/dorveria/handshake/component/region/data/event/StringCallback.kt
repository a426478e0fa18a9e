package com.dorveria.handshake.component.region.data.event

/**
 * The location picked in the location chooser.
 */
class StringCallback(val country: String?, val province: String?, val city: String?)
