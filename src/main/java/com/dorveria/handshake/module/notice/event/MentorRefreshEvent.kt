package com.dorveria.handshake.module.notice.event

/**
 * Posted when the message centre list closes, so screens showing notice state reload it.
 */
class MentorRefreshEvent
