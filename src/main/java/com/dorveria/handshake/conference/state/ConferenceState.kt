package com.dorveria.handshake.conference.state

import android.util.SparseBooleanArray
import android.util.SparseIntArray
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser
import java.util.Date

class ConferenceState(
    var isHost: Boolean,
    var isCameraOn: Boolean,
    val topicId: String,
    var token: String?,
    var channelName: String?,
    val chatId: String,
    audioEnabled: Boolean,
    val mode: Int,
    val joinedUserList: SparseBooleanArray,
    val muteAudioUserList: SparseBooleanArray,
    val localAudioVolumeList: SparseIntArray,
    val remoteAudioVolumeList: SparseIntArray,
    val conferenceId: String,
    val allUserList: MutableList<ConferenceUser>,
    val currentUserList: MutableList<ConferenceUser>,
    val currentUserUuidList: MutableList<String>,
) {
    /**
     * A host always has audio enabled, whatever audioEnabled was passed.
     */
    var isAudioEnabled: Boolean = isHost || audioEnabled

    val startTimeMillis = System.currentTimeMillis()

    val startDate = Date()
    val startNanos = System.nanoTime()

    /**
     * Adds monotonic elapsed time to startDate, so later wall-clock changes don't shift the
     * result.
     */
    fun estimateCurrentTime(): Date {
        // Nanoseconds over 1_000_000 give whole milliseconds: 2_500_000_000 ns adds 2500 ms.
        return Date(startDate.time + ((System.nanoTime() - startNanos) / 1_000_000))
    }

    var callName: String? = null
    var speakerCount: Int = 0

    var shareUrl: String? = null

    /** The application the user talks under; kept in token. */
    var applicationId: String?
        get() = token
        set(value) { token = value }

    /** The room whose channel this is; kept in channelName. */
    var roomId: String?
        get() = channelName
        set(value) { channelName = value }

    val channelId: String?
        get() = channelName

    /** Whether the user takes part as a listener of the room; kept in isHost. */
    var isCrowdMember: Boolean
        get() = isHost
        set(value) { isHost = value }

    /** Whether that listener has no account; kept in isCameraOn. */
    var isTourist: Boolean
        get() = isCameraOn
        set(value) { isCameraOn = value }

    companion object
}
