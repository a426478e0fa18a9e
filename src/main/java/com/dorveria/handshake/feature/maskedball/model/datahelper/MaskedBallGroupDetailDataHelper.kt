/*
 * Extends the detail helper for a topic group whose topics are grouped into date tabs. Here the
 * selected topic is the defaultId of the schedule at tabPosition, not topicDetail's id, and
 * getTopicId, getSecondTopicName and the time slots all read that selection. setTopicList rebuilds
 * dateList from the remote groups. If an invitation topic code exists, it records whether the list
 * contains that code and, on the first match, moves the tab and selection there.
 * buildInvitationTip uses that match state and the fragment's strings to build an HTML tip.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.TopicGroup
import com.dorveria.handshake.model5.FlashTalkStatus
import com.dorveria.handshake.model5.InvitationStatus
import com.dorveria.handshake.feature.maskedball.model.MaskedBallSchedule
import com.dorveria.handshake.feature.maskedball.model.TopicTimeSlot

class MaskedBallGroupDetailDataHelper : MaskedBallDetailDataHelper() {

    @SerializedName("is_retrieve_data_successful")
    var retrieveSuccess: Boolean? = null         // whether the detail page data was retrieved successfully
    @SerializedName("topic_group_name")
    var groupName: String? = null
    @SerializedName("topic_date_list")
    var dateList: List<MaskedBallSchedule>? = null
        private set
    /**
     * A read-only view for callers, because dateList can only be replaced inside this class.
     */
    val topicDateList: List<MaskedBallSchedule>? get() = dateList
    @SerializedName("tab_position")
    var tabPosition: Int = 0
        private set
    @SerializedName("is_tab_changed")
    private var tabChanged: Boolean = false
    @SerializedName("topic_code_new")
    var topicCodeNew: FlashTalkStatus? = null
    @SerializedName("invitation_info")
    var invitationInfo: InvitationStatus? = null
    @SerializedName("invitation_matched_topic")
    var invitationMatchedTopic: Boolean? = null
        private set
    /**
     * Both null and true allow the tab to move. After the first move it becomes false, so later
     * setTopicList calls keep the user's choice.
     */
    @SerializedName("check_invited_topic_needed")
    private var checkInvitedTopicNeeded: Boolean? = null // check if needed to find the invited topic inside current topic list

    override fun isGroup(): Boolean = true

    private fun getTopicCode(): String? {
        return topicCodeNew?.topicCode
    }

    /**
     * Finds the selected topic inside the current tab and returns its name. Returns null when the
     * tab index is out of range or no topic matches.
     */
    override fun getSecondTopicName(): String? { // grab second topicName from group detail: dateList
        val list = dateList ?: return null
        val group = list.getOrNull(tabPosition) ?: return null
        val topicList = group.topics ?: return null
        val filter = topicList.firstOrNull { getTopicId() == it.topicId }
        return filter?.name
    }

    override fun getTopicTitle(): String? = if (isMatchedInvitedTopic()) topicCodeNew?.topicTitle else null

    // The invitation matched and the selected topic is the invited one
    private fun isMatchedInvitedTopic(): Boolean = invitationMatchedTopic == true && getTopicId() == getTopicCode()

    /**
     * The invited topic is in the list, but the user has selected a different one.
     */
    fun isMatchedOtherTopic(): Boolean = invitationMatchedTopic == true && getTopicId() != getTopicCode()

    fun getInvitedTopicName(): String? = if (isMatchedInvitedTopic()) topicCodeNew?.topicName else null

    fun getCurrentTimeSlots(): ArrayList<TopicTimeSlot> = getTimeSlotsAt(tabPosition)

    /**
     * Builds one slot per topic in the tab at position. A slot is flagged as selected when its id
     * equals the current tab's defaultId, even when position is a different tab. An empty list or
     * an out-of-range position gives an empty list.
     */
    fun getTimeSlotsAt(position: Int): ArrayList<TopicTimeSlot> {
        val timeList: ArrayList<TopicTimeSlot> = arrayListOf()
        val list = dateList
        if (list == null || list.isEmpty()) return timeList
        val group = list.getOrNull(position) ?: return timeList
        group.topics?.forEach { topic ->
            val slot = TopicTimeSlot(
                    topic,
                    topic.topicId == getTopicId(),
                    position
            )
            timeList.add(slot)
        }

        return timeList
    }

    /**
     * Looks up the current tab's defaultId. If it sits past index 5, the seventh topic or later,
     * the tab is expanded so the selection is visible. The return inside forEachIndexed stops at
     * the first match.
     */
    private fun markSelectedTimeSlot() {
        val list = dateList ?: return
        val group = list.getOrNull(tabPosition) ?: return
        val topicList = group.topics ?: return
        topicList.forEachIndexed { index, topic ->
            val selected = (topic.topicId == group.defaultId)
            if (selected) {
                if (index > 5) { group.isExpand = true }
                return
            }
        }
    }

    /**
     * Makes one schedule per remote group; null entries become schedules with null fields. The
     * first topic is the default selection. isExpand is false for 7 or more topics and null for
     * fewer, so 3 topics give null and 7 give false.
     */
    private fun buildTopicDates(remoteTopics: List<TopicGroup?>?): ArrayList<MaskedBallSchedule>  {
        var topicDates: ArrayList<MaskedBallSchedule> = arrayListOf()
        if (remoteTopics != null) {
            remoteTopics.forEach { remoteSlot ->
                val slot =  MaskedBallSchedule().apply {
                    setCrowdType(remoteSlot?.crowdType)
                    date = remoteSlot?.date
                    topics = remoteSlot?.topics
                    defaultId = remoteSlot?.topics?.firstOrNull()?.topicId
                    isExpand = if ((remoteSlot?.topics?.size ?: 0) >= 7) false else null
                }
                topicDates.add(slot)
            }
        }
        return topicDates
    }

    /**
     * invitationMatchedTopic is reset on each call, so it reflects only the new list. Every
     * matching topic sets it again, but the tab moves only once.
     */
    fun setTopicList(remoteTopics: List<TopicGroup?>?) {
        dateList = buildTopicDates(remoteTopics)
        invitationMatchedTopic = null
        if (getTopicCode() == null) return
        getTopicCode()?.also {
            dateList?.forEachIndexed { index, group ->
                group.topics?.forEach { topic ->
                    if (it.isNotEmpty() && it == topic.topicId) {
                        invitationMatchedTopic = true
                        if (checkInvitedTopicNeeded != false) { // move the tab to the invited topic
                            // This order is needed because markSelectedTimeSlot reads the
                            // tabPosition and defaultId that selectTab has just set.
                            selectTab(index, topic.topicId)
                            markSelectedTimeSlot()
                            checkInvitedTopicNeeded = false
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty defaultId only switches the tab and keeps that tab's existing selection. An
     * out-of-range position is still stored, and getTopicId then returns null.
     */
    fun selectTab(position: Int, defaultId: String?) {
        if (this.tabPosition != position) {
            this.tabPosition = position
            tabChanged = true
        }
        if (defaultId.isNullOrEmpty()) return
        val list = dateList ?: return
        val group = list.getOrNull(tabPosition) ?: return
        group.defaultId = defaultId
    }

    /**
     * Overrides the base id, so ApplyTopicCallback users and the base builders that call
     * getTopicId see the group's current selection.
     */
    override fun getTopicId(): String? {
        val  list = dateList ?: return null
        val group = list.getOrNull(tabPosition) ?: return null
        return group.defaultId
    }

    private fun getStringById(textId: Int): String? {
        val fragment = getFragment() ?: return null
        return fragment.getString(textId)
    }

    /**
     * Prefers inviterUserName and falls back to originalInviterUserName.
     */
    fun InvitationStatus.getDisplayNickname() =
        if (!this.inviterUserName.isNullOrEmpty()) this.inviterUserName else this.originalInviterUserName

    /**
     * True only when both names are non-empty; this selects the two-name tip.
     */
    private fun InvitationStatus.hasDisplayName() =
            !this.originalInviterUserName.isNullOrEmpty() && !this.inviterUserName.isNullOrEmpty()

    /**
     * Returns null unless a match was recorded, a non-empty nickname exists and the fragment is
     * available. A match on another topic gives the mismatch tip. A match on the invited topic
     * gives the quit tip, the two-name tip with a count, or the single-name tip with a count. The
     * text is parsed as legacy HTML.
     */
    fun buildInvitationTip(): Spanned? {
        if (invitationMatchedTopic != true) return null
        val nickname = invitationInfo?.getDisplayNickname() ?: return null
        if (nickname.isEmpty()) return null
        var tipString: String? = null
        if (!isMatchedInvitedTopic()) {           // matched with other topic
            tipString = getStringById(R.string.mismatched_invitation_tip)
            tipString = if (tipString == null) null else String.format(tipString, nickname)
        } else {                                 // matched with invited topic
            invitationInfo?.also { inviter ->
                          tipString = if (inviter.isInviterQuit) {            // inviter in quit status
                              getStringById(R.string.quit_invitation_tips)?.let { tip ->
                                  String.format(tip, nickname)
                              }
                          } else if (inviter.hasDisplayName()) {
                                // shows both the original inviter and the inviter
                                getStringById(R.string.multiple_invitation_tip)?.let { tip ->
                                    var number = 0
                                    // A null applied count is shown as "0".
                                    inviter.appliedUserCount?.also { number = it }
                                    String.format(tip, inviter.originalInviterUserName,
                                            inviter.inviterUserName, number.toString())
                                }
                          } else {
                                getStringById(R.string.single_invitation_tip)?.let { tip ->
                                    var number = 0
                                    inviter.appliedUserCount?.also { number = it }
                                    String.format(tip, nickname, number.toString())
                                }
                          }
            }
        }

        return if (tipString == null) null else HtmlCompat.fromHtml(
                tipString!!,
                HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }
}
