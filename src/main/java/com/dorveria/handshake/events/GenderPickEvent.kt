/*
 * Event with value equality over gender and eventFilter, so instances with equal fields compare
 * equal and hash alike.
 */
package com.dorveria.handshake.events

// 补填用户信息性别Event
class GenderPickEvent(val gender: Int?, val eventFilter: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GenderPickEvent) return false
        return gender == other.gender && eventFilter == other.eventFilter
    }

    override fun hashCode(): Int {
        // A null gender hashes as 0; gender 1 with filter 2 gives 1*31+2 = 33.
        return (gender?.hashCode() ?: 0) * 31 + eventFilter
    }

    override fun toString(): String {
        return "CompleteUserInfoGenderPickEvent(gender=$gender, eventFilter=$eventFilter)"
    }

}
