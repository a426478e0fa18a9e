/*
 * Non-cancelable sign-in prompt that reads ids, topic data and remaining time from its arguments
 * and records a popup-view event. Signing in asks the server for the application status, hands a
 * success to SignInResultAction and closes the dialog once the request ends either way. Leaving
 * posts a UserCountEvent and closes at once. The leave button is only visible when more than a
 * minute remains.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.event.UserCountEvent
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

class MaskedBallSignInDialogFragment : StyledDialogFragment() {

    /**
     * Set in onCreateContent and nulled in clearViews.
     */
    private var titleView: TextView? = null
    private var signInButton: TextView? = null
    private var leaveButton: TextView? = null

    /**
     * Milliseconds left before the topic starts; 0 when the argument is absent.
     */
    private var topicStartLeftTime = 0L

    override fun clearViews() {
        super.clearViews()
        titleView = null
        signInButton = null
        leaveButton = null
    }

    override fun getLayoutId(): Int {
        return getNewSignLayout()
    }

    private var applicationId: String? = null
    private var pageId: Int? = null
    private var topicId: String? = null
    private var topicName: String? = null

    private fun getNewSignLayout(): Int {
        // A missing online config counts as disabled, so the old layout is used.
        val enable = AppOnlineConfigHelper.getAppOnlineConfig()?.displayNewSign ?: false
        return if (enable) {
            R.layout.fragment_masked_ball_sign_in
        } else {
            R.layout.fragment_masked_ball_sign_in_old
        }
    }

    override fun onStart() {
        super.onStart()
        // Set on every start, so back presses and outside taps do not close the dialog.
        isCancelable = false
        val widthFactoryRatio = 0.9f
        dialog?.window?.apply {
            val layoutParams = attributes
            // Width is 90% of the screen width, e.g. 1080 px gives 972 px; the height follows the
            // content.
            layoutParams.width = (DisplayUtils.getScreenWidth() * widthFactoryRatio).toInt()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
        }
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        applicationId = arguments?.getString(Extras.APPLICATION_ID)
        // Bundle.getInt returns 0 when the key is absent, so a page id that newInstance left out
        // arrives here as 0, not null.
        pageId = arguments?.getInt(Extras.PAGE_ID)

        topicId = arguments?.getString(Extras.TOPIC_ID)
        topicName = arguments?.getString(Extras.TOPIC_NAME)

        topicStartLeftTime = arguments?.getLong(Extras.TOPIC_START_LEFT_TIME) ?: 0L

        // The popup-view event is tracked from here, once for each readArguments call.
        trackPopupView()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        signInButton = findView(R.id.sign_in_button_text_view) as TextView?
        signInButton?.setOnClickListener(gkOnClickListener)

        titleView = findView(R.id.title_text_view) as TextView?
        TextViewUtils.setTextSafe(
            titleView,
            getString(R.string.fragment_masked_ball_sign_in_title)
        )

        leaveButton = findView(R.id.leave_button_text_view) as TextView?
        leaveButton?.setOnClickListener(gkOnClickListener)

        // Leave is hidden at 60,000 ms or less: 45,000 hides it and 120,000 shows it; INVISIBLE
        // keeps its space in the layout.
        if (topicStartLeftTime <= 60_000) {
            leaveButton?.visibility = View.INVISIBLE
        } else {
            leaveButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Property initializer, so the listener exists from construction, before onCreateContent
     * attaches it to both buttons.
     */
    private val gkOnClickListener = object : GKOnClickListener() {

        override fun onViewClicked(viewId: Int, view: View?) {
            when (viewId) {
                R.id.sign_in_button_text_view -> {
                    trackPopupClick("签到")
                    // Without an application id the click is only tracked and the dialog stays
                    // open.
                    applicationId?.let {
                        startSignIn(it)
                    }
                }

                R.id.leave_button_text_view -> {
                    trackPopupClick("退出本局")
                    // The event carries the ids, a missing page id as 0, before the dialog closes.
                    RxBus.post(UserCountEvent(applicationId, pageId ?: 0))
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    private fun startSignIn(applicationId:String) {
        // doAfterTerminate closes the dialog after either outcome; a success goes to
        // SignInResultAction and a failure to HttpErrorToastHandler.
        addSubscription(
                bindUntilDestroy(MaskedBallApi.getApplicationStatus(applicationId = applicationId))
                        .doAfterTerminate { dismissAllowingStateLoss() }
                        .subscribe(SignInResultAction(applicationId), HttpErrorToastHandler(activity))
        )
    }

    /**
     * Both tracking methods send the same page name and topic fields; the view event names the
     * source popup_from, the click event page_from.
     */
    private fun trackPopupView() {
        val properties = HashMap<String, Any?>()
        properties["page_name"] = "即将连麦请签到"
        properties["topic_id"] = topicId
        properties["topic_name"] = topicName
        properties["popup_from"] = "局介绍"
        SensorsAnalytics.getInstance().track2("PopupView", properties)
    }

    private fun trackPopupClick(elementContent: String) {
        val properties = HashMap<String, Any?>()
        properties["page_name"] = "即将连麦请签到"
        properties["topic_id"] = topicId
        properties["topic_name"] = topicName
        properties["page_from"] = "局介绍"
        properties["element_content"] = elementContent
        SensorsAnalytics.getInstance().track2("PopupClick", properties)
    }

    companion object {

        fun newInstance(
            applicationId: String,
            pageId: Int?,
            topicId: String?,
            topicName: String?,
            topicStartLeftTime: Long
        ): MaskedBallSignInDialogFragment {
            val fragment = MaskedBallSignInDialogFragment()

            val args = Bundle(3)
            // Style 0 and width ratio 0.9, the same ratio onStart applies to the window.
            fragment.putStyleAndWidth(args, 0, 0.9f)

            args.putString(Extras.APPLICATION_ID, applicationId)
            // The page id is only stored when non-null; readArguments then reads 0 for it.
            if (pageId != null) {
                args.putInt(Extras.PAGE_ID, pageId)
            }

            args.putString(Extras.TOPIC_ID, topicId)
            args.putString(Extras.TOPIC_NAME, topicName)

            args.putLong(Extras.TOPIC_START_LEFT_TIME, topicStartLeftTime)

            fragment.arguments = args
            return fragment
        }

        // region # Extras
        private object Extras {
            const val APPLICATION_ID = "application-id"
            const val PAGE_ID = "page-id"

            const val TOPIC_ID = "topic-id"
            const val TOPIC_NAME = "topic-name"
            const val TOPIC_START_LEFT_TIME = "topic-start-left-time"
        }
        // endregion
    }
}
