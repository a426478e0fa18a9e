package com.dorveria.handshake.biz.home.data.event

/**
 * Carries no data; asks the main screen to go back to its home page.
 */
class GoHomeEvent
