/*
 * Extension helpers that read a TaskInfo's status, duration and focus time, treating a missing
 * duration as zero.
 */
package com.dorveria.handshake.app.studyroom.data

import com.dorveria.handshake.model2.TaskInfo
import kotlin.math.max
import kotlin.math.min

// ==================== TaskInfo 扩展 ====================

/**
 * 获取任务时长，无时长返回0
 */
fun TaskInfo.durationOrZero(): Int {
    return duration ?: 0
}

/**
 * 获取格式化的时长字符串 "25:00"
 */
fun TaskInfo.getFormattedDuration(): String {
    val minutes = focusDuration
    // Only the part after the colon is padded: 1500 gives 25:00, and 125 gives 2:05.
    return "${minutes / 60}:${minutes % 60 / 10}${minutes % 60 % 10}"
}

/**
 * 获取任务是否是暂停状态
 */
fun TaskInfo.isPaused(): Boolean {
    return status == "paused"
}

/**
 * 获取任务是否是进行中状态
 */
fun TaskInfo.isRunning(): Boolean {
    return status == "running"
}

/**
 * 获取当前任务已进行的时长（秒）
 */
fun TaskInfo.progressTimeSeconds(): Int {
    val totalSeconds = durationOrZero()
    val elapsedSeconds = focusDuration ?: 0
    // Clamps focus time into 0..duration, so 1600 against 1500 gives 1500; with no duration the
    // result is always 0.
    return max(0, min(totalSeconds, elapsedSeconds))
}
