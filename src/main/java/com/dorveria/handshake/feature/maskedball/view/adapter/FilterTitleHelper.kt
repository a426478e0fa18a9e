package com.dorveria.handshake.feature.maskedball.view.adapter

/**
 * Titles of the application lists by their status filter (the "filter_key" of
 * MyMaskedBallListFragment); an unknown or null key has no title.
 */
object FilterTitleHelper {

    const val ONGOING = "ongoing"
    const val ENDED = "ended"

    fun getTitle(filterKey: String?): String? = when (filterKey) {
        ONGOING -> "进行中"
        ENDED -> "已结束"
        else -> null
    }
}
