package com.dorveria.handshake.feature.recommend.topic

import com.dorveria.handshake.model4.Topic
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

object TopicTimes {

    /**
     * Whole minutes from now until the topic's start_time (rounded), or null when the topic has
     * no start time or it cannot be parsed.
     */
    fun minutesUntilStart(topic: Topic): Int? {
        val startTime = topic.startTime
        if (startTime.isNullOrEmpty()) return null
        val start = try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).parse(startTime)
        } catch (e: ParseException) {
            null
        } ?: return null
        return ((start.time - System.currentTimeMillis()) / 60000f).roundToInt()
    }
}
