/*
 * Runs the screen where a user writes a question for a mentor's topic, attaches pictures and
 * submits it as a meet request. onLoadState reads the arguments, derives the appointable flag,
 * loads the saved draft and restores DataHelper; initViews then binds the views and fills them
 * from that state. The picture list in DataHelper is shared: bus events change it and the adapter
 * is refreshed. A submit tap runs checkContent, then startPublish and publishTopic, which uploads
 * the pictures one by one, creates the meet and opens its detail page. The draft is saved or
 * removed when the views are released.
 */
package com.dorveria.handshake.feature.order.view.fragment

import android.Manifest
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.permission.helper.PermissionHelper
import com.dorveria.handshake.common.storage.DraftStore
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment as ZHBaseConfirmDialog
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import com.dorveria.handshake.feature.meet.view.fragment.MeetDetailFragment
import com.dorveria.handshake.feature.order.view.customview.OrderStepProgressView
import com.dorveria.handshake.feature.order.view.dialogfragment.OrderTopicProgressDialog
import com.dorveria.handshake.feature.order.view.helper.OrderTopicMeetCardHelper
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.module.base.support.format.PriceFormatter
import com.dorveria.handshake.module.order.util.ui.ProgressStepHelper
import com.dorveria.handshake.module.order.util.ui.ProtocolTextHelper
import com.dorveria.handshake.app.draft.model.Draft as TopicDraft
import com.dorveria.handshake.module.order.model.helper.DataHelper
import com.dorveria.handshake.module.order.model.event.PermissionGrantedEvent
import com.dorveria.handshake.app.picture.bus.event.PictureRemovedEvent
import com.dorveria.handshake.app.picture.view.adapter.PictureAdapter
import com.dorveria.handshake.business.picture.upload.client.PictureUploadClient
import com.dorveria.handshake.business.picture.upload.config.image.UploadConfig
import com.dorveria.handshake.business.picture.model.PictureItem
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.module.track.core.event.EventTracker
import com.dorveria.handshake.gallery.request.SelectionResult as PictureSelectedEvent
import com.dorveria.handshake.mentor.api.MentorApi as MentorFollowService
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager
import com.dorveria.handshake.mentormeetv1.api.ApiService
import com.dorveria.handshake.mentormeetv1.model.MeetRequest
import com.dorveria.handshake.mentormeetv1.model.MeetResponse
import com.dorveria.third.testinabtesting.AbTesting
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

class OrderTopicFragment : FDFragment() {

    /**
     * 付款类型
     */
    private var payType: String? = null
    /**
     * 价格
     */
    private var price: Int? = null
    /**
     * 限价, 大于等于, 请预约
     */
    private var appointmentLimit: Int? = null
    /**
     * 话题 Id
     */
    private var topicId: Int? = null
    /**
     * 话题 title
     */
    private var topicTitle: String? = null
    /**
     * 约见类型, offline - 线下约见; question - 线上问答; voice - 语音电话
     */
    private var meetType: String? = null
    private var mentorId: String? = null
    private var mentorName: String? = null

    /**
     * When true, appointable is forced to false whatever the price, so the button and steps use
     * the non-appointment texts.
     */
    private var isRecToCurrentUser: Boolean? = false
    /**
     * Passed on to MeetDetailFragment once a meet has been created.
     */
    private var sourcePage: String? = null
    /**
     * Chooses the client that requestMeet builds its Retrofit service from.
     */
    private var saMentorPageFrom: String? = null

    /**
     * 大于等于限价
     */
    private var reachedLimit = false
    /**
     * 是否可预约
     */
    private var appointable = false

    /**
     * Holds the picture paths, the isPublishing flag and the isSubmitted flag. It is written to
     * and read back from the saved state as JSON.
     */
    private var dataHelper: DataHelper? = null
    private var meetCardHelper: OrderTopicMeetCardHelper? = null

    /**
     * Draft storage under the "order_topic_draft" name. Each entry is keyed by draftKey, so every
     * mentor and topic pair keeps its own text.
     */
    private var draftStore: DraftStore<TopicDraft>? = null
    private var draft: TopicDraft? = null

    private var stepProgressView: OrderStepProgressView? = null
    private var pictureList: RecyclerView? = null
    /**
     * 提交按钮
     */
    private var submitView: TextView? = null
    private var progressDialog: OrderTopicProgressDialog? = null
    private var titleView: TextView? = null
    private var priceView: TextView? = null
    private var contentEditText: EditText? = null
    private var countView: TextView? = null
    private var protocolView: TextView? = null

    /**
     * Of the view ids this listener receives, only the submit view's id is handled; it starts the
     * content check.
     */
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(lastClickViewId: Int, v: View?) {
            when (lastClickViewId) {
                R.id.view_store_delete_reason -> submitTopic()
            }
        }
    }

    /**
     * The raw, untrimmed text. It is null once releaseViews has cleared contentEditText, which is
     * why saveDraft has to run before that.
     */
    private val contentText: String?
        get() {
            if (contentEditText != null) {
                val editable = contentEditText!!.text
                if (editable != null) {
                    return editable.toString()
                }
            }
            return null
        }

    /**
     * For example, mentor "m12" and topic 7 give "m12-7". A missing mentorId is rendered by the
     * string template as "null".
     */
    private val draftKey: String
        get() = "$mentorId-$topicId"

    /**
     * 提交前检查内容
     */
    private val checkContent: Observable<Boolean>
        get() {
            // Trims the text, then chooses the first matching case. Blank-only input counts as
            // empty and yields false. When an intro card is shown, confirmIfIncomplete decides
            // first; text under 10 characters goes to the confirm dialog; the publishing flag is
            // consulted only in the last case. For example, "  hello   " trims to "hello", which
            // has 5 characters and so opens the dialog.
            return Observable.just(contentText?.let { formatContent(it) }).flatMap { contentString ->
                if (contentString.isNullOrEmpty()) {
                    showShortToast("内容不能为空")
                    Observable.just(false)
                } else if (meetCardHelper != null && meetCardHelper!!.shouldShowIntroCard()) {
                    KeyboardUtils.hideKeyboard(activity, contentEditText)
                    // If the card data is not complete (first is false) and the text is short, the
                    // user is asked to confirm; otherwise the helper's own decision (second) is
                    // passed on.
                    meetCardHelper?.confirmIfIncomplete(fragmentId)?.flatMap { zipData2 ->
                        if (!zipData2.first && contentString.length < 10) {
                            showConfirmDialog()
                        } else {
                            Observable.just(zipData2.second)
                        }
                    }
                } else if (contentString.length < 10) {
                    KeyboardUtils.hideKeyboard(activity, contentEditText)
                    showConfirmDialog()
                } else if (dataHelper != null && dataHelper!!.isPublishing) {
                    showShortToast("正在发布中")
                    Observable.just(false)
                } else {
                    Observable.just(true)
                }
            }
        }

    /**
     * The condition is true when dataHelper or its list is null or the list is empty; that case
     * emits a single null list. Otherwise concatMap uploads the files one at a time in list order,
     * and toList emits all the results together once every upload has finished.
     */
    private val uploadPictures: Observable<List<PictureItem>>
        get() = if (dataHelper?.pictures?.isEmpty() != false) {
            Observable.just<List<PictureItem>>(null)
        } else {
            Observable.from(dataHelper?.pictures)
                    .concatMap { path -> PictureUploadClient.upload(file = File(Uri.parse(path).path), config = UploadConfig.create()) }
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext { e ->
                        // A failed upload stops the publish: the user is told, and no meet is created.
                        Logger.log("OrderTopicFragment", e.message)
                        showShortToast("图片上传失败，请重试")
                        Observable.empty()
                    }
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_topic
    }

    /**
     * Bundle.getInt returns 0 for a missing key. So with no price and no limit, 0 >= 0 makes
     * reachedLimit true; with price 200 and limit 150 it is also true. The arguments must be read
     * before initDraftStore, because draftKey is built from mentorId and topicId.
     */
    override fun onLoadState(savedInstanceState: Bundle?) {
        super.onLoadState(savedInstanceState)
        val fragmentArguments = arguments
        if (fragmentArguments != null) {
            payType = fragmentArguments.getString("pay_type")
            price = fragmentArguments.getInt("price")
            appointmentLimit = fragmentArguments.getInt("appointment_limit")
            topicId = fragmentArguments.getInt("topic_id")
            topicTitle = fragmentArguments.getString("topic_title")
            meetType = fragmentArguments.getString("meet_type")
            mentorId = fragmentArguments.getString("mentor_id")
            mentorName = fragmentArguments.getString("mentor_name")
            isRecToCurrentUser = fragmentArguments.getBoolean("is_rec_to_current_user")
            sourcePage = fragmentArguments.getString("source_page")
            saMentorPageFrom = fragmentArguments.getString("sa_mentor_page_from")
        }
        reachedLimit = (price ?: 0) >= (appointmentLimit ?: 0)
        appointable = if (isRecToCurrentUser == true) false else reachedLimit
        initDraftStore()
        restoreDataHelper(savedInstanceState)
        val helper = OrderTopicMeetCardHelper()
        meetCardHelper = helper
        // Registers the card helper for this fragment's lifecycle callbacks. It is dropped again
        // in releaseViews.
        lifecycle.addObserver(helper)
        trackPageView()
    }

    /**
     * Sends the page view with the meet type mapped to a display label, with a fallback label for
     * any other type. topicId is added only when it is non-null.
     */
    private fun trackPageView() {
        val screenViewHelper = screenViewHelper

        screenViewHelper.setScreenName("咨询页")

        val consult = when (meetType) {
            "offline" -> "线下约见"
            "question" -> "线上问答"
            "voice" -> "语音电话"
            else -> "未知"
        }
        screenViewHelper.contentType = consult
        screenViewHelper.tutorId = mentorId
        screenViewHelper.tutorName = mentorName
        screenViewHelper.payValue = price
        screenViewHelper.beAbove = reachedLimit
        val topicId = topicId
        if (topicId != null) {
            screenViewHelper.topicId = topicId.toString()
        }

        screenViewHelper.track()
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        // The whole helper is stored as JSON, so pictures and the submitted flag survive
        // recreation. The publishing flag is cleared on restore, as no request outlives it.
        outState?.putString("data-helper", Gson().toJson(dataHelper))
    }

    /**
     * The adapter gets dataHelper's picture list. The bus handlers change that list and then call
     * refreshPictureAdapter instead of creating a new adapter.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        submitView = findViewById(R.id.view_store_delete_reason) as TextView
        stepProgressView = findViewById(R.id.rl_container) as OrderStepProgressView
        findViewById<View>(R.id.layout_go_meet_warming)
        titleView = findViewById(R.id.text_topic_title) as TextView
        priceView = findViewById(R.id.view_store_link) as TextView
        contentEditText = findViewById(R.id.edit_search) as EditText
        countView = findViewById(R.id.text_input_count) as TextView
        pictureList = findViewById(R.id.first_back_to_classify) as RecyclerView
        if (pictureList != null) {
            pictureList!!.adapter = PictureAdapter(fragmentId, dataHelper?.pictures)
        }
        protocolView = findViewById(R.id.text_follow_state) as TextView

        meetCardHelper?.bindViews(rootView)
        setupViews()
        requestFocusDelayed()
    }

    /**
     * saveDraft must run before contentEditText is set to null; otherwise contentText would be
     * null and the draft would be deleted.
     */
    override fun releaseViews() {
        super.releaseViews()
        saveDraft()
        stepProgressView = null
        pictureList = null
        titleView = null
        priceView = null
        contentEditText = null
        countView = null
        meetCardHelper?.unbindViews()
        meetCardHelper = null
    }

    override fun onRelease() {
        super.onRelease()
        dataHelper?.release()
    }

    /**
     * Every subscription filters on fragmentId, so events meant for other instances of this screen
     * are ignored.
     */
    override fun subscribeEvents() {
        super.subscribeEvents()

        // A permission event leads to a request for the storage permissions. If they are granted,
        // the image picker opens under this fragmentId, so its result can be matched by the
        // selection filter below.
        bindSubscription(bindLifecycle(EventBus.observe(PermissionGrantedEvent::class.java)).filter { event -> fragmentId == event.fragmentId }.flatMap {
            PermissionHelper.request(this@OrderTopicFragment, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }.subscribe({ granted ->
            if (granted) {
                SelectImageFragment.newInstance(fragmentId, 3, dataHelper?.pictures).startFragment()
            } else {
                showShortToast("获取权限失败")
            }
        }, ErrorAction()))

        // A selection replaces the whole list instead of adding to it. Null or empty paths leave
        // the list empty.
        bindSubscription(bindLifecycle(EventBus.observe(PictureSelectedEvent::class.java)).filter { event -> fragmentId == event.index }.subscribe({ event ->
            dataHelper?.pictures?.clear()
            val paths = event.paths
            if (paths != null && !paths.isEmpty()) {
                dataHelper?.pictures?.addAll(paths)
            }
            refreshPictureAdapter()
        }, ErrorAction()))

        // The adapter is refreshed only when the path was actually in the list.
        bindSubscription(bindLifecycle(EventBus.observe(PictureRemovedEvent::class.java)).filter { event -> fragmentId == event.fragmentId }.subscribe({ event ->
            if (dataHelper?.pictures?.remove(event.path) == true) {
                refreshPictureAdapter()
            }
        }, ErrorAction()))
    }

    /**
     * With no saved state, or when the JSON is missing or fails to parse, a fresh DataHelper is
     * used. Gson returns null for a null string, and the null check after the try covers that
     * case.
     */
    private fun restoreDataHelper(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            dataHelper = DataHelper()
        } else {
            try {
                dataHelper = Gson().fromJson(savedInstanceState.getString("data-helper"), object : TypeToken<DataHelper>() {

                }.type)
            } catch (e: Exception) {
                Logger.log("OrderTopicFragment", e.message)
            }

        }
        if (dataHelper == null) {
            dataHelper = DataHelper()
        }
        dataHelper?.isPublishing = false
    }

    /**
     * Tries to load a stored draft under draftKey. The new draft is kept first so that load has a
     * template with that key.
     */
    private fun initDraftStore() {
        draftStore = DraftStore("order_topic_draft")
        val helperDraft = TopicDraft(draftKey)
        draft = helperDraft
        draft = draftStore?.load(helperDraft)
    }

    /**
     * The title falls back to a default only for the question type when topicTitle is null. The
     * price is shown with a currency sign before the formatted value.
     */
    private fun setupViews() {
        setupSubmitButton()
        ProgressStepHelper.setupSteps(stepProgressView, null, appointable, meetType)
        if (titleView != null) {
            titleView!!.text = if (meetType == "question") topicTitle ?: "线上问答" else topicTitle
        }
        val priceText = "¥" + PriceFormatter.format(price)
        if (priceView != null) {
            priceView!!.text = priceText
        }
        setupContentInput()
        setupProtocolText()
    }

    /**
     * With no context the method returns right after setting the title, and the button gets no
     * color, text or click listener. The analytics binding reads the button text, so it has to
     * come after the text is set.
     */
    private fun setupSubmitButton() {
        setTitle("问题描述")
        val context = context ?: return
        submitView?.setTextColor(ResourceUtils.getColor(context, R.color.ProgressForward))
        submitView?.visibility = View.VISIBLE
        submitView?.paintFlags = Paint.FAKE_BOLD_TEXT_FLAG
        submitView?.text = if (appointable) "立即预约" else "提交问题"
        AnalyticsTracker.bindElement(submitView, screenViewHelper, HashMap<String, Any?>().apply {
            put("element_content", submitView?.text.toString())
        })
        submitView?.setOnClickListener(clickListener)
    }

    private fun setupProtocolText() {
        if (protocolView != null) {
            protocolView!!.text = ProtocolTextHelper.buildProtocolText(appointable, meetType)
            protocolView!!.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * The watcher is added before the draft text is put in, so setText also updates the counter.
     * For example, 12 restored characters show "12/800".
     */
    private fun setupContentInput() {
        if (contentEditText != null) {
            val hint = when (meetType) {
                "offline" -> resources.getString(R.string.hint_input_content_offline)
                "voice" -> resources.getString(R.string.hint_input_content_voice)
                else -> resources.getString(R.string.hint_input_content_question)
            }
            contentEditText!!.setHint(hint)
        }
        if (contentEditText != null) {
            contentEditText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                    // Nothing to do
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Nothing to do
                }

                override fun afterTextChanged(editable: Editable?) {
                    countView?.text = "${editable?.toString()?.length ?: 0}/800"
                }
            })
        }
        if (contentEditText != null) {
            contentEditText!!.setText(draft?.content)
        }
    }

    /**
     * Waits 300 ms before focusing the input and showing the keyboard. The cursor is put at the
     * end of any restored draft text.
     */
    private fun requestFocusDelayed() {
        bindSubscription(bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS)).subscribe({
            if (contentEditText != null) {
                contentEditText!!.requestFocus()
                contentEditText!!.setSelection(contentText?.length ?: 0)
                KeyboardUtils.showKeyboard(activity, contentEditText)
            }
        }, ErrorAction()))
    }

    /**
     * 发布话题
     */
    private fun publishTopic() {
        // Turns the uploaded items into a list of URLs, or null when there are none, and then
        // creates the meet. A response with a non-empty id marks the helper as submitted, so
        // saveDraft deletes the draft. doAfterTerminate closes the dialog and clears isPublishing
        // on success, on error, and when a failed upload ends the stream without an item.
        bindSubscription(bindLifecycle(uploadPictures.map { items ->
            if (items == null || items.isEmpty()) {
                null
            } else {
                val paths = ArrayList<String>()
                for (item in items) {
                    if (item != null) {
                        paths.add(item.url!!)
                    }
                }
                paths
            }
        }.flatMap { paths ->
            requestMeet(contentText, paths, saMentorPageFrom)
        }).doOnNext { meetResponse -> if (!meetResponse?.id.isNullOrEmpty()) { dataHelper?.isSubmitted = true } }
                .doAfterTerminate {
                    progressDialog?.dismissDialog()
                    dataHelper?.isPublishing = false
                }
                .doOnNext { meetResponse ->
                    if (!meetResponse?.id.isNullOrEmpty()) {
                        AbTesting.setLabel("style1", "style1")
                        AbTesting.track("neworder")
                    }
                }
                .subscribe({ meetResponse ->
                    val meetId = meetResponse?.id
                    if (meetId == null || meetId.length == 0) {
                        showShortToast("发布失败")
                    } else {
                        MeetDetailFragment.newInstance(sourcePage, meetId, true).startFragment()
                    }
                }, ErrorHandler2(this)))
    }

    /**
     * Builds the meet API from the client chosen by pageFrom and runs createMeet on the IO
     * scheduler. The intro event is tracked only when the card is shown.
     */
    private fun requestMeet(content: String?, pictures: List<String>?, pageFrom: String?): Observable<MeetResponse> {
        val meetApi = Mentormeetv1NetManager.getInstance().getRetrofit(MentorFollowService.getClient(pageFrom)).create(ApiService::class.java)
        return meetApi.createMeet(null, buildMeetRequest(content!!, pictures)).subscribeOn(Schedulers.io()).doOnNext {
            if (meetCardHelper != null && meetCardHelper!!.shouldShowIntroCard()) {
                EventTracker.track("sentIntro", meetCardHelper?.introCard)
            }
        }
    }

    /**
     * topicId is set only when it is non-null. The card is attached only when hasCard is true, and
     * hasCard is false whenever meetCardHelper is null.
     */
    private fun buildMeetRequest(content: String, pictures: List<String>?): MeetRequest {
        val request = MeetRequest()
        request.payType = payType
        request.pictures = pictures
        request.content = content
        val topicId = topicId
        if (topicId != null) {
            request.topicId = topicId
        }
        request.meetType = meetType
        request.mentorId = mentorId
        request.hasCard = meetCardHelper?.shouldShowIntroCard() == true
        if (request.hasCard) {
            request.card = meetCardHelper?.introCard
        }
        return request
    }

    /**
     * Publishing starts only when the check emits true; false or an empty result does nothing
     * more.
     */
    private fun submitTopic() {
        bindSubscription(bindLifecycle(checkContent).subscribe({
            if (it) {
                startPublish()
            }
        }, ErrorAction()))
    }

    /**
     * The flag is set before the upload starts, so while the request runs, checkContent's last
     * case refuses a second tap.
     */
    private fun startPublish() {
        dataHelper?.isPublishing = true
        val editText = contentEditText
        if (editText != null) {
            editText.clearFocus()
            KeyboardUtils.hideKeyboard(activity, editText)
        }
        showProgressDialog()
        publishTopic()
    }

    /**
     * One dialog instance is created on first use and reused for every later publish.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = OrderTopicProgressDialog.createInstance()
        }
        progressDialog?.showDialog()
    }

    /**
     * Emits true only when the dialog result is a non-null false. A true or null result gives
     * false, and the submission stops.
     */
    private fun showConfirmDialog(): Observable<Boolean> {
        val builder = ZHBaseConfirmDialog.Builder()
        builder.setMessage("详细的问题描述有助于行家接单哦，\n是否完善一下")
        builder.setPositiveText("去完善")
        builder.setNegativeText("继续提交")
        return builder.build().observeResult().map { result -> result != null && !result }
    }

    /**
     * Three outcomes: a submitted meet removes the draft, empty text removes it, and any other
     * text is stored under draftKey. For example, text "abc" that was never submitted is saved as
     * the draft's content.
     */
    private fun saveDraft() {
        if (draft == null) {
            draft = TopicDraft(draftKey)
        }
        if (dataHelper != null && dataHelper!!.isSubmitted) {
            draftStore?.remove(draft)
        } else {
            val contentString = contentText
            if (contentString.isNullOrEmpty()) {
                draftStore?.remove(draft)
            } else {
                draft?.content = contentString
                draftStore?.save(draft)
            }
        }
    }

    /**
     * The text as checkContent judges it: without leading and trailing blanks, so blank-only
     * content counts as empty.
     */
    private fun formatContent(content: String): String = content.trim()

    /**
     * Does nothing when the list has no PictureAdapter, because of the safe cast.
     */
    private fun refreshPictureAdapter() {
        if (pictureList != null) {
            val adapter = pictureList!!.adapter as? PictureAdapter
            adapter?.refreshItems()
        }
    }

    companion object

}
