/*
 * Turns finished voice conferences into saved moment audio and cleans up their stored records.
 * onApplicationStart loads the stored user conference records and passes each one with a non-empty
 * topicId to onConferenceEnd. That method flags a red dot when agreed records exist, then runs a
 * chain of Realm deletions. trimAudio cuts the span between two dates out of a recording into a
 * temporary PCM file. It then encodes that file to a new m4a file and returns the m4a path, or
 * null on any failure.
 */
package com.dorveria.handshake.feature.moment.controller

import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.BooleanStateEvent
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.feature.moment.database.realm.conference.clearConferenceAsync
import com.dorveria.handshake.feature.moment.database.realm.conference.deleteIfNoActiveUsersAsync
import com.dorveria.handshake.feature.moment.database.realm.conference.deleteIfNoAgreedUsersAsync
import com.dorveria.handshake.feature.moment.database.realm.conference.listUserRecords
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.audio.AacEncoder
import com.dorveria.handshake.audio.extract.AudioExtractor
import com.dorveria.handshake.audio.file.FileUtils
import com.dorveria.handshake.audio.file.StoragePaths
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.UUID

/**
 * 神奇瞬间辅助类
 */
object MomentHelper {

    private const val TAG = "MomentHelper"

    /**
     * 应用启动后, 对记录中的每个连麦走结束流程
     */
    fun onApplicationStart() {
        DebugLog.debug(TAG, "onApplicationStart")
        // Records are loaded on the io scheduler and handed to MomentHistoryCleaner on the main
        // thread; errors go to IgnoreThrowableAction.
        listUserRecords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MomentHistoryCleaner, IgnoreThrowableAction())
    }

    /**
     * Any exception from StoragePaths becomes null, and cutAudioSegment then skips the whole
     * extraction.
     */
    private fun buildPcmPath(fileName: String): String? {
        return try {
            StoragePaths
                .getExternalFilesPath("audio${File.separator}moment", fileName
                    , "PCM")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A null path here makes cutAudioSegment return null, but it still deletes the PCM file.
     */
    private fun buildM4aPath(fileName: String): String? {
        return try {
            StoragePaths
                .getExternalFilesPath("audio${File.separator}moment", fileName
                    , "m4a")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 连麦结束: 有新记录时标记红点, 并依次清理该连麦的相关记录, 前一步结果为 false 时停止
     */
    fun onConferenceEnd(conferenceId: String) {
        DebugLog.debug(TAG, "onConferenceEnd: conferenceId = $conferenceId")
        // The red-dot check runs as its own subscription, in parallel with and independent of the
        // cleanup chain below.
        MomentRecordUtils.countAgreedRecords(conferenceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RedDotAction, IgnoreThrowableAction())
        // Each later step runs only when the step before it emitted true, so a false at any stage
        // ends the chain. The final Boolean is discarded by NoOpBooleanAction.
        MomentRecordUtils.finishConference(conferenceId)
            .subscribeOn(Schedulers.io())
            .filter { it }
            .flatMap { MomentRecordUtils.deleteConferenceRecords(conferenceId).subscribeOn(Schedulers.io()) }
            .filter { it }
            .flatMap { deleteIfNoAgreedUsersAsync(conferenceId).subscribeOn(Schedulers.io()) }
            .filter { it }
            .flatMap { clearConferenceAsync(conferenceId) }
            .filter { it }
            .flatMap { deleteIfNoActiveUsersAsync(conferenceId).subscribeOn(Schedulers.io()) }
            .subscribe(MomentHelper.NoOpBooleanAction, IgnoreThrowableAction())
    }

    fun trimAudio(conference: ConferenceRecord?, startTime: Date?, endTime: Date?): String? {
        return clipAudioFile(conference?.topicName, conference?.startTime, startTime, endTime)
    }

    fun trimAudio(moment: Moment?, startTime: Date?, endTime: Date?): String? {
        return clipAudioFile(moment?.momentType, moment?.startTime, startTime, endTime)
    }

    private fun clipAudioFile(audioFileName: String?, audioStartTime: Date?, momentStartTime: Date?, momentEndTime: Date?): String? {
        // If any input is missing, the method returns null before any file is created.
        if (audioFileName.isNullOrEmpty() || audioStartTime == null || momentStartTime == null || momentEndTime == null) {
            return null
        }
        var baseFileName: String?
        try {
            // Date.time is in milliseconds, so the offsets are microseconds from the recording
            // start. For a recording started at 10:00:00.000 and a moment from 10:00:05.000 to
            // 10:00:08.500, the values are 5,000,000 and 8,500,000.
            baseFileName = cutAudioSegment(audioFileName,
                    (momentStartTime.time - audioStartTime.time) * 1000L,
                    (momentEndTime.time - audioStartTime.time) * 1000L)
        } catch (e: Exception) {
            baseFileName = null
        }
        return baseFileName
    }

    /**
     * The span is extracted into a PCM file with a random UUID name. The sample rate and channel
     * count come back in the triple and are passed to AacEncoder, which writes a second UUID-named
     * m4a file. That m4a path is returned only if extraction returned a triple, the PCM file
     * exists and encoding reported true.
     */
    private fun cutAudioSegment(audioFileName: String, momentStartTime: Long, momentEndTime: Long): String? {
        var result: String? = null
        val fileName = UUID.randomUUID().toString()
        val pcmPath = buildPcmPath(fileName)
        if (!pcmPath.isNullOrEmpty()) {
            val triple = AudioExtractor.extractAudio(audioFileName, momentStartTime, momentEndTime, pcmPath)
            if (triple != null) {
                val rate = triple.second
                val channel = triple.third
                if (File(pcmPath).exists()) {
                    val m4aPath = buildM4aPath(UUID.randomUUID().toString())
                    if (!m4aPath.isNullOrEmpty()) {
                        if (AacEncoder().encode(pcmPath, rate, channel, m4aPath)) {
                            result = m4aPath
                        }
                    }
                }
            }
            // The intermediate PCM file is deleted whether or not encoding succeeded; only the m4a
            // file is kept.
            FileUtils.deleteFile(pcmPath)
        }
        return result
    }

    private object MomentHistoryCleaner : Action1<List<ConferenceRecord>?> {
        override fun call(t: List<ConferenceRecord>?) {
            // A null list does nothing, and records without a topicId are skipped.
            t?.also {
                for (item in it) {
                    val conferenceId = item.topicId
                    if (conferenceId.isNullOrEmpty()) {
                        continue
                    }
                    onConferenceEnd(conferenceId)
                }
            }
        }
    }

    private object RedDotAction : Action1<Int> {
        override fun call(t: Int) {
            // A count of zero leaves the stored flag and the bus untouched. A positive count
            // stores the flag and posts BooleanStateEvent(true) so listeners can show the red dot.
            if (t > 0) {
                PrefsStore.getInstance().putBoolean("has_new_good_moment_show_red_idot", true)
                RxBus.post(BooleanStateEvent(true))
            }
        }
    }

    private object NoOpBooleanAction : Action1<Boolean> {
        override fun call(t: Boolean) {
            // do nothing
        }
    }
}
