/*
 * Lets a user write a private comment on a meet and post it. The factory serializes the Meet to
 * JSON in the arguments, and initData parses it back. initViews wires a live length counter and
 * sends close, cancel and submit clicks through one listener. A submit that passes validateInput
 * goes to submitFeedback, which sends a CommentRequest built from the current input, announces the
 * posted comment on the event bus and leaves through navigateBack. navigateBack also handles
 * cancel, close and the back key, and either opens ScoreAutonymFragment or pops one entry,
 * depending on which page opened this one.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.business.meet.data.event.MeetCommentPostedEvent
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as FragmentErrorHandler
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager as ApiFactory
import com.dorveria.handshake.mentormeetv1.api.ApiService
import com.dorveria.handshake.model4.CommentRequest
import com.dorveria.handshake.meetapi.model.Meet
import rx.schedulers.Schedulers

class AnonymityFeedBackFragment : FDFragment(), BackPressHandler {

    companion object {

        /**
         * sourcePage is stored as given, so a null value reaches initData as null, and
         * navigateBack then pops one entry.
         */
        fun newInstance(
            sourcePage: String?,
            meet: Meet
        ): AnonymityFeedBackFragment {

            val fragment = AnonymityFeedBackFragment()
            val arguments = Bundle()
            arguments.putString("source_page", sourcePage)
            arguments.putString("meet", Gson().toJson(meet))
            fragment.arguments = arguments
            return fragment
        }
    }

    // 上级页面名，取不到时是null
    private var sourcePage: String? = null

    // 会面对象
    private var meet: Meet? = null

    private var closeButton: ImageView? = null
    private var contentInput: EditText? = null
    private var countText: TextView? = null
    private var cancelText: TextView? = null
    private var submitText: TextView? = null

    /**
     * Close and cancel share one exit, while submit sends nothing unless validateInput returns
     * true.
     */
    private val gkOnClickListener = object : GKOnClickListener() {
        override fun onViewClicked(id: Int, view: View?) {
            when (id) {
                R.id.text_view_cancel, R.id.close_button -> {
                    navigateBack()
                }
                R.id.text_view_submit -> {
                    if (validateInput()) {
                        submitFeedback()
                    }
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        closeButton = findView(R.id.close_button) as ImageView?
        contentInput = findView(R.id.edit_text_content) as EditText?
        countText = findView(R.id.text_view_count) as TextView?
        contentInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts the characters of the whole text after each change; for example, 15 typed
                // characters show "15/800". The counter only displays the length and does not
                // limit input itself.
                val count = "${s?.toString()?.length ?: 0}/800"
                countText?.text = count
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // no-op
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // no-op
            }
        })

        cancelText = findView(R.id.text_view_cancel) as TextView?
        submitText = findView(R.id.text_view_submit) as TextView?

        closeButton?.setOnClickListener(gkOnClickListener)
        // Only cancel and submit get tracking labels; the close button gets the shared click
        // listener without tracking.
        AnalyticsTracker.bindClickTracking(cancelText, screenViewHelper, hashMapOf<String, Any>(
            "element_content" to "取消"
        ))
        cancelText?.setOnClickListener(gkOnClickListener)
        AnalyticsTracker.bindClickTracking(submitText, screenViewHelper, hashMapOf<String, Any>(
            "element_content" to "提交"
        ))
        submitText?.setOnClickListener(gkOnClickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_anonymity_feedback
    }

    override fun releaseViews() {
        super.releaseViews()
        closeButton = null
        contentInput = null
        countText = null
        cancelText = null
        submitText = null
    }

    /**
     * Always returns true after navigateBack, so the back key takes the same route as cancel,
     * including the jump to ScoreAutonymFragment.
     */
    override fun onBackPressed(): Boolean {
        navigateBack()
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        sourcePage = arguments?.getString("source_page")

        // 获取会面对象
        try {
            // If the JSON can't be parsed, the exception is only logged and meet stays null.
            // validateInput then returns false for every submit.
            meet = Gson().fromJson(
                arguments?.getString("meet"),
                object : TypeToken<Meet>() {}.type
            )
        } catch (e: Exception) {
            Logger.log("AnonymityFeedBackFragment", e.message)
        }

        screenViewHelper.apply {
            setScreenName("私密反馈页")
            trackViewScreen()
        }
    }

    private fun validateInput(): Boolean {
        // A meet without an id fails quietly with no toast, and only after that is the text
        // checked. Only null or empty text is rejected, so text made only of spaces passes.
        return if (meet?.id.isNullOrEmpty()) {
            false
        } else {
            val inputText = getInputText()
            if (inputText.isNullOrEmpty()) {
                showShortToast("内容不能为空")
                false
            } else {
                true
            }
        }
    }

    // 获取输入文本
    private fun getInputText(): String? {
        return contentInput?.text?.toString()
    }

    // 反馈提交
    private fun submitFeedback() {
        // Runs on the io scheduler. On success it toasts, posts MeetCommentPostedEvent with the
        // meet id to bus subscribers, then leaves. Any error goes to FragmentErrorHandler instead,
        // and then none of the success steps run.
        addSubscription(
            bindLifecycle(
                ApiFactory.getInstance().create(ApiService::class.java)
                    .createComment(null, meet?.id, buildRequest())
                    .subscribeOn(Schedulers.io())
            )
                .subscribe({
                    showShortToast("评论已提交")
                    EventBus
                        .post(MeetCommentPostedEvent(meet?.id))

                    navigateBack()
                }, FragmentErrorHandler(this))
        )
    }

    // 构造请求体
    private fun buildRequest(): CommentRequest {
        val request = CommentRequest()
        // Reads the input at send time, so the body holds the same text that validateInput just
        // checked.
        request.content = getInputText()
        return request
    }

    // 页面导航
    private fun navigateBack() {
        // Compares by class name. When this page was opened from ScoreAnonymityFragment, leaving
        // starts ScoreAutonymFragment with this class's name as its source page instead of
        // popping. Any other value, null included, pops one entry.
        if (sourcePage == ScoreAnonymityFragment::class.java.name) {
            meet?.let {
                ScoreAutonymFragment
                    .newInstance(AnonymityFeedBackFragment::class.java.name, it)
                    .start()
            }
        } else {
            popBackStackCount(1)
        }
    }
}
