/*
 * Value-style event whose equality, hash and text form cover all three fields.
 */
package com.dorveria.handshake.publish.event

class SquareMenuActionEvent(val eventFilter: Int, val index: Int, val isCancel: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        return this === other || other is SquareMenuActionEvent && eventFilter == other.eventFilter && index == other.index && isCancel == other.isCancel
    }

    /**
     * Follows the usual 31-multiplier pattern: eventFilter 2, index 3 and isCancel true give
     * 31*2+3=65, then 31*65+1=2016.
     */
    override fun hashCode(): Int {
        var result = 31 * eventFilter + index
        result = 31 * result + if (isCancel) 1 else 0
        return result
    }

    override fun toString(): String {
        return "SquareMenuActionEvent(eventFilter=$eventFilter, index=$index, isCancel=$isCancel)"
    }


}
