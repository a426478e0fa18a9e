/*
 * Immutable holder of two Int values, first and second.
 */
package com.dorveria.handshake.resource.holder

class TabPairValue(
        val first: Int,
        val second: Int)
