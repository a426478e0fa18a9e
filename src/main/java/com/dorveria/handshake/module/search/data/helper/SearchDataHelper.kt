package com.dorveria.handshake.module.search.data.helper

import com.dorveria.handshake.module.search.model.event.SearchRefreshEvent

/**
 * Decides whether a search result list redraws on a SearchRefreshEvent: only when it holds rows,
 * results or recommendations, that the event could concern.
 */
object SearchDataHelper {
    @JvmStatic
    fun shouldRefresh(dataList: List<*>?, recommendations: List<*>?, event: SearchRefreshEvent?): Boolean =
        event != null && (!dataList.isNullOrEmpty() || !recommendations.isNullOrEmpty())

    @JvmStatic
    fun needsRefresh(dataList: List<*>?, recommendations: List<*>?, event: SearchRefreshEvent?): Boolean =
        shouldRefresh(dataList, recommendations, event)
}
