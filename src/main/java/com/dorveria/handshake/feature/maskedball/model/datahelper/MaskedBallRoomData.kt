/*
 * Holds home-page state for masked-ball rooms. It extends the banner list model with topic, search
 * and guide fields mapped by Gson, and sorts the inherited dataList of RoomSessionInfo into seven
 * status lists. classifyParties rebuilds those lists from dataList. totalPartyCount, hasParties,
 * getStatusText and getSoleParty only read them, so they reflect the last classifyParties call or
 * the lists Gson restored. getStatusText turns the counts into one prompt line. clear() resets
 * topic and banner data but leaves the party lists and flags.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.dorveria.handshake.common.model.bus.ListMarker
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.model.mapper.EmptyData
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.model4.DurationLabels
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model4.LabelGroup
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.model4.TopicBrief
import com.dorveria.handshake.model5.RoomInfo
import com.dorveria.handshake.model5.TestItem
import com.dorveria.handshake.model5.TopicLabel
import com.dorveria.handshake.topic.feed.TopicFeedItem

class MaskedBallRoomData : MaskedBallHomeData<RoomSessionInfo>(), ListMarker {

    @SerializedName("selected_filter_name")
    var selectedFilterName: String? = null

    @SerializedName("have_retrieved_data")
    var haveRetrievedData: Boolean = false

    @SerializedName("listen_channel_room_list")
    var listenChannelRoomList: List<RoomInfo>? = null

    @SerializedName("app_top_search_keyword")
    var appTopSearchKeyword: String? = null

    @SerializedName("viewed_guide_out_of_app")
    var viewedGuideOutOfApp: Boolean? = null

    @SerializedName("topic_feed_list")
    var topicFeedList: MutableList<TopicFeedItem>? = null

    @SerializedName("new_test_banner")
    var newTestBanner: TestItem? = null

    @SerializedName("topic_room_with_total_count")
    private var topicRoomWithTotalCount: EmptyData<TopicBrief>? = null

    @SerializedName("is_begin_soon_list_expanded")
    var isBeginSoonListExpanded: Boolean = false

    @SerializedName("num_begin_soon")
    var numBeginSoon: Int? = null

    @SerializedName("tips_begin_soon")
    var tipsBeginSoon: String? = null

    @SerializedName("begin_soon_topic_list")
    var beginSoonTopicList: List<EventApplication>? = null
        set(value) {
            // Collapse the list once it has six items or fewer
            if ((value?.size ?: 0) <= 6 && isBeginSoonListExpanded) {
                isBeginSoonListExpanded = false
            }
            // A null value counts as size 0, so it also collapses the list. For example, when the
            // list is expanded, a new list of 4 turns the flag off, while a list of 7 leaves it
            // on. Gson writes the field directly and skips this setter.
            field = value
        }

    @SerializedName("topic_group_lite_list")
    var topicGroupLiteList: MutableList<LabelGroup>? = null
        private set

    @SerializedName("has_shown_listen_entrance_guide")
    var hasShownListenEntranceGuide: Boolean? = null

    @SerializedName("topic_filters")
    private var topicFilters: DurationLabels? = null

    @SerializedName("topic_labels")
    var topicLabels: List<TopicLabel>? = null

    /**
     * The seven status lists below are filled by classifyParties and can also be replaced by Gson
     * on deserialization; every party method reads them.
     */
    @SerializedName("talking_list")
    private val talkingList = ArrayList<RoomSessionInfo>()

    @SerializedName("un_sign_list")
    private val unSignList = ArrayList<RoomSessionInfo>()

    @SerializedName("select_avatar_list")
    private val selectAvatarList = ArrayList<RoomSessionInfo>()

    @SerializedName("waiting_confirm_list")
    private val waitingConfirmList = ArrayList<RoomSessionInfo>()

    @SerializedName("waiting_sign_list")
    private val waitingSignList = ArrayList<RoomSessionInfo>()

    @SerializedName("signed_list")
    private val signedList = ArrayList<RoomSessionInfo>()

    @SerializedName("late_list")
    private val lateList = ArrayList<RoomSessionInfo>()

    @SerializedName("enable_listen_entrance_guide")
    var enableListenEntranceGuide: Boolean = true

    @SerializedName("homepage_bar_entry_info")
    val homepageBarEntryInfo = HomepageBarEntryInfo()

    val totalPartyCount: Int
        get() {
            // Counts only rooms that classifyParties placed, not all of dataList; for example, 2
            // talking plus 1 late gives 3.
            return talkingList.size + unSignList.size + waitingConfirmList.size +
                    waitingSignList.size + signedList.size + selectAvatarList.size + lateList.size
        }

    private fun clearPartyLists() {
        talkingList.clear()
        unSignList.clear()
        selectAvatarList.clear()
        waitingConfirmList.clear()
        waitingSignList.clear()
        signedList.clear()
        lateList.clear()
    }

    private fun buildStatusSummary(): String {
        // Labels are added in a fixed order that differs from the field order: talking, late,
        // unSign, signed, waitingSign, selectAvatar, waitingConfirm. Empty lists are skipped.
        val status = ArrayList<String>()
        if (talkingList.size > 0) {
            status.add(formatPartyCount(talkingList, "正在连麦"))
        }
        if (lateList.size > 0) {
            status.add(formatPartyCount(lateList, "可抢空位"))
        }
        if (unSignList.size > 0) {
            status.add(formatPartyCount(unSignList, "需要签到"))
        }
        if (signedList.size > 0) {
            status.add(formatPartyCount(signedList, "即将连麦"))
        }
        if (waitingSignList.size > 0) {
            status.add(formatPartyCount(waitingSignList, "等待签到"))
        }
        if (selectAvatarList.size > 0) {
            status.add(formatPartyCount(selectAvatarList, "需要选头像"))
        }
        if (waitingConfirmList.size > 0) {
            status.add(formatPartyCount(waitingConfirmList, "需要确认参加"))
        }
        var statusText = ""
        // Joins the parts with a full-width comma and adds none after the last, e.g. 2 talking and
        // 1 unSign give "2局正在连麦，1局需要签到".
        status.forEachIndexed { index, s ->
            statusText += s
            if (index != status.size - 1) {
                statusText += "，"
            }
        }
        return statusText
    }

    private fun hasAnyParties(): Boolean {
        return talkingList.size > 0 || unSignList.size > 0 || selectAvatarList.size > 0 ||
                waitingConfirmList.size > 0 || waitingSignList.size > 0 || signedList.size > 0 || lateList.size > 0
    }

    private fun formatPartyCount(
        partyList: java.util.ArrayList<RoomSessionInfo>,
        status: String
    ): String {
        // buildStatusSummary only passes non-empty lists, so from there this always prefixes the
        // count to the label.
        return if (partyList.size == 0) {
            ""
        } else {
            "${partyList.size}局$status"
        }
    }

    fun hasParties(): Boolean {
        return hasAnyParties()
    }

    fun getStatusText(): String? {
        // Gson may have set the lists to null
        if (talkingList == null || unSignList == null || selectAvatarList == null || waitingConfirmList == null
            || waitingSignList == null || signedList == null || lateList == null
        ) {
            return null
        }
        // When exactly one list is non-empty, the sentence uses that list's count alone. When all
        // are empty, the result is the empty string rather than null. Otherwise every non-empty
        // list is summarised, e.g. 1 signed and 3 late give "你有3局可抢空位，1局即将连麦".
        var statusText = if (talkingList.size > 0 && unSignList.size == 0
            && selectAvatarList.size == 0 && waitingConfirmList.size == 0 && waitingSignList.size == 0
            && signedList.size == 0 && lateList.size == 0
        ) {
            "你有${talkingList.size}局正在连麦"
        } else if (talkingList.size == 0 && unSignList.size > 0 && selectAvatarList.size == 0
            && waitingConfirmList.size == 0 && waitingSignList.size == 0 && signedList.size == 0 && lateList.size == 0
        ) {
            "你有${unSignList.size}局需要签到"
        } else if (talkingList.size == 0 && unSignList.size == 0 && selectAvatarList.size > 0
            && waitingConfirmList.size == 0 && waitingSignList.size == 0 && signedList.size == 0 && lateList.size == 0
        ) {
            "你有${selectAvatarList.size}局需要选头像"
        } else if (talkingList.size == 0 && unSignList.size == 0 && selectAvatarList.size == 0
            && waitingConfirmList.size > 0 && waitingSignList.size == 0 && signedList.size == 0 && lateList.size == 0
        ) {
            "你有${waitingConfirmList.size}局需要确认参加"
        } else if (talkingList.size == 0 && unSignList.size == 0 && selectAvatarList.size == 0
            && waitingConfirmList.size == 0 && waitingSignList.size > 0 && signedList.size == 0 && lateList.size == 0
        ) {
            "你有${waitingSignList.size}局等待签到"
        } else if (talkingList.size == 0 && unSignList.size == 0 && selectAvatarList.size == 0
            && waitingConfirmList.size == 0 && waitingSignList.size == 0 && signedList.size > 0 && lateList.size == 0
        ) {
            "你有${signedList.size}局即将连麦"
        } else if (talkingList.size == 0 && unSignList.size == 0 && selectAvatarList.size == 0
            && waitingConfirmList.size == 0 && waitingSignList.size == 0 && signedList.size == 0 && lateList.size > 0
        ) {
            "你有${lateList.size}局可抢空位"
        } else if (talkingList.size == 0 && unSignList.size == 0 && selectAvatarList.size == 0
            && waitingConfirmList.size == 0 && waitingSignList.size == 0 && signedList.size == 0 && lateList.size == 0
        ) {
            ""
        } else
            "你有${buildStatusSummary()}"
        return statusText
    }

    fun getSoleParty(): RoomSessionInfo? {
        // Returns the first list in this order that holds exactly one room, even if other lists
        // also hold rooms. For example, 3 talking and 1 unSign returns the unSign room. The result
        // is null when no list has size 1.
        if (talkingList.size == 1) {
            return talkingList.single()
        }
        if (unSignList.size == 1) {
            return unSignList.single()
        }
        if (waitingConfirmList.size == 1) {
            return waitingConfirmList.single()
        }
        if (waitingSignList.size == 1) {
            return waitingSignList.single()
        }
        if (signedList.size == 1) {
            return signedList.single()
        }
        if (selectAvatarList.size == 1) {
            return selectAvatarList.single()
        }
        return if (lateList.size == 1) lateList.single() else null
    }

    fun classifyParties() {
        // Clearing first stops rooms from being added twice across calls, and a null dataList
        // leaves all lists empty.
        clearPartyLists()
        for (roomInfo in dataList ?: return) {
            // Null rooms, null statuses and statuses other than the four handled below are
            // skipped.
            val status = roomInfo?.status ?: continue
            when (status) {
                "talking" -> talkingList.add(roomInfo)
                "confirmed" -> if (roomInfo.userRandomStatus == true) {
                    // The twenty-second and quarter-hour checks run before the ten-minute check,
                    // so a room passing either goes to lateList even if the ten-minute check would
                    // also pass. A room passing none of the three goes to waitingSignList.
                    if (ChatDateFormatter.isWithinTwentySeconds(
                            roomInfo.dateStarted,
                            roomInfo.dateNow
                        ) || ChatDateFormatter.isWithinQuarterHour(
                            roomInfo.dateStarted,
                            roomInfo.dateNow
                        )
                    ) {
                        lateList.add(roomInfo)
                    } else if (ChatDateFormatter.isWithinTenMinutes(
                            roomInfo.dateStarted,
                            roomInfo.dateNow
                        )
                    ) {
                        unSignList.add(roomInfo)
                    } else {
                        waitingSignList.add(roomInfo)
                    }
                } else {
                    selectAvatarList.add(roomInfo)
                }
                "signed" -> signedList.add(roomInfo)
                "waiting_confirm" -> waitingConfirmList.add(roomInfo)
            }
        }
    }

    override fun clear() {
        // Beyond the inherited reset, only topic, search, test-banner and begin-soon data are
        // reset. selectedFilterName, the flags, topicLabels, the listen list and the party lists
        // keep their values.
        super<MaskedBallHomeData>.clear()
        appTopSearchKeyword = null
        topicFilters = null
        // topicFeedList is emptied but not nulled, unlike topicGroupLiteList below.
        topicFeedList?.clear()
        newTestBanner = null
        topicRoomWithTotalCount = null
        (beginSoonTopicList as? MutableList)?.clear()
        beginSoonTopicList = null
        topicGroupLiteList?.clear()
        topicGroupLiteList = null
    }
}
