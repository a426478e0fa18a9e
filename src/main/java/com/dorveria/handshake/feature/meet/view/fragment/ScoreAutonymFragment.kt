/*
 * Lets a user write and submit a comment on a meet. The meet arrives as JSON in the arguments and
 * is parsed in initData, together with the source page name. bindViews reads both, so it depends
 * on initData having run first. On submit, validateInput gates doSubmit, which posts the text for
 * the meet's id on the io scheduler. On success it shows a toast, broadcasts
 * MeetCommentPostedEvent and leaves through navigateBackToSource. Skip, back press and success all
 * leave through navigateBackToSource, so the same source-dependent pop rule applies to every exit.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler as FragmentErrorAction
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.business.meet.data.event.MeetCommentPostedEvent
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager as ApiFactory
import com.dorveria.handshake.mentormeetv1.api.ApiService
import com.dorveria.handshake.model4.CommentRequest
import com.dorveria.handshake.api.model.CommentResponse
import com.dorveria.handshake.meetapi.model.Meet
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Implementing BackPressHandler lets onBackPressed send the back key through navigateBackToSource
 * instead of a plain pop.
 */
class ScoreAutonymFragment : FDFragment(), BackPressHandler {

    private var sourcePage: String? = null
    /**
     * Stays null if the JSON fails to parse. In that case the avatar loads a null URL, the private
     * feedback click does nothing, and validateInput rejects submission.
     */
    private var meet: Meet? = null
    private var displayOptions: DisplayImageOptions? = null
    private var avatarImage: ImageView? = null
    private var commentInput: EditText? = null
    private var wordCountView: TextView? = null
    private var skipView: TextView? = null
    private var submitView: TextView? = null
    private var privateFeedbackView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_score_autonym
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        sourcePage = arguments?.getString(SOURCE_PAGE_KEY)
        try {
            // A parse failure is caught and only logged, so the screen still opens without a meet.
            meet = Gson().fromJson<Meet>(arguments?.getString(MEET_KEY), object : TypeToken<Meet>(){}.type)
        } catch (e: Exception) {
            Logger.log(TAG, e.message)
        }
        // The corner radius is half of avatar_size, so an avatar_size of 96px gives a 48px radius
        // for the round display options.
        val radius = resources.getDimensionPixelOffset(R.dimen.avatar_size) / 2
        displayOptions = ImageOptionsFactory.createRoundOptions(radius, ResourceUtils.getDrawable(context!!, R.drawable.bg_round_square_default))
        screenViewHelper.setScreenName(SCREEN_NAME)
        screenViewHelper.reportPageView()
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)
        avatarImage = findView(R.id.mSignUpAvatar) as ImageView?
        commentInput = findView(R.id.mCommentInput) as EditText?
        wordCountView = findView(R.id.mWordCountTextView) as TextView?
        commentInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Shows the current character count against 800; for example, 12 typed characters
                // display "12/800", and a null editable displays "0/800".
                wordCountView?.text = "${editable?.toString()?.length ?: 0}/800"
            }
        })
        skipView = findView(R.id.mSkipTextView) as TextView?
        submitView = findView(R.id.mSubmitTextView) as TextView?
        privateFeedbackView = findView(R.id.mPrivateFeedbackTextView) as TextView?
        AnalyticsTracker.trackViewClick(privateFeedbackView, screenViewHelper, hashMapOf<String, Any>("element_content" to "私密反馈"))
        // sourcePage holds a class name string passed through newInstance, so it is compared
        // against a class name here.
        if (sourcePage == ScoreAnonymityFragment::class.java.name) {
            privateFeedbackView?.visibility = View.VISIBLE
            privateFeedbackView?.setOnClickListener(object : GKOnClickListener(){
                override fun onViewClicked(viewId: Int, view: View) {
                    // Acts only when a meet was parsed. It hides the button and opens
                    // AnonymityFeedBackFragment with this class name as its source.
                    meet?.let {
                        privateFeedbackView?.visibility = View.GONE
                        AnonymityFeedBackFragment.newInstance(this@ScoreAutonymFragment::class.java.name, it).start()
                    }
                }
            })
        } else {
            privateFeedbackView?.visibility = View.GONE
        }
        setupViews()
    }

    private fun setupViews() {
        avatarImage?.let {
            ImageLoader.getInstance().displayImage(meet?.getAvatarInfo()?.getUrl(), it, displayOptions)
        }
        AnalyticsTracker.trackViewClick(skipView, screenViewHelper, hashMapOf<String, Any>("element_content" to "跳过"))
        skipView?.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(viewId: Int, view: View) {
                navigateBackToSource()
            }
        })
        AnalyticsTracker.trackViewClick(submitView, screenViewHelper, hashMapOf<String, Any>("element_content" to "提交"))
        submitView?.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(viewId: Int, view: View) {
                if (validateInput()) {
                    doSubmit()
                }
            }
        })
    }

    override fun releaseViews() {
        super.releaseViews()
        avatarImage = null
        commentInput = null
        wordCountView = null
        skipView = null
        submitView = null
        privateFeedbackView = null
    }

    private fun validateInput(): Boolean {
        // A missing or empty meet id rejects the submit silently, with no toast, unlike the
        // empty-text case below.
        if (meet?.getId()?.isNotEmpty() != true) {
            return false
        }
        if (getInputText()?.isNotEmpty() != true) {
            showShortToast("内容不能为空")
            return false
        }
        return true
    }

    private fun getInputText() = commentInput?.text?.toString()

    override fun onBackPressed(): Boolean {
        navigateBackToSource()
        // Returning true marks the back press as handled after navigating.
        return true
    }

    private fun buildRequest(): CommentRequest = CommentRequest().apply {
        setContent(getInputText())
    }

    private fun doSubmit() {
        val service = ApiFactory.getInstance().create(ApiService::class.java)
        val meetId = meet?.getId()
        // The post runs on the io scheduler, and the response body is ignored. Failures go to
        // FragmentErrorAction with this fragment.
        addSubscription(bindLifecycle(service.postComment(null, meetId, buildRequest()).subscribeOn(Schedulers.io())).subscribe(object: Action1<CommentResponse> {
            override fun call(response: CommentResponse?) {
                showShortToast("评论已提交")
                // The event carries the meet id so that subscribers can tell which meet received
                // the comment.
                EventBus.post(MeetCommentPostedEvent(meet?.getId()))
                navigateBackToSource()
            }
        }, FragmentErrorAction(this)))
    }

    private fun navigateBackToSource() {
        // Coming from either anonymous-feedback screen pops back to MeetDetailFragment. Any other
        // source, including null, pops one entry.
        if (sourcePage == ScoreAnonymityFragment::class.java.name || sourcePage == AnonymityFeedBackFragment::class.java.name) {
            popBackStackTo(MeetDetailFragment::class.java.name, false)
        } else {
            popBackStackCount(1)
        }
    }

    companion object {
        private val TAG = "ScoreAutonymFragment"

        private val SOURCE_PAGE_KEY = "source_page"

        private val MEET_KEY = "meet"

        private val SCREEN_NAME = "学员评语页"

        /**
         * sourcePage defaults to null, which sends navigation to the single-pop branch. The meet
         * is stored as JSON under MEET_KEY.
         */
        fun newInstance(sourcePage: String? = null, meet: Meet): ScoreAutonymFragment {
            return ScoreAutonymFragment().apply {
                arguments = Bundle().apply {
                    putString(SOURCE_PAGE_KEY, sourcePage)
                    putString(MEET_KEY, Gson().toJson(meet))
                }
            }
        }
    }
}
