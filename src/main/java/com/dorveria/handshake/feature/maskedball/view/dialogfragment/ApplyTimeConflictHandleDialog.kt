/*
 * Warns that a chosen sign-up time clashes with another booking, and shows the clashing time in
 * the title. newInstance packs four strings into the arguments, and readArguments reads them back
 * into fields before onCreateContent runs. onCreateContent sizes the window, binds the views and
 * logs one PopupView event. Cancel logs a click and closes the dialog. The sign-up area posts a
 * NameEvent carrying applicationId on RxBus, logs a click and then closes the dialog.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.NameEvent
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

/**
 * topicNo and topicName go into both analytics events; applicationId is used only in the NameEvent sent
 * on sign-up.
 */
class ApplyTimeConflictHandleDialog : RxDialogFragment() {

    private var topicNo: String? = null
    private var topicName: String? = null
    private var timeContent: String? = null
    private var applicationId: String? = null

    private var signUpLayout: ConstraintLayout? = null
    private var cancelButton: TextView? = null
    private var titleView: TextView? = null


    override fun getLayoutId(): Int {
        return R.layout.dialogfragment_apply_time_conflict_handle
    }

    /**
     * The keys must match the ones newInstance writes. A missing key or a missing Bundle leaves
     * the field null.
     */
    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        topicNo = arguments?.getString("topic-no")
        topicName = arguments?.getString("topic-name")
        timeContent = arguments?.getString("time-content")
        applicationId = arguments?.getString("application-id")
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Sets the window attributes to full screen width and content height, with the window
        // centred.
        dialog?.let {
            val window = it.window
            window?.let {
                val layoutParams = window.attributes
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height =  ViewGroup.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
            }
        }

        titleView = findView(R.id.title_time_view)
        cancelButton = findView(R.id.cancel_button)
        signUpLayout = findView(R.id.sign_up_layout)

        // Wraps the time in corner brackets. A null timeContent shows as the literal text null
        // between them.
        titleView?.text = "「$timeContent」"
        cancelButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(resId: Int, view: View?) {
                // The click is logged before dismiss(), so the event still carries this dialog's
                // topic fields.
                reportClick("再想想")
                dismiss()
            }
        })

        signUpLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(resId: Int, view: View?) {
                // The event is posted before dismiss(), so applicationId is handed on while the dialog is
                // still showing.
                RxBus.post(NameEvent(applicationId))
                reportClick("报名本场")
                dismiss()
            }
        })

        // Runs each time the content is built, so each build logs one PopupView.
        trackPopupView()
    }

    private fun trackPopupView() {
        // The page_name, topic_id and topic_name keys are the same ones reportClick sends, so view
        // and click events can be matched by topic.
        val properties: Map<String, Any?> = hashMapOf(
            "page_name" to "报名时间冲突",
            "topic_id" to topicNo,
            "topic_name" to topicName,
        )

        SensorsAnalytics.getInstance().track2("PopupView", properties)
    }

    /**
     * Sends the same three properties as trackPopupView, plus element_content. The caller passes
     * in the label of the tapped button as element_content.
     */
    private fun reportClick(content: String) {
        val properties: Map<String, Any?> = hashMapOf(
            "page_name" to "报名时间冲突",
            "topic_id" to topicNo,
            "topic_name" to topicName,
            "element_content" to content
        )
        SensorsAnalytics.getInstance().track2("PopupClick", properties)
    }

    companion object {
        /**
         * Every parameter may be null. A null is stored as is and read back as null by
         * readArguments.
         */
        fun newInstance(
            topicNo: String?,
            topicName: String?,
            timeContent: String?,
            applicationId: String?
        ): ApplyTimeConflictHandleDialog {
            val fragment = ApplyTimeConflictHandleDialog()
            val arguments = Bundle()
            arguments.putString("topic-no", topicNo)
            arguments.putString("topic-name", topicName)
            arguments.putString("time-content", timeContent)
            arguments.putString("application-id", applicationId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
