package com.dorveria.handshake.modules.meet.helper.event

/**
 * The meet shown by the page whose hashId is [type] changed state.
 */
class MeetStateEvent(val type: Int)
