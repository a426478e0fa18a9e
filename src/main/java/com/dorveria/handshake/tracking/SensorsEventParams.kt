/*
 * Collects the properties of one screen-view event and sends them to SensorsAnalytics through
 * trackScreen at most once. Every property setter except groupType's ignores null, so a value once
 * set can be replaced but not cleared. track copies its arguments into the fields. It then builds
 * a map with snake_case keys and sends it only when pageName is set, and sent blocks every later
 * call. With autoSend, a non-null pageName, set directly or through the setScreen and setTitle
 * aliases, sends at once, so other fields must be set before it.
 */
package com.dorveria.handshake.tracking

import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

/**
 * SensorsEventParams is for care sensors event params.
 */
class SensorsEventParams(private val autoSend: Boolean = false) {
    /**
     * Like the guarded setters below, a null assignment is dropped: scene = "a" followed by scene
     * = null leaves "a".
     */
    var scene: String? = null
        set(value) {
            if (value != null) field = value
        }
    var pageName: String? = null
        set(value) {
            if (value != null) {
                field = value
                // With autoSend the event goes out when the page name arrives, and fields assigned
                // after this point never reach it because sent is then true.
                if (autoSend) track()
            }
        }
    var contentId: String? = null
        set(value) {
            if (value != null) field = value
        }
    var contentName: String? = null
        set(value) {
            if (value != null) field = value
        }
    var tutorId: String? = null
        set(value) {
            if (value != null) field = value
        }
    var tutorName: String? = null
        set(value) {
            if (value != null) field = value
        }
    /**
     * The JvmName annotation gives Java callers getIsMentor() rather than the default getter name
     * for an "is" property.
     */
    @get:JvmName("getIsMentor")
    var isMentor: Boolean? = null
        set(value) {
            if (value != null) field = value
        }
    var sharedType: String? = null
        set(value) {
            if (value != null) field = value
        }
    var payValue: Int? = null
        set(value) {
            if (value != null) field = value
        }
    var beAbove: Boolean? = null
        set(value) {
            if (value != null) field = value
        }
    var topicId: String? = null
        set(value) {
            if (value != null) field = value
        }
    var topicName: String? = null
        set(value) {
            if (value != null) field = value
        }
    var from: String? = null
        set(value) {
            if (value != null) field = value
        }
    var fromCategory: String? = null
        set(value) {
            if (value != null) field = value
        }
    var fromContent: String? = null
        set(value) {
            if (value != null) field = value
        }
    var fromOrder: String? = null
        set(value) {
            if (value != null) field = value
        }
    var fromTag: String? = null
        set(value) {
            if (value != null) field = value
        }
    var fromStartTime: String? = null
        set(value) {
            if (value != null) field = value
        }
    var helpedCount: String? = null
        set(value) {
            if (value != null) field = value
        }
    @get:JvmName("getIsActive")
    var isActive: Boolean? = null
        set(value) {
            if (value != null) field = value
        }
    var rankScore: String? = null
        set(value) {
            if (value != null) field = value
        }
    var responsedRate: String? = null
        set(value) {
            if (value != null) field = value
        }
    var pageType: String? = null
        set(value) {
            if (value != null) field = value
        }
    /**
     * Not sent as stored; track passes it through DurationUtils.toMinutes for chat_duration.
     */
    var chatDuration: Int? = null
        set(value) {
            if (value != null) field = value
        }
    var startTime: String? = null
        set(value) {
            if (value != null) field = value
        }
    var roomId: String? = null
        set(value) {
            if (value != null) field = value
        }
    var friendId: String? = null
        set(value) {
            if (value != null) field = value
        }
    var inviterId: String? = null
        set(value) {
            if (value != null) field = value
        }
    var topicSort: String? = null
        set(value) {
            if (value != null) field = value
        }
    var templateId: String? = null
        set(value) {
            if (value != null) field = value
        }
    var contentType: String? = null
        set(value) {
            if (value != null) field = value
        }
    var templateType: String? = null
        set(value) {
            if (value != null) field = value
        }
    var ownerId: String? = null
        set(value) {
            if (value != null) field = value
        }
    /**
     * Has no null guard, unlike its neighbours, so assigning null clears it and the event then
     * carries a null group_type.
     */
    var groupType: String? = null
    var kindnessLevel: Int? = null
        set(value) {
            if (value != null) field = value
        }

    var momentId: String? = null
        set(value) {
            if (value != null) field = value
        }
    var userIdentity: String? = null
        set(value) {
            if (value != null) field = value
        }
    var topicCapacity: Int? = null
        set(value) {
            if (value != null) field = value
        }
    var memberAreaState: String? = null
        set(value) {
            if (value != null) field = value
        }
    var topicSourceType: String? = null
        set(value) {
            if (value != null) field = value
        }
    var applicationStatus: String? = null
        set(value) {
            if (value != null) field = value
        }
    var applicationSource: String? = null
        set(value) {
            if (value != null) field = value
        }

    /**
     * Only track sets this, right after a send, and nothing resets it, so each instance sends one
     * event at most.
     */
    var sent: Boolean = false
        private set


    /**
     * Each argument passes through its guarded setter, so a null argument keeps the existing value
     * of that from field.
     */
    fun setFromFields(
        from: String?,
        fromCategory: String?,
        fromContent: String?,
        fromOrder: String?,
        fromTag: String?,
        fromStartTime: String?
    ) {
        this.from = from
        this.fromCategory = fromCategory
        this.fromContent = fromContent
        this.fromOrder = fromOrder
        this.fromTag = fromTag
        this.fromStartTime = fromStartTime
    }

    /**
     * Delegates to setFromFields with the same arguments in the same order.
     */
    fun setParams(
        from: String?,
        fromCategory: String?,
        fromContent: String?,
        fromOrder: String?,
        fromTag: String?,
        fromStartTime: String?
    ) = setFromFields(from, fromCategory, fromContent, fromOrder, fromTag, fromStartTime)

    // The screen's name or title is what the event carries as page_name.
    fun setScreenName(name: String?) {
        // With autoSend, this and the three similar setters send the event as soon as the name is
        // non-null.
        pageName = name
    }

    fun setScreenTitle(title: String?) {
        pageName = title
    }

    fun setPageTitle(title: String?) {
        pageName = title
    }

    fun setTitle(title: String?) {
        pageName = title
    }

    /**
     * This and the aliases below call track() with no arguments, so every parameter is null and
     * the stored field values are kept.
     */
    fun trackViewScreen() = track()

    fun trackScreen() = track()

    fun update() = track()

    fun reportPageView() = track()

    fun refreshProperties() = track()

    fun updateProperties() = track()

    fun track(
        contentId: String? = null,
        contentName: String? = null,
        tutorId: String? = null,
        tutorName: String? = null,
        isMentor: Boolean? = null,
        sharedType: String? = null,
        payValue: Int? = null,
        beAbove: Boolean? = null,
        topicId: String? = null,
        topicName: String? = null,
        helpedCount: String? = null,
        isActive: Boolean? = null,
        rankScore: String? = null,
        responsedRate: String? = null
    ) {
        // Cancel replicated sent of event
        if (sent) return

        // The setters ignore null arguments, so track(topicId = "t1") changes only topicId and
        // keeps the earlier values.
        this.contentId = contentId
        this.contentName = contentName
        this.tutorId = tutorId
        this.tutorName = tutorName
        this.isMentor = isMentor
        this.sharedType = sharedType
        this.payValue = payValue
        this.beAbove = beAbove
        this.topicId = topicId
        this.topicName = topicName
        this.helpedCount = helpedCount
        this.isActive = isActive
        this.rankScore = rankScore
        this.responsedRate = responsedRate

        // Without a page name nothing is sent and sent stays false, so a later call can still
        // send. The arguments already copied into the fields are kept.
        if (this.pageName == null) return

        // All keys are put even when their value is null, so every event has the same property
        // set.
        val map = HashMap<String, Any?>()
        map["scene"] = scene
        map["page_name"] = pageName
        map["content_id"] = this.contentId
        map["content_name"] = this.contentName
        map["tutor_id"] = this.tutorId
        map["tutor_name"] = this.tutorName
        map["is_mentor"] = this.isMentor
        map["shared_type"] = this.sharedType
        map["pay_value"] = this.payValue
        map["be_above"] = this.beAbove
        map["topic_id"] = this.topicId
        map["topic_name"] = this.topicName
        map["from"] = this.from
        map["from_category"] = fromCategory
        map["from_content"] = fromContent
        map["from_order"] = fromOrder
        map["from_tag"] = fromTag
        // This key keeps the mixed-case name from_startTime, unlike the other keys.
        map["from_startTime"] = fromStartTime
        map["helped_count"] = this.helpedCount
        map["is_active"] = this.isActive
        map["rank_score"] = this.rankScore
        map["responsed_rate"] = this.responsedRate
        map["start_time"] = startTime
        map["chat_duration"] = DurationUtils.toMinutes(chatDuration)
        map["room_id"] = roomId
        map["page_type"] = pageType
        map["friend_id"] = friendId
        map["inviter_id"] = inviterId
        map["topic_sort"] = topicSort
        map["template_id"] = templateId
        map["content_type"] = contentType
        map["template_type"] = templateType
        map["owner_id"] = ownerId
        map["group_type"] = groupType
        map["kindness_level"] = kindnessLevel
        map["moment_id"] = momentId
        map["user_identity"] = userIdentity
        map["topic_capacity"] = topicCapacity
        map["member_area_state"] = memberAreaState
        map["topic_source_type"] = topicSourceType
        map["application_status"] = applicationStatus
        map["application_source"] = applicationSource

        // The map holds all properties. If trackScreen throws, sent stays false and a later call
        // retries.
        SensorsAnalytics.getInstance().trackScreen("", map)
        sent = true
    }
}
