/*
 * Immutable holder of an Int id and a String name.
 */
package com.dorveria.handshake.resource.holder

class TabNamedValue(
        val id: Int,
        val name: String)
