/*
 * Lets a student rate a mentor after a meet by picking one tag and two star scores, then posts the
 * rating and moves on to a follow-up screen. The meet and mentor arrive as Gson JSON strings in
 * the arguments and are parsed in restoreState, which also schedules the scoring tips dialog.
 * bindViews then wires the buttons and fills up to three tag buttons from the mentor's tags.
 * Pressing OK runs validateForm, and submitComment builds a CommentRequest from the shared tagId
 * and scores. The response then decides between ScoreAutonymFragment and
 * AnonymityFeedBackFragment.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.business.meet.data.event.MeetCommentPostedEvent
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ApiErrorHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.meet.view.customview.ScoreView
import com.dorveria.handshake.feature.meet.view.dialogfragment.AnonymousScoringDescriptionDialog
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager
import com.dorveria.handshake.mentormeetv1.api.ApiService
import com.dorveria.handshake.model4.CommentRequest
import com.dorveria.handshake.api.model.CommentResponse
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.mentorapi.model.MentorSearchResult
import com.dorveria.handshake.model6.Tag as TagItem
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ScoreAnonymityFragment : FDFragment {

    override fun getLayoutId(): Int {
        return R.layout.needs_fragment_score_anonymity_student_to_mentor
    }

    // 返回Button点击和确认Button点击的相应
    private val gkOnClickListener = object : GKOnClickListener() {
        // One listener serves the cancel button, the OK button and the description icon, told
        // apart by view id. OK submits only when validateForm passes.
        override fun onViewClicked(id: Int, v: View) {
            when (id) {
                R.id.text_view_cancel -> {
                    finishFragment()
                }
                R.id.text_view_ok -> {
                    if (validateForm()) {
                        submitComment()
                    }
                }
                R.id.image_view_description -> {
                    showScoringDescription()
                }
            }
        }
    }

    /**
     * Empty until bindViews runs. Index i shows the mentor tag at index i, so at most three tags
     * can be picked.
     */
    private var tagViews = arrayOfNulls<RadioButton>(0)

    // 标签选择
    private var tagId: Int? = null
        get() = field

    private var professionalScoreView: ScoreView? = null
    private var attitudeScoreView: ScoreView? = null
    private var descriptionView: ImageView? = null
    private var cancelView: TextView? = null
    private var submitView: TextView? = null

    private var mentor: MentorSearchResult? = null

    // 提供给评论提交Meet
    private var meet: Meet? = null

    constructor() {}

    // 提交表单验证
    private fun validateForm(): Boolean {
        // The checks run in the order tag, professional score, attitude score, so each press
        // reports only the first missing choice in a single toast.
        var valid = true
        // tag span must be selected
        if (this.tagId == null) {
            showShortToast("请选择标签")
            valid = false
        } else if (this.professionalScore == null) {
            showShortToast("专业评分未选择")
            valid = false
        } else if (this.attitudeScore == null) {
            showShortToast("态度评分未选择")
            valid = false
        }
        return valid
    }

    // 专业评分和态度评分获取
    private val attitudeScore: Int?
        get() {
            // Both scores scale the ScoreView value by 1000, so a view score of 4 is sent as 4000.
            // Each is null when its view is unbound or has no score, and validateForm rejects
            // that.
            return this.attitudeScoreView?.score?.let { it * 1000 }
        }

    private val professionalScore: Int?
        get() {
            return this.professionalScoreView?.score?.let { it * 1000 }
        }

    // 提交成功页面
    private fun navigateAfterSubmit(response: CommentResponse?) {
        val meet = this.meet
        if (meet != null && response != null) {
            // Missing response scores count as 0. With scores of 7000 and 8000, both reach 7000
            // and ScoreAutonymFragment opens. With 7000 and 6000, AnonymityFeedBackFragment opens.
            // Nothing opens when meet or response is null.
            val shouldRecommendAutonym = (response.attitudeScore ?: 0) >= 7000
                && (response.professionalScore ?: 0) >= 7000
            if (shouldRecommendAutonym) {
                ScoreAutonymFragment.newInstance(
                    ScoreAnonymityFragment::class.java.name,
                    meet).start()
            } else {
                AnonymityFeedBackFragment.newInstance(ScoreAnonymityFragment::class.java.name, meet)
                    .start()
            }
        }
    }

    protected override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        try {
            // A parse failure is logged and leaves the field null, and a missing argument also
            // yields null. A null meet means the comment is posted with a null meet id and no
            // follow-up screen is shown.
            this.meet = Gson().fromJson(
                this.arguments?.getString("meet"), object : TypeToken<Meet>() {

            }.type)
        } catch (ex: Exception) {
            Logger.log("ScoreAnonymityFragment", ex.message)
        }

        try {
            this.mentor = Gson().fromJson(
                this.arguments?.getString("mentor"), object : TypeToken<MentorSearchResult>() {

            }.type)
        } catch (ex: Exception) {
            Logger.log("ScoreAnonymityFragment", ex.message)
        }

        this.scheduleTipsDialog()

        SA_APP_VIEW_SCREEN_HELPER.setScreenName("学员评星页")
        SA_APP_VIEW_SCREEN_HELPER.trackScreen()
    }


    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        // The findView results are cast as nullable, so a missing view leaves its field null and
        // the later ?. calls skip it.
        this.descriptionView = findView(R.id.image_view_description) as ImageView?
        this.tagViews = arrayOf(
            findView(R.id.radio_button_tag_1) as RadioButton?,
            findView(R.id.radio_button_tag_2) as RadioButton?,
            findView(R.id.radio_button_tag_3) as RadioButton?)
        this.professionalScoreView = findView(R.id.score_view_professional) as ScoreView?
        this.attitudeScoreView = findView(R.id.score_view_attitude) as ScoreView?
        this.cancelView = findView(R.id.text_view_cancel) as TextView?
        this.submitView = findView(R.id.text_view_ok) as TextView?

        if (this.descriptionView != null) {
            this.descriptionView?.setOnClickListener(gkOnClickListener)
        }
        val cancelParams = HashMap<String, Any>()
        cancelParams["element_content"] = "取消"
        // Each button is registered with the analytics tracker under its own element_content
        // before its click listener is set.
        AnalyticsTracker.track(
            this.cancelView,
            SA_APP_VIEW_SCREEN_HELPER,
            cancelParams)
        this.cancelView?.setOnClickListener(gkOnClickListener)
        val submitParams = HashMap<String, Any>()
        submitParams["element_content"] = "提交"
        AnalyticsTracker.track(
            this.submitView,
            SA_APP_VIEW_SCREEN_HELPER,
            submitParams)
        this.submitView?.setOnClickListener(gkOnClickListener)
        // The tags are filled from mentor, so they appear only if restoreState parsed it before
        // this runs.
        updateTagViews()
    }

    // 评论提交
    private fun submitComment() {
        // The request goes out on the io scheduler and is tied to the fragment through
        // bindLifecycle and bindSubscription. Errors go to ApiErrorHandler. On success, the toast,
        // the MeetCommentPostedEvent and the navigation follow in that order.
        bindSubscription(bindLifecycle(Mentormeetv1NetManager.getInstance().create(ApiService::class.java)
            .postMeetComment(
                null,
                this.meet?.id,
                buildCommentRequest()).subscribeOn(Schedulers.io())).subscribe(
            object : Action1<CommentResponse> {
                override fun call(response: CommentResponse?) {
                    showShortToast("评论已提交")
                    EventBusHelper.post(MeetCommentPostedEvent(meet?.id))
                    navigateAfterSubmit(response)
                }
            }, ApiErrorHandler(this)))
    }

    private fun buildCommentRequest(): CommentRequest {
        val request = CommentRequest()
        // tagId is sent as a string and the scores as their scaled values; for example, tag 12
        // becomes "12".
        request.tagId = this.tagId?.toString()
        request.professionalScore = this.professionalScore
        request.attitudeScore = this.attitudeScore
        return request
    }

    private fun showScoringDescription() {
        AnonymousScoringDescriptionDialog.create().show()
    }

    private fun scheduleTipsDialog() {
        // After 300 ms the description dialog opens unless the stored flag
        // is_score_anonymity_tips_dialog_showed is true. Timer errors are passed to ErrorAction.
        bindSubscription(bindLifecycle(Observable.timer(
            300,
            TimeUnit.MILLISECONDS)).subscribe(object : Action1<Long> {
            override fun call(t: Long?) {
                if (!readTipsShownFlag()) {
                    this@ScoreAnonymityFragment.showScoringDescription()
                }
            }
        }, ErrorAction()))
    }

    private fun readTipsShownFlag(): Boolean {
        return SharedPrefs.get("is_score_anonymity_tips_dialog_showed", false)
    }

    override fun releaseViews() {
        super.releaseViews()

        this.descriptionView = null
        this.cancelView = null
        this.submitView = null

        this.professionalScoreView = null
        this.attitudeScoreView = null
    }

    // 标签选择
    private fun updateTagViews() {
        // Only tags whose index fits in tagViews are shown and given a click listener. Each click
        // stores that tag's id in tagId and refreshes the selection of all the shown buttons. With
        // no mentor or no tags, nothing changes.
        this.mentor?.tags?.let { tags ->
            tags.forEachIndexed { index, tag ->
                if (index < this.tagViews.size) {
                    this.tagViews[index]?.visibility = View.VISIBLE
                    this.tagViews[index]?.text = tag?.name
                    this.tagViews[index]?.setOnClickListener(object : GKOnClickListener() {
                        override fun onViewClicked(id: Int, v: View) {
                            this@ScoreAnonymityFragment.tagId = tag?.id
                            this@ScoreAnonymityFragment.refreshTagSelection(tags)
                        }
                    })
                }
            }

            refreshTagSelection(tags)
        }
    }

    private fun refreshTagSelection(tags: List<TagItem?>) {
        for (idx in 0 until tags.size) {
            if (idx < this.tagViews.size) {
                // Selection uses isSelected rather than the RadioButton checked state. A button is
                // selected when its tag id equals tagId, so choosing one tag deselects the others.
                this.tagViews[idx]?.isSelected = this.tagId == tags[idx]?.id
            }
        }
    }

    companion object {
        /**
         * The meet and mentor are serialized with Gson as strings under "meet" and "mentor", the
         * same keys that restoreState reads back.
         */
        fun newInstance(meet: Meet, mentor: MentorSearchResult): ScoreAnonymityFragment {
            val bundle = Bundle()
            bundle.putString("meet", Gson().toJson(meet))
            bundle.putString("mentor", Gson().toJson(mentor))

            val fragment = ScoreAnonymityFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
