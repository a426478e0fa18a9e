/*
 * Pairs a call status string with a ConferenceCall that may be null; both are fixed once the init
 * block runs.
 */
package com.dorveria.handshake.module.conference.call.event

import com.dorveria.handshake.module.conference.call.ConferenceCall

/**
 * 通话状态事件
 */
class ConferenceStatusEvent(
        conferenceStatus: String,
        conferenceInfo: ConferenceCall?) {

    val conferenceStatus: String
    val conferenceCall: ConferenceCall?

    init {
        this.conferenceStatus = conferenceStatus
        this.conferenceCall = conferenceInfo
    }
}
