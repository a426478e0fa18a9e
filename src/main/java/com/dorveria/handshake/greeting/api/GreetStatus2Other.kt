/*
 * Holds a greeting status between two users as one of four string constants. The status is
 * computed from two nullable booleans and later moved forward or back by setGreeted.
 */
package com.dorveria.handshake.greeting.api

data class GreetStatus2Other(
        var status: String?
) {

    constructor(greeted: Boolean?, isGreeted: Boolean?) : this(computeStatus(greeted, isGreeted))

    fun updateStatus(greeted: Boolean?, isGreeted: Boolean?) {
        status = computeStatus(greeted, isGreeted)
    }

    /**
     * A null argument leaves the status unchanged. With true, a null or NOT_GREET status becomes
     * GREETED and IS_GREETED becomes ACCEPTED. With false, ACCEPTED becomes IS_GREETED and GREETED
     * becomes NOT_GREET. Any other value stays.
     */
    fun setGreeted(isGreeting: Boolean?) {
        isGreeting ?: return
        if (isGreeting) {
            status = when (status) {
                null -> GREETED
                IS_GREETED -> ACCEPTED
                NOT_GREET -> GREETED
                else -> status
            }
        } else {
            status = when (status) {
                ACCEPTED -> IS_GREETED
                GREETED -> NOT_GREET
                else -> status
            }
        }
    }

    /**
     * Returns null rather than false when status is null.
     */
    fun isGreetedOrAccepted(): Boolean? {
        return status?.let { status == GREETED || status == ACCEPTED }
    }

    fun isAccepted(): Boolean? {
        return status?.let { status == ACCEPTED }
    }

    companion object {
        const val GREETED = "greeted"
        const val ACCEPTED = "accepted"
        const val IS_GREETED = "is_greeted"
        const val NOT_GREET = "not_greet"
        /**
         * Both flags true gives ACCEPTED, only isGreeted gives IS_GREETED, and only greeted gives
         * GREETED. Null counts as false, so (null, null) gives NOT_GREET.
         */
        private fun computeStatus(greeted: Boolean?, isGreeted: Boolean?): String? {
            return if (isGreeted == true && greeted == true) {
                ACCEPTED
            } else if (isGreeted == true) {
                IS_GREETED
            } else if (greeted == true) {
                GREETED
            } else {
                NOT_GREET
            }
        }
    }
}
