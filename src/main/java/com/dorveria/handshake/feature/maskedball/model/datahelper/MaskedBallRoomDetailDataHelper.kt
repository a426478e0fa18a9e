/*
 * Adds a room bundle to the detail helper and derives the room's display state from status strings
 * and timestamps. isInTalkingPeriod is true while the status is "talking", during "talking_over"
 * within a day of the room's end, or on "quit" when the end time is empty or within a day.
 * shouldShowMembers also requires an application and at least one other member.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.model4.RoomDetail
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.feature.common.model.helper.UserSession

class MaskedBallRoomDetailDataHelper : MaskedBallDetailDataHelper() {

    @SerializedName("room_detail")
    var roomDetail: RoomBundle? = null
    @SerializedName("is_fold")
    var isFolded = true
    private val isNoApplication: Boolean
        get() = getApplicationCode().isNullOrEmpty()

    private val isQuitStatus: Boolean
        get() = "quit" == getApplicationStatus()

    private val isTalkingState: Boolean
        get() = "talking" == getApplicationStatus()

    private val isTalkingOver: Boolean
        get() = "talking_over" == getApplicationStatus()

    private val isWithinDay: Boolean
        get() {
            val timeNow = DateUtils.parseIsoTimeNoMillis(application?.dateNow)
            val timeEnd = DateUtils.parseIsoTimeNoMillis(getRoom()?.dateEnd)
            // Both ISO times must parse. The check compares now minus end against 86,400,000,
            // which is 24 hours in milliseconds. A time before the end gives a negative difference
            // and also counts.
            return timeNow != null && timeEnd != null && (timeNow - timeEnd) < (24 * 60 * 60 * 1000)
        }

    /**
     * True when the room is missing or its end time is null or empty.
     */
    private val isRoomNameEmpty: Boolean
        get() = getRoom()?.dateEnd.isNullOrEmpty()

    fun getRoomMembers(): List<RoomMember>? = roomDetail?.members

    val isEnded: Boolean
        get() = isTalkingOver || isQuitStatus

    fun getRoom(): RoomDetail? = roomDetail?.room

    // true if a member other than the current user is in the room
    fun hasOtherMembers(): Boolean {
        // Members with a null or empty userId are skipped. With no logged-in account, any
        // non-empty id counts as another member.
        return getRoomMembers()?.firstOrNull { member ->
            member.userId?.let {
                it.isNotEmpty() && it != UserSession.account?.uid
            } ?: false
        } != null
    }
    val shouldShowMembers: Boolean
        get() {
            return !isNoApplication
                    && isInTalkingPeriod()
                    && hasOtherMembers()
        }
    val isTalking: Boolean
        get() = "talking" == getApplicationStatus()

    fun isInTalkingPeriod() =
            isTalkingState || (isTalkingOver && isWithinDay) || (isQuitStatus && (isRoomNameEmpty || isWithinDay))
}
