package com.dorveria.handshake.feature.moment.view.fragment

/**
 * Receivers compare index with their own hashId and ignore other lists' events.
 */
class MomentSelectedEvent(val index: Int, val momentId: String)
