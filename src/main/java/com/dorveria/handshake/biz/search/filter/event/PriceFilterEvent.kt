package com.dorveria.handshake.biz.search.filter.event

/**
 * Posted by a price row of the sort and filter dialog: the row's index in its section and whether
 * the tap checks or unchecks it.
 */
class PriceFilterEvent(private val position: Int, private val checked: Boolean) {
    fun position(): Int = position

    fun isChecked(): Boolean = checked
}
