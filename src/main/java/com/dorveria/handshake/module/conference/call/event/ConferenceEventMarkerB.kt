package com.dorveria.handshake.module.conference.call.event

/**
 * 不带字段的通话事件标记
 */
class ConferenceEventMarkerB
