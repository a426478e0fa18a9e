/*
 * Shows the open-notification-settings dialog at most once per fromValue, and only when
 * notifications are known to be disabled.
 */
package com.dorveria.handshake.notification.helper

import android.app.Activity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.notification.view.dialogfragment.OpenNotificationSettingsDialogFragment

object NotificationSettingsPrompter {

    /**
     * 显示通知设置提示
     */
    fun showNotificationSettingsPrompt(activity: Activity?, fromValue: String, title: String) {
        val prefsKey = "open_notification_setting_from_$fromValue"
        if (!PrefsStore.instance.getBoolean(prefsKey, false)) {
            // The flag is stored before the enabled check, so a call made while notifications were
            // on still uses up the single prompt for that source.
            PrefsStore.instance.putBoolean(prefsKey, true)
            if (AppNotificationHelper.isNotificationEnabled(activity) == false) {
                OpenNotificationSettingsDialogFragment
                    .newInstance(title)
                    .show()
            }
        }
    }
}
