/*
 * Builds a serializable moment view from a realm Moment record and a list of conference events,
 * copying fields into Gson-named properties. The speaker list is built only when the moment has a
 * positive span between its start and end times. The conference users are indexed by uuid, and the
 * events are replayed to build it. Speakers are kept in first-seen order, filtered to at least one
 * speaking second and sorted by that total, largest first.
 */
package com.dorveria.handshake.moment.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceEvent
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser
import com.dorveria.handshake.feature.moment.database.realm.model.ExtraInfo
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Moment(realmMoment: com.dorveria.handshake.feature.moment.database.realm.model.Moment?, eventList: List<ConferenceEvent?>?) : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("topic_id")
    var topicId: String? = null

    @SerializedName("topic_name")
    var topicName: String? = null

    @SerializedName("moment_start_date")
    var momentStartDate: Date? = null

    @SerializedName("create_date")
    private var createDate: Date? = null

    @SerializedName("audio_file")
    var audioFile: String? = null

    var durationMillis: Long? = null

    @SerializedName("room_id")
    var roomId: String? = null

    var description: String? = null

    var realm: ExtraInfo? = null

    @SerializedName("moment_member_list")
    var memberList: List<SpeechMember>? = null

    /**
     * A null realm record leaves every property null, memberList included.
     */
    init {
        id = realmMoment?.topicId
        createDate = realmMoment?.createdTime
        audioFile = realmMoment?.momentType
        momentStartDate = realmMoment?.startTime
        durationMillis = realmMoment?.duration
        val record = realmMoment?.conferenceRecord
        topicId = record?.agoraId
        topicName = record?.emChatId
        roomId = record?.topicSort
        description = record?.roomId
        realm = record?.extraInfo
        val start = momentStartDate?.time
        val end = realmMoment?.endTime?.time
        // The speaker list needs both times, end after start, a non-empty uuid map and a non-empty
        // eventList; otherwise memberList stays null.
        if (start != null && end != null && end - start > 0L) {
            val users = realmMoment?.conferenceRecord?.userList
            // Users that are null or have a null uuid are dropped. When two users share a uuid,
            // toMap keeps the later one.
            val mu = users?.mapNotNull { u ->
                val uuid = u?.uuid
                if (u != null && uuid != null) {
                    uuid to u
                } else {
                    null
                }
            }?.toMap()
            val el = eventList
            if (mu != null && !mu.isEmpty() && el != null && !el.isEmpty()) {
                memberList = buildMemberList(start, mu, el)
            }
        }
    }

    /**
     * An empty date prefix is used when createDate is null; four spaces separate the date from the
     * topic part.
     */
    val title: String?
        get() = "${formatCreateDate() ?: ""}    来自聚会：$topicName"

    private fun formatCreateDate(): String? {
        // The pattern gives month and day without padding and a 24-hour time, using the device's
        // default locale.
        return createDate?.let { createDate -> SimpleDateFormat("M月d日 H:mm", Locale.getDefault()).format(createDate) }
    }

    private fun buildMemberList(start: Long, muMap: Map<String, ConferenceUser?>, eventList: List<ConferenceEvent?>): List<SpeechMember> {
        val memberMap = LinkedHashMap<String, SpeechMember>()
        eventList.forEach { ev ->
            val time = ev?.date?.time?.minus(start)
            if (time == null || time <= 0) {
                return@forEach
            }
            val userList = ev?.userAgoraIdList
            // Only events whose roomId equals member_speak and that list at least one user id are
            // counted.
            if (ev?.roomId == "member_speak" && userList != null && !userList.isEmpty()) {
                addMembersSpoken(memberMap, time, muMap, userList)
            }
        }
        // Every member is flushed before the speakingSeconds filter and sort read it.
        memberMap.values.forEach { it.flush() }
        // sortedWith is stable, so members with equal speakingSeconds keep the order in which they
        // first appeared.
        return memberMap.values.filter { it.speakingSeconds >= 1 }.sortedWith(MomentMemberComparator())
    }

    private fun addMembersSpoken(memberMap: LinkedHashMap<String, SpeechMember>, time: Long, muMap: Map<String, ConferenceUser?>, userList: List<String?>) {
        userList.forEach {
            if (it == null) return@forEach
            // An id already in memberMap reuses its member. Otherwise a member is created from the
            // matching user when that user's uuid is non-empty and stored under the event's user
            // id. Ids with no usable user are ignored.
            val m = memberMap[it] ?: muMap[it]?.let { m ->
                val uuid = m.uuid
                if (uuid.isNullOrEmpty()) {
                    null
                } else {
                    SpeechMember(uuid, m.nickname, m.avatar).apply { memberMap[it] = this }
                }
            }
            m?.recordTimestamp(time)
        }
    }

    internal class MomentMemberComparator : Comparator<SpeechMember> {
        override fun compare(lhs: SpeechMember, rhs: SpeechMember): Int {
            // The arguments are swapped, so larger speakingSeconds sort first.
            return rhs.speakingSeconds.compareTo(lhs.speakingSeconds)
        }
    }
}
