/*
 * Shows a dialog that asks the user to turn notifications on. When the view is ready, the open and
 * close views are each registered with AnalyticsTracker, against trackingTarget when one was
 * passed to newInstance and otherwise against a fixed page name. Tapping the open view calls
 * LoginChecker.openNotificationSettings, and tapping the close view dismisses the dialog. When the
 * user comes back and onResume runs, the dialog closes itself if LoginChecker now reports
 * notifications as enabled.
 */
package com.dorveria.handshake.feature.notification.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.GKDialogFragment
import com.dorveria.handshake.notification.helper.AppNotificationHelper as LoginChecker
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper

class NotificationsDisabledDialogFragment : GKDialogFragment() {
    /**
     * Only newInstance sets this field; when it is null, both views are tracked with
     * trackViewOnPage instead of trackView.
     */
    private var trackingTarget: ScreenViewHelper? = null

    override fun onViewReady(savedInstanceState: Bundle?) {
        // The cast allows null, so the tracker may be handed a null view, and the listener is
        // attached only through a safe call.
        val buttonOpen = findViewById(R.id.button_open) as TextView?
        val openProperties = hashMapOf<String, Any>(
            "element_content" to "开启通知提醒弹窗",
            "category_content" to "打开通知"
        )
        // Copying the mutable property into a local lets Kotlin smart-cast it to non-null for
        // trackView.
        val openTarget = trackingTarget
        if (openTarget != null) {
            AnalyticsTracker.trackView(buttonOpen, openTarget, openProperties)
        } else {
            AnalyticsTracker.trackViewOnPage(buttonOpen, "咨询详情页", openProperties)
        }
        buttonOpen?.setOnClickListener(object : GKOnClickListener() {
            override fun onClick(viewId: Int, view: View?) {
                // Nothing is dismissed here; the outcome is checked in onResume once the user
                // returns from the settings screen.
                LoginChecker.openNotificationSettings(activity)
            }
        })

        val imageViewClose = findViewById(R.id.image_view_close) as ImageView?
        val closeProperties = hashMapOf<String, Any>(
            "element_content" to "开启通知提醒弹窗",
            "category_content" to "取消"
        )
        // This repeats the open view's choice of tracking path, with a different category_content
        // value.
        val closeTarget = trackingTarget
        if (closeTarget != null) {
            AnalyticsTracker.trackView(imageViewClose, closeTarget, closeProperties)
        } else {
            AnalyticsTracker.trackViewOnPage(imageViewClose, "咨询详情页", closeProperties)
        }
        imageViewClose?.setOnClickListener(object : GKOnClickListener() {
            override fun onClick(viewId: Int, view: View?) {
                dismissDialog()
            }
        })
    }

    /**
     * onResume runs again after the settings screen opened by the open view is left, so turning
     * notifications on there closes the dialog without a tap.
     */
    override fun onResume() {
        super.onResume()
        // Comparing with true treats a null result as not enabled, so the dialog stays open.
        if (LoginChecker.isNotificationEnabled(activity) == true) {
            dismissDialog()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_notifications_disabled_dialog
    }

    companion object {
        /**
         * A null trackingTarget is accepted and selects the page-name tracking path in
         * onViewReady.
         */
        fun newInstance(trackingTarget: ScreenViewHelper?): NotificationsDisabledDialogFragment {
            return NotificationsDisabledDialogFragment().apply {
                this.trackingTarget = trackingTarget
            }
        }
    }
}
