/*
 * Tracks when one member speaks from a stream of timestamps and totals the speaking time.
 * recordTimestamp groups timestamps into an open run held in startTimestamp and pendingTimestamp.
 * When a gap ends the run, it becomes a TimeSegment backed up by MARGIN. flush closes any open
 * run, clears it and sums all segments, so speakingSeconds and isSpeakingAt see only closed
 * segments.
 */
package com.dorveria.handshake.moment.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SpeechMember(@SerializedName("id") val userId: String, @SerializedName("nickname") val nickname: String?, @SerializedName("avatar") val avatar: String?) : Serializable {

    private val segments = mutableListOf<TimeSegment>()
    private var speakingMillis = 0

    private var startTimestamp: Long? = null

    private var pendingTimestamp: Long? = null

    companion object {
        private const val REFRESH_INTERVAL = 500
        // Each segment starts this many milliseconds before its first timestamp.
        private const val MARGIN = 300
    }

    private fun addSegment(startMillis: Long, endMillis: Long) {
        // The start is clamped at 0, so a start of 100 gives segment [0, 100], not a negative
        // start.
        segments.add(TimeSegment(Math.max(0, (startMillis - MARGIN)), endMillis))
    }

    private fun addSegmentUntil(until: Long) {
        segments.add(TimeSegment(Math.max(0, (until - MARGIN)), until))
    }

    private fun computeSpeakingTime() {
        speakingMillis = 0
        segments.forEach {
            speakingMillis += (it.end - it.start).toInt()
        }
    }

    /**
     * Integer division truncates: 1999 ms gives 1.
     */
    val speakingSeconds get() = speakingMillis / 1000

    /**
     * Example: recording 1000, 1400, 1800 and 3000 and then flushing gives [700, 1800] and [2700,
     * 3000], which is 1400 ms, or 1 second.
     */
    fun flush() {
        val startTs = startTimestamp
        val refreshTs = pendingTimestamp
        if (startTs != null && refreshTs != null) {
            addSegment(startTs, refreshTs)
        } else if (startTs != null) {
            addSegmentUntil(startTs)
        }
        startTimestamp = null
        pendingTimestamp = null
        computeSpeakingTime()
    }

    fun isSpeakingAt(timestamp: Long): Boolean {
        return segments.any { timestamp >= it.start && timestamp <= it.end }
    }

    // Timestamps closer than REFRESH_INTERVAL to the last one extend the current segment;
    // a larger gap closes it and starts a new one.
    private fun handleTimestamp(timestamp: Long) {
        val startTs = startTimestamp
        if (startTs == null) {
            startTimestamp = timestamp
        } else {
            val refreshTs = pendingTimestamp
            if (refreshTs == null) {
                // A timestamp equal to or before the last one is ignored, so duplicates change
                // nothing.
                val delta = timestamp - startTs
                if (delta > REFRESH_INTERVAL) {
                    addSegmentUntil(startTs)
                    startTimestamp = timestamp
                } else if (delta > 0) {
                    pendingTimestamp = timestamp
                }
            } else {
                val delta = timestamp - refreshTs
                // A new run starts more than 500 after the last end and backs up only 300, so
                // segments never overlap between flushes.
                if (delta > REFRESH_INTERVAL) {
                    addSegment(startTs, refreshTs)
                    startTimestamp = timestamp
                    pendingTimestamp = null
                } else if (delta > 0) {
                    pendingTimestamp = timestamp
                }
            }
        }
    }

    fun recordTimestamp(timestamp: Long) {
        handleTimestamp(timestamp)
    }
}
