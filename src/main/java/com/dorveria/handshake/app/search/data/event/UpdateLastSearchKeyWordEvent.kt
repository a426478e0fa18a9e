package com.dorveria.handshake.app.search.data.event

/**
 * Posted after the last search keyword was stored; the search page reloads its recommendations.
 */
class UpdateLastSearchKeyWordEvent
