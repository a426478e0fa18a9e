/*
 * Checks AppNotificationHelper against a Robolectric FragmentActivity. The enabled state is read
 * from the shadowed NotificationManager, and a null context gives null rather than a boolean. The
 * settings call starts the system's per-app notification settings screen for this package. The
 * permission dialog finishes the activity when notifications are already on.
 */
package com.dorveria.handshake.notification.helper

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Notification prompts: the notification state is read and the app's settings screen opened. */
@RunWith(RobolectricTestRunner::class)
class AppNotificationHelperTest {
    @Test
    fun readsTheStateAndOpensThisAppsNotificationSettings() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNull(AppNotificationHelper.isNotificationEnabled(null))
        // The shadow flag is flipped both ways to show that the result follows the manager and is
        // not a fixed value.
        shadowOf(manager).setNotificationsEnabled(false)
        assertEquals(false, AppNotificationHelper.isNotificationEnabled(activity))
        shadowOf(manager).setNotificationsEnabled(true)
        assertEquals(true, AppNotificationHelper.isNotificationEnabled(activity))

        AppNotificationHelper.openNotificationSettings(activity)
        // nextStartedActivity takes the intent that Robolectric recorded from startActivity.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // With notifications on there is nothing to ask: the prompt screen is left at once.
        AppNotificationHelper.showPermissionDialog(activity)
        // Notifications are still enabled from the earlier line, so this exercises the already-on
        // path.
        assertTrue(activity.isFinishing)
    }
}
