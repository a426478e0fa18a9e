/*
 * Shows a dialog asking the user to enable notifications, and records an analytics view event for
 * it and a click event when its action is tapped. Tapping opens the system notification settings
 * but does not dismiss the dialog. The dialog closes itself in onResume once notifications report
 * as enabled, typically when the user comes back from settings.
 */
package com.dorveria.handshake.feature.notification.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.notification.helper.AppNotificationHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

class TopicNotificationsDisabledDialogFragment : RxDialogFragment() {

    companion object Factory {
        fun newInstance(): TopicNotificationsDisabledDialogFragment {
            return TopicNotificationsDisabledDialogFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialogfragment_topic_notifications_disabled
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // The page name is built the same way as in the click handler, so the view and click
        // events carry the same page_name.
        val section = "开局提醒"
        val sensorsScreenData = mutableMapOf(
                "page_name" to "$section-打开通知"
        )
        SensorsAnalytics.getInstance().track2("PopupView", sensorsScreenData)
    }

    override fun onCreateContent(bundle: Bundle?) {

        // 点击 "打开通知" 的情况
        (findViewById(R.id.action_dialogfragment_topic_notifications_disabled_text_view) as TextView?)?.also { view ->
            view.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View) {

                    AppNotificationHelper.openNotificationSettings(activity)
                    val section = "开局提醒"
                    val popupName = "$section-打开通知"
                    val popupClickEventData = mutableMapOf(
                            "page_name" to popupName,
                            "element_content" to "打开通知"
                    )
                    SensorsAnalytics.getInstance().track2("PopupClick", popupClickEventData)
                }
            })
        }

    }

    override fun onResume() {
        super.onResume()
        // Comparing with == true treats a null result from isNotificationEnabled as not enabled,
        // which leaves the dialog open.
        if (AppNotificationHelper.isNotificationEnabled(activity) == true) dismissAllowingStateLoss()
    }
}
