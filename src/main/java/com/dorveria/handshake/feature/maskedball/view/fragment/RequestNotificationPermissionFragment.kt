/*
 * A chat page that shows tips built from a sign date and, while notifications are not confirmed
 * enabled, a button that opens the notification settings. newInstance stores the sign date in the
 * arguments, and initData reads it back. initView binds the views and click handlers, and onResume
 * refreshes the tip text and the button's visibility each time the page comes back into view. The
 * later button posts a ChatSignEvent on EventBus that carries the parent fragment's hash code.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.notification.helper.AppNotificationHelper as LoginChecker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.feature.maskedball.model.event.ChatSignEvent
import com.dorveria.handshake.feature.maskedball.model.helper.SignDateFormatter

class RequestNotificationPermissionFragment : BaseChatFragment() {

    /**
     * Null when no sign date was passed in the arguments.
     */
    private var signDate: String? = null
    private var contentText: TextView? = null
    private var settingsButton: TextView? = null

    private fun loadBoardImage() {
        context?.let {
            // The "== true" test treats any result other than true, including null, as not
            // enabled, so in that case the settings button is shown.
            val ignoring = LoginChecker.isNotificationEnabled(activity) == true
            val boardTips =
                SignDateFormatter.formatTips(signDate ?: "", ignoring)
            contentText?.text =
                HtmlCompat.fromHtml(boardTips, HtmlCompat.FROM_HTML_MODE_LEGACY)

            // The settings button is visible only while notifications are not enabled and is
            // hidden once they are.
            if (!ignoring) {
                settingsButton?.visibility = View.VISIBLE
            } else {
                settingsButton?.visibility = View.GONE
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        signDate = arguments?.getString("param_sign_date")
    }

    override fun initView(view: Bundle?) {
        super.initView(view)
        contentText = findViewById(R.id.content_text)
        settingsButton = findViewById(R.id.settings_button)
        settingsButton?.text = getString(R.string.notification_permission_action_later)
        settingsButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, v: View?) {
                LoginChecker.openNotificationSettings(activity)
            }
        })
        findViewById<TextView>(R.id.later_btn).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, v: View?) {
                // The hash code tells ChatSignEvent listeners which parent fragment sent the
                // event; with no parent fragment the event carries 0.
                val eventHashCode = parentFragment?.hashCode() ?: 0
                EventBus.post(ChatSignEvent(eventHashCode))
            }
        })

        setTitle(getString(R.string.description_friend))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a change made on the settings screen that the button opened
        // shows up when the user returns.
        loadBoardImage()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_request_notification_perission
    }

    companion object {

        /**
         * create [RequestNotificationPermissionFragment] instance by signDate
         * @param signDate chatSignDate
         * @return [RequestNotificationPermissionFragment] instance
         */
        fun newInstance(signDate: String?): RequestNotificationPermissionFragment {
            // The sign date travels in the arguments bundle, which the system keeps when it
            // recreates the fragment.
            val fragment = RequestNotificationPermissionFragment()
            val bundle = Bundle()
            bundle.putString("param_sign_date", signDate)
            fragment.arguments = bundle
            return fragment
        }
    }
}
