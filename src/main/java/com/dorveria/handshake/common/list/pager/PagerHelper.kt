package com.dorveria.handshake.common.list.pager

/**
 * Paging state of a list screen, kept across restarts through Gson: the page (1-based), item
 * offset and cursor to request next. A refresh starts again from the first page.
 */
class PagerHelper<T> {
    val pageSize: Int = 20

    val perPage: Int
        get() = pageSize

    val limit: Int
        get() = pageSize

    // The next page to request
    var page: Int = 1
        private set

    // Items loaded so far, the offset of the next request
    private var offset: Int = 0

    fun getPage(refresh: Boolean): Int = if (refresh) 1 else page

    fun getOffset(refresh: Boolean): Int = if (refresh) 0 else offset

    /**
     * Requests continue after the last item shown; a refresh has no cursor.
     */
    fun getCursor(refresh: Boolean, lastItemId: Int?): Int? = if (refresh) null else lastItemId

    /**
     * An empty or null page leaves the position unchanged, so the same page is requested again.
     */
    fun update(refresh: Boolean, list: List<T>?) {
        if (refresh) {
            page = 1
            offset = 0
        }
        if (!list.isNullOrEmpty()) {
            page += 1
            offset += list.size
        }
    }

    fun onPageLoaded(refresh: Boolean, list: List<T>?) = update(refresh, list)

    fun onDataLoaded(refresh: Boolean, list: List<T>?) = update(refresh, list)
}
