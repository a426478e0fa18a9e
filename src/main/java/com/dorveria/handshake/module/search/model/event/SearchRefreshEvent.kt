package com.dorveria.handshake.module.search.model.event

/**
 * Carries no data; a search or collection list that receives it redraws the results it holds.
 */
class SearchRefreshEvent
