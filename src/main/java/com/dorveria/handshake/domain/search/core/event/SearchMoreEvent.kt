package com.dorveria.handshake.domain.search.core.event

/**
 * Posted by the "more" row under a result section: the pager with this pageId switches to the tab
 * of searchType ("mentor", "topic").
 */
class SearchMoreEvent(val pageId: Int, val searchType: String)
