package com.dorveria.handshake.module.order.model.helper

/**
 * Draft of the order form, kept across restarts through Gson: the chosen picture paths, and
 * whether the order is being sent or has been sent.
 */
class DataHelper {
    val pictures: MutableList<String>? = ArrayList()

    var isPublishing: Boolean = false

    var isSubmitted: Boolean = false

    /**
     * Drops the chosen pictures once the screen is gone for good.
     */
    fun release() {
        pictures?.clear()
    }
}
