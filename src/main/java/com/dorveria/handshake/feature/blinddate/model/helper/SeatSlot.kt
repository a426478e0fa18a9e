/*
 * Accepts an index argument but keeps no property from it.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

class SeatSlot(index: Int)
