package com.dorveria.handshake.module.search.core.event

/**
 * Posted when the already selected tab of a search result pager is tapped again. pageId is the
 * pager's id and tabType the type of that tab.
 */
class SearchTabReselectedEvent(val pageId: Int, val tabType: String)
