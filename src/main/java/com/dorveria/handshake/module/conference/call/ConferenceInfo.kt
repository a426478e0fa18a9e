/*
 * Holds one call's local state: direction, the peer's hx id, the call id and both party ids are
 * fixed at construction, while conferenceStatus and hxConferenceId stay writable for later
 * updates.
 */
package com.dorveria.handshake.module.conference.call

/**
 * 通话信息
 */
class ConferenceInfo(
        isIncoming: Boolean,
        toHXId: String,
        conferenceId: String,
        conferenceStatus: String,
        callingPartyUserId: String,
        calledPartyUserId: String) {

    /**
     * 是否为来电
     */
    val isIncoming: Boolean

    /**
     * 通话对方用户的 hx_user_id
     */
    val toHxId: String

    /**
     * 通话 id
     */
    val conferenceId: String

    /**
     * 通话状态
     */
    var conferenceStatus: String

    /**
     * 主动方 user_id
     */
    val callingPartyUserId: String

    /**
     * 被动方 user_id
     */
    val calledPartyUserId: String

    /**
     * 环信通话 id
     */
    var hxConferenceId: String? = null

    /**
     * Copies each constructor argument into its property; the parameter toHXId feeds the property
     * toHxId.
     */
    init {
        this.isIncoming = isIncoming
        this.toHxId = toHXId
        this.conferenceId = conferenceId
        this.conferenceStatus = conferenceStatus
        this.callingPartyUserId = callingPartyUserId
        this.calledPartyUserId = calledPartyUserId
    }
}
