/*
 * Holds the visitor home page sections, filled either by Gson from the named JSON fields or by
 * populate from a VisitorDetail. The helper methods read those lists. They turn blind date rooms
 * into visitor entries, find the largest allowed-room count, look up a public room by id, test
 * calendar days and report whether any section has content.
 */
package com.dorveria.handshake.feature.visitor.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.visitor.VisitorDetail
import com.dorveria.handshake.model3.ChatRoomDetail
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model4.PartyDetail
import com.dorveria.handshake.model4.RoomDetail2
import com.dorveria.handshake.model4.TopicDetail
import com.dorveria.handshake.model4.TopicInfo
import com.dorveria.handshake.model5.RoomInfo

class VisitorRoomData {

    @SerializedName(value = "listening_topic")
    var listeningTopic: RoomDetail2? = null

    @SerializedName(value = "later_topic")
    var laterTopic: List<TopicDetail>? = null

    @SerializedName(value = "public_room_list")
    var publicRoomList: List<PartyDetail>? = null

    @SerializedName(value = "room_list")
    var roomList: List<TopicInfo>? = null

    @SerializedName(value = "chat_list")
    var chatList: List<EventApplication>? = null

    @SerializedName(value = "blind_date_room_list")
    var blindDateRoomList: List<ChatRoomDetail>? = null

    @SerializedName(value = "parlor_list")
    var parlorList: List<RoomInfo>? = null

    /**
     * Keyed by day id. Only key presence is checked below, and the Long values are not read here.
     */
    @SerializedName(value = "topic_calendar_event")
    var topicCalendarEvent: HashMap<String, Long> = HashMap()

    // 该日期是否有话题日历活动
    fun hasTopicCalendarEvent(dayId: String?): Boolean {
        // A null or empty dayId gives false.
        return !dayId.isNullOrEmpty() && topicCalendarEvent.isNotEmpty() && topicCalendarEvent.keys.contains(dayId)
    }

    /**
     * Null when the blind date list is null, and an empty list gives an empty result.
     */
    fun getBlindDateVisitors(): List<VisitorInfo>? {
        val datas = blindDateRoomList
        return datas?.let { convertBlindDates(it) }
    }

    /**
     * Returns 0 when roomList is null or empty or no entry has allowedRooms; sizes 2, null and 5
     * give 5.
     */
    fun getMaxRoomSize(): Int {
        var maxSize = 0
        roomList?.forEach {
            val size = it.allowedRooms?.size
            if (size != null && size > maxSize) {
                maxSize = size
            }
        }
        return maxSize
    }

    /**
     * Takes the first match only, and gives null if the list is null or no id matches.
     */
    fun findPublicRoom(topicId: String) = publicRoomList?.firstOrNull { it.id == topicId }

    /**
     * Overwrites every list section from detail fields with different names, and a null detail
     * sets them all to null. topicCalendarEvent is left unchanged.
     */
    fun populate(visitorDetail: VisitorDetail?) {
        listeningTopic = visitorDetail?.room
        laterTopic = visitorDetail?.gifts
        publicRoomList = visitorDetail?.members
        roomList = visitorDetail?.seats
        chatList = visitorDetail?.cards
        blindDateRoomList = visitorDetail?.tags
        parlorList = visitorDetail?.tasks
    }

    /**
     * chatList and blindDateRoomList are not checked, so data holding only those still counts as
     * having no content.
     */
    fun hasAnyContent(): Boolean =
        !(listeningTopic == null
                && publicRoomList.isNullOrEmpty()
                && roomList.isNullOrEmpty()
                && laterTopic.isNullOrEmpty()
                && parlorList.isNullOrEmpty()
                )
}
