/*
 * Confirms that a meet is complete. create packs the meet id, meet type and mentor flag into
 * arguments, readArguments restores them into fields, and onViewReady picks the title and message
 * text from the type and the role. Cancel only dismisses the dialog. Confirm dismisses it and,
 * when a non-empty id and a known role are present, posts a CompleteMeetEvent on the event bus.
 * The confirm button is tagged for analytics with a label that says whether a mentor or a student
 * confirmed.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.module.meetdetail.helper.event.CompleteMeetEvent

class CompleteMeetDialog : ZHBaseDialogFragment() {

    // Variable

    private var meetId: String? = null

    /**
     * This is nullable because readArguments assigns it through a safe call, which gives null when
     * arguments is null; confirmMessage then returns null.
     */
    private var isMentor: Boolean? = false

    private var meetType: String? = null

    // View

    /**
     * 标题
     */
    private var titleView: TextView? = null

    /**
     * 提示语
     */
    private var messageView: TextView? = null

    /**
     * 取消
     */
    private var cancelView: TextView? = null

    /**
     * 确定
     */
    private var confirmView: TextView? = null

    // Override

    override fun getLayoutResId(): Int {
        return R.layout.dialog_complete_meet
    }

    override fun clearRootView() {
        super.clearRootView()
        titleView = null
        messageView = null
        cancelView = null
        confirmView = null
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        titleView = findView(R.id.title_text_view) as TextView?
        titleView?.let {
            // An unknown or null meetType falls back to the generic order title. For example,
            // "voice" gives the call title and null gives the default.
            it.text = when (meetType) {
                MEET_TYPE_VOICE -> "完成通话"
                MEET_TYPE_QUESTION -> "完成问答"
                MEET_TYPE_OFFLINE -> "完成约见"
                else -> "完成订单"
            }
        }

        messageView = findView(R.id.message_text_view) as TextView?
        messageView?.let {
            // The message is null when the type or role is unknown, which leaves the message text
            // empty.
            it.text = confirmMessage
        }

        cancelView = findView(R.id.cancel_text_view) as TextView?
        cancelView?.let {
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View?) {
                    dismissDialog()
                }
            })
        }

        confirmView = findView(R.id.confirm_text_view) as TextView?

        paramHolder.let {
            it.setScreenName("咨询详情页")
        }
        val confirmViewParams = hashMapOf<String, Any>()
        // Only isMentor == true selects the mentor label; false and null both give the student
        // label.
        confirmViewParams["element_content"] = if (isMentor == true) {
            "行家确认完成"
        } else {
            "学员确认完成"
        }
        AnalyticsTracker.bindViewProperties(confirmView, paramHolder, confirmViewParams)

        confirmView?.let {
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View?) {
                    dismissDialog()
                    // The event is posted after dismissDialog and is skipped when the id is null
                    // or empty or the role is unknown. When the dialog is built through create,
                    // the id is non-null and the role is set, so only an empty id string blocks
                    // the post.
                    if (meetId != null && meetId!!.isNotEmpty() && isMentor != null) {
                        EventBus.post(CompleteMeetEvent(meetId!!))
                    }
                }
            })
        }
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)

        // These values come from the fragment's arguments and use the same keys that create
        // writes.
        meetId = arguments?.getString(PARAM_MEET_ID)
        isMentor = arguments?.getBoolean(PARAM_IS_MENTOR)
        meetType = arguments?.getString(PARAM_MEET_TYPE)
    }

    // Private

    private val confirmMessage: String?
        get() {
            // This returns null at once when the role is unknown. So message text is set only for
            // a known role combined with one of the three known types.
            val isMentor = isMentor ?: return null
            return when (meetType) {
                MEET_TYPE_VOICE -> {
                    // Mentors see the payout notice and students see the notice that private chat
                    // closes. The question variant leaves out the 48-hour wait.
                    if (isMentor) {
                        "请确认已经与对方沟通，完成通话后48小时对方无异议，收入将自动转入您的钱包"
                    } else {
                        "完成通话后，私聊功能将关闭，本次交流结束，确认吗？"
                    }
                }
                MEET_TYPE_OFFLINE -> {
                    if (isMentor) {
                        "请确认已经与对方沟通，完成约见后48小时对方无异议，收入将自动转入您的钱包"
                    } else {
                        "完成约见后，私聊功能将关闭，本次交流结束，确认吗？"
                    }
                }
                MEET_TYPE_QUESTION -> {
                    if (isMentor) {
                        "请确认已经与对方沟通，完成问答后对方无异议，收入将自动转入您的钱包"
                    } else {
                        "完成问答后，私聊功能将关闭，本次交流结束，确认吗？"
                    }
                }
                else -> null
            }
        }

    // Public

    companion object {

        fun create(
            meetId: String, meetType: String?, isMentor: Boolean
        ): CompleteMeetDialog {
            val dialog = CompleteMeetDialog()

            val args = Bundle()
            args.putString(CompleteMeetDialog.PARAM_MEET_ID, meetId)
            args.putBoolean(CompleteMeetDialog.PARAM_IS_MENTOR, isMentor)
            args.putString(CompleteMeetDialog.PARAM_MEET_TYPE, meetType)
            dialog.arguments = args

            // putStyle receives the same Bundle after it has been attached, so anything it writes
            // ends up in the arguments.
            dialog.putStyle(args, 0)

            return dialog
        }

        private const val PARAM_MEET_ID = "meet_id"
        private const val PARAM_IS_MENTOR = "is_mentor"
        private const val PARAM_MEET_TYPE = "meet_type"

        /**
         * Callers must pass one of these strings as meetType to create. Any other value gives the
         * generic title and no message.
         */
        private const val MEET_TYPE_VOICE = "voice"
        private const val MEET_TYPE_OFFLINE = "offline"
        private const val MEET_TYPE_QUESTION = "question"

    }

}
