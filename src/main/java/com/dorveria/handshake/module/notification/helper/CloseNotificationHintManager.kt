/*
 * Spaces out a hint with a growing wait stored in preferences. showCloseNotificationHint records
 * the time, lengthens the wait and posts a PageSize event carrying the page id.
 * shouldShowCloseNotificationHint compares the time since the last record against that wait.
 */
package com.dorveria.handshake.module.notification.helper

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.journal.request.PageSize
import java.util.Date
import kotlin.math.roundToLong

object CloseNotificationHintManager {

    fun showCloseNotificationHint(pageId: Int) {

        val currentDate = Date()

        // 保存当前时间
        PrefsStore.putLong("last_close_notification_hint_date", currentDate.time)

        // 保存距离下次该弹窗有多长时间
        var overtimeDays = PrefsStore.getLong("close_notification_hint_overtime_days", 0L)
        // The first call stores 3 days. Each later call multiplies by 1.5 and rounds, giving 3, 5,
        // 8, 12 and so on.
        if (overtimeDays == 0L) {
            overtimeDays = 3
        } else {
            overtimeDays = (overtimeDays * 1.5f).roundToLong()
        }
        PrefsStore.putLong("close_notification_hint_overtime_days", overtimeDays)

        // 通知其他的周边
        RxBus.post(PageSize(pageId))
    }

    /**
     * 判断是否应该显示关闭通知的提示
     */
    fun shouldShowCloseNotificationHint(): Boolean {

        // 上次提示的时间
        val lastDate = PrefsStore.getLong("last_close_notification_hint_date", 0L)

        // 距离下次提示的时间
        val overtimeDays = PrefsStore.getLong("close_notification_hint_overtime_days", 3L)

        // If no hint was ever recorded, this returns true. Otherwise the wait defaults to 3 days
        // (259,200,000 ms) when no wait is stored, and the hint is due only once that much time
        // has passed.
        return lastDate == 0L || Date().time - lastDate > overtimeDays * 24 * 60 * 60 * 1000
    }
}
