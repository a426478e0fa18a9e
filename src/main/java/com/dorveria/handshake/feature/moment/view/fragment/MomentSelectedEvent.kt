package com.dorveria.handshake.feature.moment.view.fragment

/**
 * Receivers compare pageId with their own hashId and ignore other lists' events.
 */
class MomentSelectedEvent(val pageId: Int, val momentId: String)
