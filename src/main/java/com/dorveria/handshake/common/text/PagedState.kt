/*
 * Tracks the last loaded page number for paged requests. Call nextPage to pick the page to
 * request, then call updatePage with the response. For example, from page 3 a non-refresh call
 * asks for page 4.
 */
package com.dorveria.handshake.common.text

import com.google.gson.annotations.SerializedName

class PagedState<T>(val pageSize: Int = 20, val pageCount: Int = 20) {
    // -1 until the first page has been loaded
    @SerializedName("page")
    private var page = -1

    fun nextPage(refresh: Boolean): Int {
        return if (refresh || page == -1) {
            1
        } else {
            page + 1
        }
    }

    /**
     * A null or empty non-refresh result leaves page unchanged, so the same page is requested next
     * time.
     */
    fun updatePage(refresh: Boolean, list: List<T>?) {
        if (refresh) {
            page = 1
        } else if (list != null && list.isNotEmpty()) {
            page = if (page == -1) {
                1
            } else {
                page + 1
            }
        }
    }

    /**
     * Gives the list size only for a non-refresh load; a refresh or a null list gives 0.
     */
    fun itemCount(refresh: Boolean, list: List<T>?): Int{
        return if (!refresh && list != null) {
            list.size
        } else {
            0
        }
    }

    companion object
}
