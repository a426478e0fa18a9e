/*
 * Carries a filter selection change: which filter it concerns, whether the choice is a category,
 * and the chosen id, with value equality over all three fields.
 */
package com.dorveria.handshake.app.category.event

/**
 * 活动或话题类型选择后的通知
 */
class FilterSelectStateChangedEvent(
    val eventFilter: Int, val isCategory: Boolean, val selectedId: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other is FilterSelectStateChangedEvent) {
            return if (this.eventFilter != other.eventFilter) false else {
                if (this.isCategory != other.isCategory) false else {
                    this.selectedId == other.selectedId
                }
            }
        } else {
            return false
        }
    }

    /**
     * Computes (31 * eventFilter + (isCategory ? 1 : 0)) * 31 + the selectedId hash, or 0 when
     * selectedId is null; eventFilter 2, true and null give (62 + 1) * 31 = 1953, so events equal
     * under equals also hash alike.
     */
    override fun hashCode(): Int {
        var result = this.eventFilter
        result = 31 * result + (if (this.isCategory) 1 else 0)
        val prefix = 31 * result
        result = this.selectedId?.hashCode() ?: 0
        return prefix + result
    }

    override fun toString(): String {
        return "FilterSelectStateChangedEvent(eventFilter=" + this.eventFilter + ", isCategory=" + this.isCategory + ", selectedId=" + this.selectedId + ")"
    }
}
