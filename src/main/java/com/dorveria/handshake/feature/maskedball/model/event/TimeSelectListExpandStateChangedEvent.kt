/*
 * Data class with a nullable expand flag; its explicit toString matches Kotlin's generated
 * data-class format.
 */
package com.dorveria.handshake.feature.maskedball.model.event

data class TimeSelectListExpandStateChangedEvent(
    val eventFilter: Int,
    val isExpand: Boolean?
) {
    override fun toString(): String =
        "TimeSelectListExpandStateChangedEvent(eventFilter=$eventFilter, isExpand=$isExpand)"
}
