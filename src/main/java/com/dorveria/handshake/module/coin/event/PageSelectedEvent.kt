package com.dorveria.handshake.module.coin.event

/**
 * Posted when a page of the coin pager is selected; position is the page index.
 */
class PageSelectedEvent(val position: Int)
