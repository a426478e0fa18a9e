/*
 * Immutable holder of two Int bounds, minValue and maxValue.
 */
package com.dorveria.handshake.resource.holder

class TabRangeValue(
        val minValue: Int,
        val maxValue: Int)
