/*
 * Sends the user to the system notification settings for this app and reads whether notifications
 * are enabled. openNotificationSettings picks an intent by API level and, if no activity handles
 * it, falls back to openAppDetailsSettings. isNotificationEnabled feeds showPermissionDialog,
 * which offers that settings screen before backing out of the current activity. updateSaProfile
 * reports the enabled state to analytics.
 */
package com.dorveria.handshake.notification.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.functions.Action1

/**
 * # 应用通知帮助类
 */
object AppNotificationHelper {

    private val TAG = AppNotificationHelper::class.java.name

    /**
     * # 跳转到应用详情页
     *
     * @param activity Activity - 当前 Activity
     */
    private fun openAppDetailsSettings(activity: Activity) {
        // Only acts on API 21 to 25; on other levels this fallback does nothing, so a failed
        // settings launch there leaves the user where they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + activity.packageName)
            try {
                activity.startActivity(intent)
            }
            catch (e: ActivityNotFoundException) {
                DebugLog.debug(TAG, e.message)
            }
        }
    }

    /**
     * # 跳转到通知设置页
     *
     * @param activity Activity - 当前 Activity
     */
    @JvmStatic
    fun openNotificationSettings(activity: Activity?) {
        if (activity == null) {
            return
        }
        val intent = Intent()
        when {
            // API 26 and up have a public action and package extra for the app's notification
            // screen.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                // API 21 to 25 lack that constant, so the action is written as a literal string,
                // with the package name and uid passed as extras.
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", activity.packageName)
                intent.putExtra("app_uid", activity.applicationInfo.uid)
            }
            else -> {
                // Below API 21 only the generic app details screen is opened, addressed by a
                // package: URI.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + activity.packageName)
            }
        }
        try {
            activity.startActivity(intent)
        }
        catch (e: ActivityNotFoundException) {
            DebugLog.debug(TAG, e.message)
            openAppDetailsSettings(activity)
        }
    }

    /**
     * # 上传用户通知授权信息到 SA
     *
     * @param activity Activity? - 相关的 Activity
     */
    @JvmStatic
    fun updateSaProfile(activity: Activity? = null) {
        var areNotificationsEnabled: Boolean? = null
        // Falls back to the application context when no activity is given; if both are missing,
        // nothing is sent and the log shows null.
        val context = activity ?: ContextHolder.getApplicationContext()
        if (context != null) {
            areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            SensorsAnalytics.getInstance().setProfile("is_allowed", areNotificationsEnabled)
        }
        DebugLog.debug(TAG, "updateSaProfile: areNotificationsEnabled = $areNotificationsEnabled")
    }

    /**
     * # 判断通知是否已开启
     *
     * @param activity Activity - 当前 Activity
     *
     * @return Boolean? - 是否已开启通知权限
     */
    @JvmStatic
    fun isNotificationEnabled(activity: Activity?): Boolean? {
        // Returns null rather than false when there is no activity, so callers compare with ==
        // false to act only on a known disabled state.
        return if (activity == null) {
            null
        }
        else {
            NotificationManagerCompat.from(activity).areNotificationsEnabled()
        }
    }

    /**
     * # 通知未开启时弹窗引导授权，否则直接返回
     *
     * @param activity Activity? - 当前 Activity
     */
    fun showPermissionDialog(activity: Activity?) {
        // A null activity gives null here and takes the else branch, where onBackPressed on a null
        // activity does nothing.
        if (isNotificationEnabled(activity) == false) {
            val builder = BuilderDialogFragment.Builder()
            builder.title = "请授权递爪向你发送通知，以便丘比特和你联系。"
            builder.confirmText = "暂不授权"
            builder.subtitle = "去授权"
            builder
                .build()
                .bindCancelButton()
                .subscribe(Action1 {
                    // The activity is backed out whatever value the dialog emits; the settings
                    // screen opens only when that value is true.
                    activity?.onBackPressed()
                    if (it == true) {
                        AppNotificationHelper.openNotificationSettings(activity)
                    }
                }, IgnoreThrowableAction())
        }
        else {
            activity?.onBackPressed()
        }
    }
}
