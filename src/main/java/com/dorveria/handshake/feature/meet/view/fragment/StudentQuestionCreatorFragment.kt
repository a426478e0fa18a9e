/*
 * Composes a question for a meet, with up to three attached pictures, on top of
 * BaseContentCreatorFragment. The base class receives the layout, hint, 800-character limit, draft
 * key and view ids from the overrides here. Picture changes arrive on the event bus, filtered by
 * getUniqueId so that only this instance reacts. A select request first asks for storage
 * permission and then opens SelectImageFragment, a selection result replaces the list, and a
 * removal deletes one entry. On submit, createSubmitObservable uploads the pictures one by one,
 * maps them to URLs and posts a QuestionRequest; onSubmitted then decides between finishing and
 * reporting failure.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.gallery.request.SelectionResult as PictureSelectedEvent
import com.dorveria.handshake.app.meet.data.event.QuestionPostedEvent
import com.dorveria.handshake.app.picture.bus.event.PictureRemovedEvent
import com.dorveria.handshake.module.order.model.event.PermissionGrantedEvent as SelectPictureRequestEvent
import com.dorveria.handshake.app.picture.view.adapter.PictureAdapter
import com.dorveria.handshake.business.picture.model.PictureItem
import com.dorveria.handshake.business.picture.upload.client.PictureUploadClient
import com.dorveria.handshake.business.picture.upload.config.image.UploadConfig
import com.dorveria.handshake.common.permission.helper.PermissionHelper
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.fragment.BaseContentCreatorFragment
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager as ApiFactory
import com.dorveria.handshake.mentormeetv1.api.ApiService
import com.dorveria.handshake.network.model.MeetQuestion
import com.dorveria.handshake.model4.QuestionRequest
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.Locale

class StudentQuestionCreatorFragment : BaseContentCreatorFragment<MeetQuestion>() {
    private var countLabel: TextView? = null
    private var pictureRecyclerView: RecyclerView? = null
    private var leftAskNum: Int = 0
    /**
     * Holds picture URI strings and is shared with the PictureAdapter. clearState sets it to null,
     * after which the picture handlers, the upload step and the selector all see null.
     */
    private var pictures: ArrayList<String>? = ArrayList(3)

    override fun getLayoutId(): Int {
        return R.layout.fragment_student_question_creator_sheet
    }

    override fun getHint(): String? {
        return context?.getString(R.string.student_question_solve_hint)
    }

    override fun getMaxLength(): Int? {
        return 800
    }

    override fun getDraftKey(): String {
        return "student_create_question_draft"
    }

    override fun getEditTextId(): Int {
        return R.id.student_question_create_edit_text
    }

    override fun getCountViewId(): Int {
        return R.id.mWordCountTextView
    }

    /**
     * Empties the list before dropping it, so the adapter holding the same instance also sees it
     * empty.
     */
    override fun clearState() {
        super.clearState()
        pictures?.clear()
        pictures = null
    }

    override fun releaseViews() {
        super.releaseViews()
        countLabel = null
        pictureRecyclerView = null
    }

    /**
     * Uploads are mapped to a URL list, or to null when there are no pictures, and then the
     * question is posted with that list.
     */
    override fun createSubmitObservable(): Observable<MeetQuestion> {
        return getUploadPicturesObservable().map(
            PictureUrlsMapper
        ).flatMap { urls: List<String>? -> getPostQuestionObservable(urls) }
    }

    override fun onSubmitted(question: MeetQuestion?) {
        // Success is judged only by the returned question having an id; anything else shows the
        // failure toast and keeps the screen open.
        if (question?.getId() != null) {
            // Marks the draft disabled, and posts QuestionPostedEvent only when draftId is
            // non-null.
            setDraftDisabled(true)
            val draftId = draftId
            if (draftId != null) {
                EventBus.post(QuestionPostedEvent(draftId))
            }
            showToast("提交成功")
            finishFragment()
        } else {
            showToast("提交失败")
        }
    }

    private fun getUploadPicturesObservable(): Observable<List<PictureItem>?> {
        // With no pictures, a single null is emitted, so PictureUrlsMapper yields null and the
        // question is posted without pictures.
        return if (pictures.isNullOrEmpty()) {
            Observable.just(null)
        } else {
            // concatMap uploads one file at a time in list order, and toList gathers the results.
            // onErrorReturn turns any upload failure into null, so the question is still posted,
            // with no pictures.
            Observable.from(pictures).concatMap(PictureUploader).toList().observeOn(AndroidSchedulers.mainThread()).onErrorReturn(
                ErrorToNullMapper
            )
        }
    }

    private fun getPostQuestionObservable(list: List<String>?): Observable<MeetQuestion> {
        // The question is posted under draftId, with the editor text read from the base class's
        // text property and the network call made on the io scheduler.
        return ApiFactory.getInstance().create<ApiService>(ApiService::class.java).postQuestion(null, draftId, QuestionRequest().apply {
            setType("question")
            setPictures(list)
            setContent(this@StudentQuestionCreatorFragment.text)
        }).subscribeOn(Schedulers.io())
    }

    private fun notifyPicturesChanged() {
        (pictureRecyclerView?.adapter as? PictureAdapter)?.refreshItems()
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)
        setTitle("问题描述")
        countLabel = findView(R.id.student_question_create_label_count) as TextView?
        TextViewUtils.setText(countLabel, String.format(Locale.getDefault(), getString(R.string.left_create_question_num), 3, (leftAskNum + 1)))
        // The adapter gets the same pictures instance, so the event handlers below mutate it in
        // place and then call refreshItems.
        pictureRecyclerView = findView(R.id.student_question_create_picture_list) as RecyclerView?
        pictureRecyclerView?.adapter = PictureAdapter(
            getUniqueId(), pictures
        )
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        addSubscription(bindLifecycle(
            EventBus.toObservable(SelectPictureRequestEvent::class.java)
        ).filter { getUniqueId() == it.getRequestId() }
            .flatMap {
                // Asks for read and write storage permission; the emitted Boolean decides between
                // opening the selector and showing a failure toast.
                PermissionHelper.request(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
            .subscribe(Action1<Boolean> { granted ->
                if (granted) {
                    // Opens the selector with a limit of 3 and the current list, tagged with this
                    // fragment's unique id so that its result is routed back here.
                    SelectImageFragment.newInstance(getUniqueId(), 3, pictures).start()
                } else {
                    showToast("获取权限失败")
                }
            }, ErrorAction()))
        addSubscription(bindLifecycle(
            EventBus.toObservable(PictureSelectedEvent::class.java)
        ).filter { getUniqueId() == it.index }
            .subscribe(Action1 {
                // Reads the var once into a local so the clear and the add act on the same list. A
                // null or empty path list leaves it empty.
                val pictures = pictures
                pictures?.clear()
                val files = it.paths
                if (!files.isNullOrEmpty()) {
                    pictures?.addAll(files)
                }
                notifyPicturesChanged()
            }, ErrorAction()))
        addSubscription(bindLifecycle(
            EventBus.toObservable(PictureRemovedEvent::class.java)
        ).filter { getUniqueId() == it.getRequestId() }
            .subscribe(Action1 {
                // The adapter is refreshed only when the picture was actually in the list.
                if (pictures?.remove(it.getPicture()) == true) {
                    notifyPicturesChanged()
                }
            }, ErrorAction()))
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when "left_ask_num" is absent.
            leftAskNum = it.getInt("left_ask_num")
        }
    }

    // Null items are skipped; an item without a URL fails the upload.
    private object PictureUrlsMapper : Func1<List<PictureItem?>?, List<String>?> {

        /**
         * For example, a list holding item A, null and item B yields [urlA, urlB], while a null or
         * empty list yields null rather than an empty list.
         */
        override fun call(t: List<PictureItem?>?): List<String>? {
            return if (t.isNullOrEmpty()) {
                null
            } else {
                ArrayList<String>().apply {
                    t.forEach {
                        if (it != null) {
                            add(it.getUrl()!!)
                        }
                    }
                }
            }
        }
    }

    private object PictureUploader : Func1<String, Observable<PictureItem>> {

        override fun call(t: String): Observable<PictureItem> {
            return PictureUploadClient.uploadFile(
                file = File(
                    Uri.parse(t).path
                ), type = UploadConfig.getDefault()
            )
        }
    }

    private object ErrorToNullMapper : Func1<Throwable, List<PictureItem>?> {

        /**
         * Discards the throwable so the stream continues with a null picture list.
         */
        override fun call(t: Throwable?): List<PictureItem>? {
            return null
        }
    }

    companion object {

        /**
         * The meet id is stored under "draft-id", and leftAskNum under "left_ask_num", which
         * initData reads back.
         */
        fun newInstance(meetId: String, leftAskNum: Int): StudentQuestionCreatorFragment {
            return StudentQuestionCreatorFragment().apply {
                val args = Bundle()
                args.putString("draft-id", meetId)
                args.putInt("left_ask_num", leftAskNum)
                arguments = args
            }
        }
    }
}
