/*
 * Gson-mapped call payload with call id, both party user ids and duration; sendConferenceMessage
 * and sendConferenceRequest serialize it as message text, and ConferenceStatusEvent carries it.
 */
package com.dorveria.handshake.module.conference.call

import com.google.gson.annotations.SerializedName

/**
 * 通话信息
 */
class ConferenceCall {

    @SerializedName("conference_id")
    var conferenceId: String? = null

    /**
     * 主动方
     */
    @SerializedName("calling_party_user_id")
    var callingPartyUserId: String? = null

    /**
     * 被动方
     */
    @SerializedName("called_party_user_id")
    var calledPartyUserId: String? = null

    @SerializedName("conference_duration")
    var conferenceDuration: Long? = null

    /**
     * 判断通话 id、主动方及被动方 user_id 是否均不为空
     */
    fun hasAllPartyIds(): Boolean {
        // True only when all three ids are non-null and non-empty; conferenceDuration is not
        // checked.
        return !conferenceId.isNullOrEmpty()
                && !callingPartyUserId.isNullOrEmpty()
                && !calledPartyUserId.isNullOrEmpty()
    }
}
