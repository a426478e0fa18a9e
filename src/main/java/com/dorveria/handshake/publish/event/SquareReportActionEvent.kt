/*
 * Value-style report event compared by filter, optional reason and cancel flag.
 */
package com.dorveria.handshake.publish.event

class SquareReportActionEvent(val eventFilter: Int, val reason: String? = null, val isCancel: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        // reason is compared with ==, so two null reasons count as equal.
        return this === other || other is SquareReportActionEvent && eventFilter == other.eventFilter && reason == other.reason && isCancel == other.isCancel
    }

    override fun hashCode(): Int {
        var result = 31 * eventFilter
        // A null reason adds 0, so eventFilter 1 with no reason and not cancelled gives 31, then
        // 961, then 29791.
        result = 31 * result + if (reason != null) reason.hashCode() else 0
        result = 31 * result + if (isCancel) 1 else 0
        return result
    }

    override fun toString(): String {
        return "SquareReportActionEvent(eventFilter=$eventFilter, reason=$reason, isCancel=$isCancel)"
    }

}
