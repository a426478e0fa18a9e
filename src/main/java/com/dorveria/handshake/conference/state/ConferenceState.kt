package com.dorveria.handshake.conference.state

import android.util.SparseBooleanArray
import android.util.SparseIntArray
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser
import java.util.Date

class ConferenceState(
    var host: Boolean,
    var cameraOn: Boolean,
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
    val allUserList: List<ConferenceUser>,
    val currentUserList: List<ConferenceUser>,
    val currentUserUUIDList: List<String>,
) {
    /**
     * A host always has audio enabled, whatever audioEnabled was passed.
     */
    var audioEnabled: Boolean = host || audioEnabled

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

    companion object
}
