/*
 * Lets the user view, edit and submit a short topic they want to talk about today. On each resume
 * it fetches the current topic from TodayTopicApi on the io scheduler and fills the input,
 * preferring the user's own topic over the general one. The submit button trims the text, refuses
 * it when PurifierHelper flags it, posts it, and closes the screen on success. The flags
 * mIsSending and mIsLoadingData stop a second send or load from starting while one is running, and
 * are cleared when the request ends either way. Every request is wrapped with bindToLifecycle and
 * registered through addSubscription on the fragment.
 */
package com.dorveria.handshake.feature.bar.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.module.cafe.analytics.EventTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TodayTopicApi
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.TodayTopic
import com.dorveria.handshake.model5.TopicRequest

import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class BarTodayTopicFragment : FDFragment() {

    private var mInputEditText: EditText? = null
    private var mCounterTextView: TextView? = null
    private var mSubmitTextView: TextView? = null
    /**
     * True from the moment a send passes the sensitive-word check until its request terminates;
     * sendTopic returns early while it is set.
     */
    private var mIsSending = false
    private var mIsLoadingData = false

    /**
     * Each read builds a fresh service and a new Observable, so every loadTopic call issues its
     * own request.
     */
    private val getTodayTopicObservable: Observable<TodayTopic>
        get() = RetrofitClient.getInstance().createService(TodayTopicApi::class.java).getTodayTopic(null).subscribeOn(Schedulers.io())

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("今天想聊")

        // 配置提交按钮
        mSubmitTextView = findView<TextView>(R.id.text_view_submit)
        mSubmitTextView?.text = "完成"
        mSubmitTextView?.visibility = View.VISIBLE
        mSubmitTextView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                KeyboardUtils.hideKeyboard(activity, mInputEditText)
                // Trimming first means input of only spaces becomes empty, and nothing is sent.
                val sentence = mInputEditText?.text?.trim()?.toString()
                if (sentence.isNullOrEmpty()) {
                    return
                }
                sendTopic(sentence)
            }
        })

        // 配置输入框
        mInputEditText = findView<EditText>(R.id.edit_text_reason)
        // Caps the text at 20 characters, the same limit the counter displays.
        mInputEditText?.filters = arrayOf(InputFilter.LengthFilter(20))

        // 配置计数器
        mCounterTextView = findView<TextView>(R.id.text_view_counter)
        mInputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                mCounterTextView?.let {
                    // Recomputes from the field's full length rather than the changed range, e.g.
                    // 7 characters shows 7/20; a missing field counts as 0.
                    it.text = (mInputEditText?.length() ?: 0).toString() + "/20"
                }
            }
        })
        // Must run after the input field is found, since it focuses that field and opens the
        // keyboard on it.
        setupBackButton()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bar_today_topic
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back to this screen replaces whatever was typed with
        // the server's value.
        loadTopic()
    }

    private fun setupBackButton() {
        // 默认获取输入焦点，弹出输入法键盘，光标定位到字符串末尾
        mInputEditText?.requestFocus()
        // Puts the cursor after any existing text, or at 0 when there is none.
        mInputEditText?.setSelection(mInputEditText?.text?.toString()?.length ?: 0)
        KeyboardUtils.showKeyboard(activity, mInputEditText)
    }

    private fun setInputText(topic: String?) {
        mInputEditText?.setText(topic)
        // Moves the cursor to the end after replacing the text; a null topic clears the field and
        // leaves the cursor at 0.
        mInputEditText?.setSelection(mInputEditText?.length() ?: 0)
    }

    private fun sendTopic(topic: String) {
        if (mIsSending) {
            return
        }
        // 敏感词控制
        val level = PurifierHelper.getLevel(topic)
        // Any level other than normal stops here before the flag is set, so a refused topic never
        // leaves mIsSending stuck.
        if (level != "normal") {
            showShortToast("您发送的信息含敏感词，发送失败")
            return
        }
        mIsSending = true
        // doAfterTerminate clears the flag on both success and error; on success the event is
        // tracked and the screen closes, while errors are shown by HttpErrorToastHandler.
        addSubscription(bindToLifecycle(createSendRequest(topic)).doAfterTerminate(object : Action0 {
            override fun call() {
                mIsSending = false
            }
        }).subscribe(Action1<OkResponse> {
            EventTracker.trackTodayTopic("手动", topic)
            goBack() }, HttpErrorToastHandler(this)))
    }

    private fun loadTopic() {
        if (mIsLoadingData) {
            return
        }
        mIsLoadingData = true
        addSubscription(bindToLifecycle(getTodayTopicObservable)
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        mIsLoadingData = false
                    }
                }).subscribe(Action1<TodayTopic> { topic ->
                    val myTopic = topic?.myTodayTopic
                    // The user's own topic wins; only when it is null or empty does the general
                    // topic fill the field, e.g. an empty myTodayTopic with topic set shows topic.
                    if (myTopic.isNullOrEmpty()) {
                        setInputText(topic?.topic)
                    } else {
                        setInputText(myTopic)
                    }
        }, HttpErrorToastHandler(this)))
    }

    private fun createSendRequest(topic: String): Observable<OkResponse> {
        val service = RetrofitClient.getInstance().createService(TodayTopicApi::class.java)
        val request = TopicRequest()
        request.setTopic(topic)
        // Only builds the request on the io scheduler; nothing is posted until sendTopic
        // subscribes.
        return service.postMyTodayTopic(null, request).subscribeOn(Schedulers.io())
    }


    companion object {

        fun newInstance(): BarTodayTopicFragment {
            return BarTodayTopicFragment()
        }
    }
}
