/*
 * Lets a mentor write a reply of up to 500 characters to a comment by filling in the hooks of
 * BaseContentCreatorFragment: layout and view ids, a hint, a draft key and a submit request.
 * newInstance stores the comment id as a string under "draft-id". createSubmitObservable sends the
 * current text with draftId converted to an Int. onSubmitted handles the result, posting a
 * MentorCommentPostedEvent and closing the screen only when the server reports success.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.business.meet.data.event.MentorCommentPostedEvent
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.view.fragment.BaseContentCreatorFragment
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager
import com.dorveria.handshake.mentormeetv1.api.MentorCommentService
import com.dorveria.handshake.mentormeetv1.model.MentorCommentRequest
import com.dorveria.handshake.mentormeetv1.model.MentorCommentResult
import rx.Observable
import rx.schedulers.Schedulers

class MentorCommentCreatorFragment : BaseContentCreatorFragment<MentorCommentResult>() {

    /**
     * The screen name is set before trackScreen so that the tracked view is recorded under this
     * page's name.
     */
    private fun trackScreenView() {
        // 设置页面名称
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("回复评语页")
        SA_APP_VIEW_SCREEN_HELPER.trackScreen()
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        setTitle("回复评语")
    }

    override fun getMaxLength(): Int? {
        return 500
    }

    override fun createSubmitObservable(): Observable<MentorCommentResult> {
        val request = MentorCommentRequest()
        request.content = text

        // Only the request body and the id are filled in, and the first service argument is passed
        // as null. subscribeOn(Schedulers.io()) moves the network call off the caller's thread,
        // while the thread that observes the result is left to the caller.
        return Mentormeetv1NetManager.getInstance()
            .create(MentorCommentService::class.java)
            .postMentorComment(
                null,
                draftId?.toInt(),
                request
            )
            .subscribeOn(Schedulers.io())
    }

    override fun getExtraParams(): HashMap<String, Any> {
        val params: HashMap<String, Any> = HashMap()
        params["element_content"] = "完成"
        return params
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        this.trackScreenView()
    }

    override fun onSubmitted(result: MentorCommentResult?) {
        // A null result, or a result whose success is null or false, falls through to the failure
        // toast and leaves the screen open with its draft still enabled.
        if (result?.success == true) {
            setDraftDisabled(true)

            draftId?.let {
                EventBusHelper.post(MentorCommentPostedEvent(it.toInt()))
            }
            showToast("已成功回复用户")
            finishFragment()
        } else {
            showToast("回复失败")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_comment_creator
    }

    override fun getEditTextId(): Int {
        return R.id.edit_text_comment
    }

    override fun getCountViewId(): Int {
        return R.id.text_view_count
    }

    override fun getDraftKey(): String {
        return "mentor_comment_draft"
    }

    override fun getHint(): String {
        return "请输入回复内容"
    }

    companion object {
        fun newInstance(commentId: Int): MentorCommentCreatorFragment {
            val fragment = MentorCommentCreatorFragment()
            val args = Bundle()
            args.putString("draft-id", commentId.toString())
            fragment.arguments = args
            return fragment
        }
    }
}
