package com.dorveria.handshake.biz.search.filter.event

/**
 * Carries no data; the sort and filter dialog opens the city picker when it receives it.
 */
class SelfEditTagEvent
