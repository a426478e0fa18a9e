/*
 * A sign-up form for a chosen topic, with three text inputs that each show a live "length/limit"
 * counter. initData reads the topic fields from the arguments and the limit from resources, then
 * reports a screen view. initView binds the inputs, watchers and buttons and fills the counters
 * with maxLength, so it relies on initData having run first. On submit, the non-blank inputs go
 * into a SignUpRequest, an IM account is fetched and passed through TopicSubmitMapper, and on
 * success a ChatStateRequest is posted and the application detail page is opened. Back navigation
 * pops to a topic detail or group detail fragment, whichever is found by its tag.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.SignUpRequest
import com.dorveria.handshake.api.model.SignUpResponse
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.util.text.HtmlTextUtils
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.feature.maskedball.model.chat.ImAccountRequests
import rx.functions.Action1

/**
 * Desc: 填写自选话题页面
 */
class SignUpTopicEditFragment : FDFragment(), BackPressHandler {

    private var topicName: String? = null
    private var topicId: String? = null
    private var topicStartTime: String? = null
    /**
     * Bundle.getInt returns 0 for a missing key, so this field is 0 rather than null whenever
     * arguments exist.
     */
    private var chatDuration: Int? = null
    /**
     * The limit is used only as the denominator of the counters and stays 0 until initData reads
     * it.
     */
    private var maxLength: Int = 0

    private var firstInput: EditText? = null
    private var secondInput: EditText? = null
    private var thirdInput: EditText? = null

    /**
     * Builds a new list on every read, keeps the inputs in order and drops blank ones; for
     * example, "a", "  ", "b" gives ["a", "b"].
     */
    private val nonEmptyTexts: List<String>
        get() {
        val texts = mutableListOf<String>()
        firstInput?.text?.let {
            if (!it.isBlank()) {
                texts.add(it.toString())
            }
        }
        secondInput?.text?.let {
            if (!it.isBlank()) {
                texts.add(it.toString())
            }
        }
        thirdInput?.text?.let {
            if (!it.isBlank()) {
                texts.add(it.toString())
            }
        }
        return texts
    }

    private var firstCounter: TextView? = null
    private var secondCounter: TextView? = null
    private var thirdCounter: TextView? = null

    /**
     * Each watcher updates only its own counter after the text changes; its other two callbacks do
     * nothing.
     */
    private val firstWatcher = object : TextWatcher {

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateCount(firstCounter, s)
        }
    }

    private val secondWatcher = object : TextWatcher {

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateCount(secondCounter, s)
        }
    }

    private val thirdWatcher = object : TextWatcher {

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateCount(thirdCounter, s)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        maxLength = resources.getInteger(R.integer.topic_submit_word_limit)
        // Without arguments, no topic field is set and no screen view is tracked.
        arguments?.let { bundle ->
            topicName = bundle.getString("topic_name")
            topicId = bundle.getString("topic_id")
            topicStartTime = bundle.getString("topic_start_time")
            chatDuration = bundle.getInt("topic_chat_duration")
            // trackTopicEdit reads the fields assigned just above, so this call must stay after
            // them.
            trackTopicEdit()
        }
    }

    override fun initView(view: Bundle?) {
        super.initView(view)
        setTitle("报名")
        findViewById<ImageView>(R.id.back).setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClick(viewId: Int, v: View?) {
                onBackPressed()
            }
        })
        findViewById<TextView>(R.id.text_view_topic_title).text = topicName
        findViewById<TextView>(R.id.text_view_description).text =
            HtmlTextUtils.fromHtml(context!!.getString(R.string.submit_topic_desc))
        firstInput = findViewById(R.id.first_input)
        firstCounter = findViewById(R.id.first_count)
        // Shows the counter for the starting text before the watcher is attached; with a limit of
        // 20 and an empty input it shows "0/20".
        updateCount(firstCounter, firstInput?.text)
        firstInput?.addTextChangedListener(firstWatcher)
        secondInput = findViewById(R.id.second_input)
        secondCounter = findViewById(R.id.second_count)
        updateCount(secondCounter, secondInput?.text)
        secondInput?.addTextChangedListener(secondWatcher)
        thirdInput = findViewById(R.id.third_input)
        thirdCounter = findViewById(R.id.third_count)
        updateCount(thirdCounter, thirdInput?.text)
        thirdInput?.addTextChangedListener(thirdWatcher)
        findViewById<TextView>(R.id.submit_btn).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, v: View?) {
                submitTopic()
            }
        })
    }

    private fun updateCount(counterView: TextView?, content: Editable?) {
        // Counts characters, not words, and null content counts as 0; "hello" with a limit of 20
        // shows "5/20".
        val words = content?.length ?: 0
        counterView?.text = "$words/$maxLength"
    }

    private fun submitTopic() {
        val signup = SignUpRequest()
        signup.setTopicId(topicId)
        // If every input is blank, the list is empty and the request is still sent.
        signup.setTopics(nonEmptyTexts)
        // The IM account feeds TopicSubmitMapper, which fails the stream when the username or
        // password is missing, and that error goes to ErrorHandler2.
        val subscribe = bindLifecycle(
            ImAccountRequests.fetchImAccount()
                .flatMap(TopicSubmitMapper(signup))
        )
            .subscribe(object : Action1<SignUpResponse> {
                override fun call(signup: SignUpResponse) {
                    val chatId = signup.signUpId()
                    // The event is posted with the sign-up id even when that id is null or empty.
                    EventBus.post(ChatStateRequest(null, chatId, true))
                    val topicIdVal = topicId
                    val signUpIdVal = signup.signUpId()
                    // The detail page opens only when both the topic id and the sign-up id are
                    // non-empty.
                    if (!topicIdVal.isNullOrEmpty() && !signUpIdVal.isNullOrEmpty()) {
                        ApplicationDetailFragment2.newInstance(
                            topicIdVal, signUpIdVal
                        ).start()
                    }
                }
            }, ErrorHandler2(this@SignUpTopicEditFragment))
        addSubscription(subscribe)
    }

    override fun onBackPressed(): Boolean {
        val fragmentManager = activity?.supportFragmentManager
        // Each tag is a class name plus the topic id or the topic name; the topic detail tag is
        // checked first, so it wins when both fragments exist.
        val topicDetailFragmentTag = "${MaskedBallDetailFragment::class.java.name}@topic:$topicId"
        val groupDetailFragmentTag =
            "${MaskedBallGroupDetailFragment::class.java.name}@topicGroupName:$topicName"
        if (fragmentManager?.findFragmentByTag(topicDetailFragmentTag) != null) {
            popBackStack(topicDetailFragmentTag, false)
        } else if (fragmentManager?.findFragmentByTag(groupDetailFragmentTag) != null) {
            popBackStack(groupDetailFragmentTag, false)
        }
        // Returns true in every case, including when neither tag is found and nothing is popped.
        return true
    }

    private fun trackTopicEdit() {
        val helper = screenViewHelper
        helper.pageName = "填写话题"
        helper.topicId = topicId
        helper.topicName = topicName
        helper.startTime = topicStartTime
        helper.chatDuration = chatDuration
        helper.track()
    }

    override fun getLayoutId() = R.layout.fragment_topic_edit

    override fun getClassName(): String {
        // Reads the id from the arguments instead of topicId, so the result does not depend on
        // initData having run; it uses the same "@topic:" form as the tags in onBackPressed.
        return SignUpTopicEditFragment::class.java.name + "@topic:" + arguments?.getString("topic_id")
    }

    companion object

}
