package com.dorveria.handshake.modules.meet.helper.event

/**
 * The meet shown by the page whose hashId is [pageId] changed state.
 */
class MeetStateEvent(val pageId: Int)
