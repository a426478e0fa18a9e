/*
 * A confirmation dialog asks whether to go listen in on a topic and reports the answer through a
 * single-shot Maybe. The topic reaches the dialog as JSON in its arguments. readArguments parses
 * that JSON, builds the analytics base properties and sends a PopupView event. Each button sets
 * choice and then dismisses the dialog. onDismiss turns choice into the Maybe's terminal event.
 * observeResult hands out that Maybe, and disposing it closes the dialog if it is still attached.
 */
package com.dorveria.handshake.feature.outlook.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import java.util.HashMap

/**
 * 三观测评结果返回时，提示是否去旁听这个话题
 */
class LeadToListenDialog : StyledDialogFragment() {

    /**
     * MaybeSubject delivers at most one terminal event, so the dialog yields one answer per
     * instance.
     */
    private val subject = MaybeSubject.create<Boolean>()
    /**
     * Stays null until a button is pressed, and emitResult maps null to an empty completion.
     */
    private var choice: Boolean? = null
    /**
     * Null when the arguments held no readable topic, which turns both tracking methods into
     * no-ops.
     */
    private var trackParams2: HashMap<String, Any?>? = null

    override fun getLayoutId(): Int = R.layout.dialog_lead_to_listen

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Outside taps cannot close the dialog, so a dismissal without a choice has to come from
        // another path, such as back press or disposal.
        dialog?.setCanceledOnTouchOutside(false)

        val leftBtnTextView: TextView? = findViewById(R.id.text_view_left)
        if (leftBtnTextView != null) {
            leftBtnTextView.text = "不了"
            leftBtnTextView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, clickedView: View?) {
                    trackClick("不了")
                    // choice must be set before dismissAllowingStateLoss, because onDismiss reads
                    // it to decide what to emit.
                    choice = false
                    dismissAllowingStateLoss()
                }
            })
        }

        val rightBtnTextView: TextView? = findViewById(R.id.text_view_right)
        if (rightBtnTextView != null) {
            rightBtnTextView.text = "去旁听"
            rightBtnTextView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, clickedView: View?) {
                    trackClick("去旁听")
                    choice = true
                    dismissAllowingStateLoss()
                }
            })
        }

        val contentTextView: TextView? = findViewById(R.id.tv_content)
        if (contentTextView != null) {
            contentTextView.text = "刚好有几个同样是新手的小伙伴，正在连麦聊这个话题，要不要先去旁听下？"
        }
    }

    /**
     * The result is emitted only after the base dismissal has run, so every way of closing the
     * dialog ends the Maybe.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        emitResult()
    }

    /**
     * choice true gives onSuccess(true), false gives onSuccess(false), and null gives onComplete
     * with no value.
     */
    private fun emitResult() {
        // The local copy of the mutable property lets Kotlin smart-cast it to a non-null Boolean.
        val choice: Boolean? = choice
        if (choice != null) {
            subject.onSuccess(choice)
        } else {
            subject.onComplete()
        }
    }

    private fun trackPopupView() {
        trackParams2?.let { SensorsAnalytics.getInstance().track2("PopupView", it) }
    }

    /**
     * The base map is copied, so element_content never lands in trackParams2. For example,
     * {page_name, topic_id, topic_name} plus element_content="不了" is sent as a new map.
     */
    private fun trackClick(content: String) {
        trackParams2?.let {
            val properties = HashMap<String, Any?>().apply {
                putAll(it)
                put("element_content", content)
            }
            SensorsAnalytics.getInstance().track2("PopupClick", properties)
        }
    }

    fun observeResult(): Maybe<Boolean> {
        postEmptyEvent()
        // Disposing still triggers onDismiss and emitResult, but by then nobody is subscribed to
        // the event.
        return subject.doOnDispose {
            if (this.isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        arguments?.let {
            // Because let is inline, this return leaves readArguments entirely when the key is
            // absent.
            val topicValue = it.getString(SA_TOPIC_KEY) ?: return
            // newInstance(null) stores Gson's "null" string, which parses back to null here, so no
            // tracking happens.
            val topic: SaTopic? = Gson().fromJson(topicValue, SaTopic::class.java)
            if (topic != null) {
                buildTrackParams2(topic)
                trackPopupView()
            }
        }
    }

    private fun buildTrackParams2(topic: SaTopic) {
        trackParams2 = HashMap<String, Any?>().apply {
            put("page_name", "三观结果返回引导去旁听")
            put("topic_id", topic.id)
            put("topic_name", topic.name)
        }
    }

    companion object {
        private const val SA_TOPIC_KEY = "sa_topic_key"

        fun newInstance(saTopic: SaTopic?): LeadToListenDialog {
            val fragment = LeadToListenDialog()
            val arguments = Bundle()
            fragment.putStyle(arguments, 0)
            arguments.putString(SA_TOPIC_KEY, Gson().toJson(saTopic))
            fragment.arguments = arguments
            return fragment
        }
    }

}
