/*
 * Paging for the topic feed: index -1 means no page has loaded yet, giving nextPage 1; resetPage
 * makes it 2; pages hold 20 items.
 */
package com.dorveria.handshake.topic.feed

internal class TopicPageState {

    private var pageIndex = -1

    val firstPage: Int
        get() = 1

    val nextPage: Int
        get() = if (pageIndex != -1) pageIndex + 1 else 1

    val pageSize: Int
        get() = 20

    var isRefreshing: Boolean = false


    fun incrementPage() {
        pageIndex++
    }

    fun resetPage() {
        pageIndex = 1
    }

    companion object
}
