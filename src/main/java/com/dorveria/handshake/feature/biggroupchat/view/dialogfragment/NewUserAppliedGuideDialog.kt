/*
 * Guide dialog for a new user who has applied to a party that has not opened yet. It shows the
 * time left before the mic opens and offers two buttons. Both buttons store the same preference
 * flag, send a click event to SensorsAnalytics and dismiss the dialog; only the listen button also
 * posts a SaFromHolder event on RxBus. Arguments pass through newInstance into the bundle and are
 * read back in readArguments before onCreateContent uses them.
 */
package com.dorveria.handshake.feature.biggroupchat.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.visitor.SaFromHolder
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

class NewUserAppliedGuideDialog : RxDialogFragment() {

    companion object {
        fun newInstance(remainingSeconds: Long, topicId: String?, topicName: String?): NewUserAppliedGuideDialog {
            return NewUserAppliedGuideDialog().apply {
                arguments = Bundle().apply {
                    putLong("remaining_seconds", remainingSeconds)
                    putString("topic_id", topicId)
                    putString("topic_name", topicName)
                }
            }
        }
    }

    private var remainingSeconds: Long = 0
    private var topicId: String? = null
    private var topicName: String? = null

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        // A missing bundle yields 0. With 0, the dialog reads "0分钟".
        remainingSeconds = arguments?.getLong("remaining_seconds") ?: 0
        topicId = arguments?.getString("topic_id")
        topicName = arguments?.getString("topic_name")
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_new_user_applied_guide
    }

    private var remainingText: TextView? = null
    private var knowButton: TextView? = null
    private var goButton: TextView? = null

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Widens the window to full width, keeps the height at wrap content and centres it; a null
        // dialog or window skips this.
        dialog?.window?.let {
            it.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.setGravity(Gravity.CENTER)
        }

        remainingText = findView(R.id.remaining_text) as TextView?
        knowButton = findView(R.id.know_button) as TextView?
        goButton = findView(R.id.go_button) as TextView?

        if (remainingSeconds / 1000 / 60 > 60) {
            remainingText?.text =
                    "距离本场聚会开麦，还有${remainingSeconds / 1000 / 60 / 60}小时"
        } else {
            remainingText?.text =
                    "距离本场聚会开麦，还有${remainingSeconds / 1000 / 60}分钟"

        }

        knowButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Both buttons write this key with true, so either choice records that the guide
                // was shown.
                PrefsStore.instance.putBoolean(
                        "has_shown_new_user_waiting_sign_in_guide_dialog",
                        true
                )
                trackButtonClick("知道了")
                dismiss()
            }
        })
        goButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                PrefsStore.instance.putBoolean(
                        "has_shown_new_user_waiting_sign_in_guide_dialog",
                        true
                )
                // Subscribers to SaFromHolder receive "guide_to_listen" as the source before the
                // dialog closes.
                RxBus.post(SaFromHolder("guide_to_listen"))

                trackButtonClick("去旁听")
                dismiss()

            }
        })

        // A PopupView event is sent each time the content is created.
        trackPopupView()
    }

    private fun trackPopupView() {
        val properties = HashMap<String, Any?>()
        properties["page_name"] = "先去旁听"
        properties["topic_id"] = topicId
        properties["topic_name"] = topicName
        properties["popup_from"] = "局介绍"
        SensorsAnalytics.getInstance().track2("PopupView", properties)
    }

    private fun trackButtonClick(elementContent: String?) {
        val properties = HashMap<String, Any?>()
        properties["page_name"] = "先去旁听"
        properties["topic_id"] = topicId
        properties["topic_name"] = topicName
        // The click event uses the key page_from, while trackPopupView uses popup_from. Both use
        // the same "局介绍" value.
        properties["page_from"] = "局介绍"
        properties["element_content"] = elementContent
        SensorsAnalytics.getInstance().track2("PopupClick", properties)
    }
}
