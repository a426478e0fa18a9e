/*
 * Drives the meet detail screen from a meet id given in the arguments. initData reads the id,
 * initializes the audio helper and registers the bottom bar helper as a lifecycle observer.
 * initViews binds the views and helpers and calls loadDetail, whose combined result fills the
 * adapter, the status, bottom and comment bars and the action button. The loaded meet is kept in
 * data, a MeetDataHelper that saveState and restoreState carry across recreation as JSON.
 * refreshMessages reloads only the message list; sendMessage, scrollToMessageCreator and showError
 * are further public entry points.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.modules.meet.helper.MeetDataHelper
import com.dorveria.handshake.business.picture.model.PictureItem
import com.dorveria.handshake.business.picture.upload.client.PictureUploadClient
import com.dorveria.handshake.business.picture.upload.naming.FileNameHelper
import com.dorveria.handshake.common.model.ZipData3 as DataTuple3
import com.dorveria.handshake.common.rx.DataTuple5
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.meet.controller.helper.MeetAudioHelper
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailBottomBarHelper
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailCommentBarHelper
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailStatusBarHelper
import com.dorveria.handshake.feature.meet.controller.util.MeetDetailActionButtonUtils
import com.dorveria.handshake.meetapi.api.MeetApi
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager
import com.dorveria.handshake.model4.QuestionRequest
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.modules.meet.view.adapter.MeetDetailAdapter
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.p.b.Question as AnonymityTarget
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.meetservice.model.MeetTarget
import com.dorveria.handshake.mentorboardv1.model.AppointmentRate
import com.dorveria.handshake.mentorboardv1.model.OrderInfo
import com.dorveria.handshake.mentorapi.model.MentorSearchResult
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import rx.functions.Func3
import rx.schedulers.Schedulers
import java.io.File

/**
 * The meet detail page: loads the meet, its messages, its order, its mentor and the mentor's rate,
 * shows the messages newest first, and sends voice messages through MeetAudioHelper.
 */
class MeetDetailFragment : FDFragment() {

    companion object {
        /**
         * Only "meet_id" is read in this class. Without it, meetId stays null and both loadDetail
         * and refreshMessages return at once.
         */
        fun newInstance(sourcePage: String?, meetId: String, isNewMeet: Boolean): MeetDetailFragment {
            val fragment = MeetDetailFragment()
            val arguments = Bundle()
            arguments.putString("source_page", sourcePage)
            arguments.putString("meet_id", meetId)
            arguments.putBoolean("is_new_meet", isNewMeet)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * ScrollToTopRunnable reads this to collapse the bar; it is null once views are released.
     */
    var appBarLayout: AppBarLayout? = null

    var meetId: String? = null
        private set

    /**
     * Holds the loaded meet for the bottom bar and for refreshMessages; restoreState replaces the
     * whole object.
     */
    private var data = MeetDataHelper()

    private var recyclerView: RecyclerView? = null

    private var commentBarHelper: MeetDetailCommentBarHelper? = null

    private var statusBarHelper: MeetDetailStatusBarHelper? = null

    /**
     * Created on first access, which is the addObserver call in initData, after meetId is
     * assigned. Touching it earlier would fix its id to the empty string. Building it also reaches
     * audioHelper.
     */
    private val bottomBarHelper by lazy { MeetDetailBottomBarHelper(meetId ?: "", hashId, BottomBarActions, audioHelper) }

    private val adapter by lazy { MeetDetailAdapter(getUniqueId()) }

    private val audioHelper by lazy { MeetAudioHelper(this) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_meet_detail
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        meetId = arguments?.getString("meet_id")
        // meetId must be assigned above before the next line, because that line is the first
        // access to the lazy bottomBarHelper and captures meetId at that moment.
        audioHelper.initialize()
        lifecycle.addObserver(bottomBarHelper)
    }

    override fun saveState(outState: Bundle?) {
        super.saveState(outState)
        // Stores the whole data holder as JSON under "meet_data", which restoreState reads back
        // with DetailTypeToken.
        outState?.putString("meet_data", Gson().toJson(data))
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // Without a saved string, the fresh MeetDataHelper is kept; with one, the parsed object
        // replaces it.
        savedInstanceState?.getString("meet_data")?.let {
            data = Gson().fromJson(it, DetailTypeToken().type)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        appBarLayout = findView(R.id.app_bar_layout) as AppBarLayout?
        // Reversed, so the newest message sits at the bottom next to the message creator.
        recyclerView = (findView(R.id.recycler_view) as RecyclerView?)?.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
            it.adapter = adapter
        }
        // The other helpers receive rootView as it is; only audioHelper's binding is skipped when
        // rootView is null.
        rootView?.let { audioHelper.bindViews(it) }
        commentBarHelper = MeetDetailCommentBarHelper(rootView)
        statusBarHelper = MeetDetailStatusBarHelper(rootView, hashId)
        // bottomBarHelper is a lazy val kept for the fragment's life, so its views are attached
        // here and detached with clearRecycler instead of the object being dropped.
        bottomBarHelper.bindRecycler(rootView)
        loadDetail()
    }

    override fun releaseViews() {
        super.releaseViews()
        // Undoes only the view side of the audio helper; its full release waits for onRelease. The
        // comment and status helpers are cleared and their references dropped, so the next
        // initViews builds new ones.
        audioHelper.unbind()
        commentBarHelper?.clearViews()
        commentBarHelper = null
        statusBarHelper?.releaseViews()
        statusBarHelper = null
        bottomBarHelper.clearRecycler()
        appBarLayout = null
        recyclerView = null
    }

    override fun onRelease() {
        super.onRelease()
        audioHelper.release()
    }

    private fun meetApi(): MeetApi {
        return Mentormeetv1NetManager.getInstance().create(MeetApi::class.java)
    }

    /**
     * The meet, its messages and its order load together; the mentor and rate follow with the
     * meet's mentor id. A failed mentor or rate request still shows the meet.
     */
    private fun loadDetail() {
        val id = meetId ?: return
        val api = meetApi()
        // zip waits for one value from each of the three requests. If any one of them fails, the
        // whole chain fails and goes to ErrorHandler2 without binding anything.
        val detail = Observable.zip(
            api.getMeet(null, id),
            api.getQuestions(null, id).map(ReverseTargetsFunc),
            api.getOrderInfo(null, id),
            TripleZipFunc
        ).flatMap { tuple ->
            val mentorId = tuple.first?.getMentor()?.getId()
            // If either request fails, onErrorReturn emits null, and DetailZipFunc turns that null
            // into null mentor and rate slots next to the three loaded values.
            Observable.zip(api.getMentor(null, mentorId), api.getRate(null, mentorId), PairZipFunc)
                .onErrorReturn { null }
                .map(DetailZipFunc(tuple))
        }.subscribeOn(Schedulers.io())
        addSubscription(bindLifecycle(detail).subscribe(Action1 {
            // The meet is stored before bindData so the bottom bar reads the fresh meet from data.
            // The fourth slot is the mentor search result, which the comment bar and the action
            // button use.
            data.meet = it.first
            adapter.bind(it.first, it.second)
            statusBarHelper?.bind(it.first, screenViewHelper)
            bottomBarHelper.bindData(data, screenViewHelper)
            commentBarHelper?.updateViews(it.first, it.fourth)
            MeetDetailActionButtonUtils.updateActionButton(it.first, it.fourth, actionText, screenViewHelper)
        }, ErrorHandler2(this)))
    }

    /**
     * Reloads only the messages, reversed the same way as in loadDetail, and binds them with the
     * meet last stored in data. It then jumps to the newest message.
     */
    fun refreshMessages() {
        val id = meetId ?: return
        addSubscription(
            bindLifecycle(meetApi().getQuestions(null, id).map(ReverseTargetListFunc).subscribeOn(Schedulers.io()))
                .subscribe(Action1 {
                    adapter.bind(data.meet, it)
                    scrollToMessageCreator()
                }, ErrorHandler2(this))
        )
    }

    fun sendMessage(meetId: String, request: QuestionRequest): Observable<AnonymityTarget> {
        // Returns the request without subscribing. Nothing is sent until the caller subscribes,
        // and the call then runs on the io scheduler.
        return meetApi().sendMessage(null, meetId, request).subscribeOn(Schedulers.io())
    }

    fun scrollToMessageCreator() {
        val recyclerView = recyclerView ?: return
        // post defers the scroll until the current code on the main thread, such as the adapter
        // bind in refreshMessages, has returned.
        recyclerView.post(ScrollToTopRunnable(recyclerView, this, System.currentTimeMillis()))
    }

    fun showError(message: String?) {
        showShortToast(message)
    }

    /**
     * The bottom bar's pay, cancel, hurry and confirm buttons end here: they send no request.
     */
    private object BottomBarActions : MeetDetailBottomBarHelper.BottomBarCallback {
        override fun onMentorConfirm() {}
        override fun onRefundConfirm() {}
        override fun onStudentPay() {}
        override fun onVisibilityChanged(isVisible: Boolean) {}
        override fun onCancel() {}
        override fun onNotifyMentor() {}
    }

    private class ToggleFlagFunc(
        private val target: MeetTarget
    ) : Func1<Boolean?, ListWithTag<MeetTarget, Boolean?>> {

        override fun call(aBoolean: Boolean?): ListWithTag<MeetTarget, Boolean?> {
            return ListWithTag(target, aBoolean)
        }
    }

    /**
     * Joins the first three results with the mentor and rate pair. A null pair, as produced by
     * onErrorReturn, leaves null in the last two slots.
     */
    private class DetailZipFunc internal constructor(
        private val tuple: DataTuple3<Meet?, List<AnonymityTarget>?, OrderInfo?>
    ) : Func1<ListWithTag<MentorSearchResult?, AppointmentRate?>?, DataTuple5<Meet?, List<AnonymityTarget>?, OrderInfo?, MentorSearchResult?, AppointmentRate?>> {

        override fun call(
            meetZipResponse: ListWithTag<MentorSearchResult?, AppointmentRate?>?
        ): DataTuple5<Meet?, List<AnonymityTarget>?, OrderInfo?, MentorSearchResult?, AppointmentRate?> {
            val meet = tuple.first
            val targetList = tuple.second
            val orderInfo = tuple.third
            val mentorSearchResult = meetZipResponse?.first
            val rate = meetZipResponse?.second
            return DataTuple5(meet, targetList, orderInfo, mentorSearchResult, rate)
        }
    }

    /**
     * Packs the two results into one item for zip; either value may be null.
     */
    private object PairZipFunc :
        Func2<MentorSearchResult?, AppointmentRate?, ListWithTag<MentorSearchResult?, AppointmentRate?>> {

        override fun call(
            searchResult: MentorSearchResult?,
            rate: AppointmentRate?
        ): ListWithTag<MentorSearchResult?, AppointmentRate?> {
            return ListWithTag(searchResult, rate)
        }
    }

    private object TripleZipFunc :
        Func3<Meet?, List<AnonymityTarget>?, OrderInfo?, DataTuple3<Meet?, List<AnonymityTarget>?, OrderInfo?>> {
        override fun call(
            meet: Meet?,
            targetList: List<AnonymityTarget>?,
            orderInfo: OrderInfo?
        ): DataTuple3<Meet?, List<AnonymityTarget>?, OrderInfo?> {
            return DataTuple3(meet, targetList, orderInfo)
        }
    }

    private object DismissErrorFunc : Func1<Throwable, Void?> {
        override fun call(throwable: Throwable): Void? {
            return null
        }
    }

    private object SkipErrorFunc : Func1<Throwable, Void?> {
        override fun call(t: Throwable): Void? {
            return null
        }
    }

    private class ScrollToTopRunnable internal constructor(
        private val recyclerView: RecyclerView,
        private val fragment: MeetDetailFragment,
        timestamp: Long
    ) :
        Runnable {
        /**
         * Position 0 of the reversed list is the newest message, at the bottom. If the list fits
         * on screen and can't scroll either way, nothing happens. Otherwise the app bar collapses
         * and the list jumps to position 0, unless position 0 is already the first one visible.
         */
        override fun run() {
            if (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(
                    -1
                )
            ) {
                fragment.appBarLayout?.setExpanded(false)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() != 0) {
                    layoutManager.scrollToPosition(0)
                }
            }
        }
    }

    private object IgnoreErrorFunc : Func1<Throwable, Void?> {
        override fun call(throwable: Throwable): Void? {
            return null
        }
    }

    // 上传本地图片，uriString 为图片的 Uri 字符串
    private object UploadPictureFunc : Func1<String, Observable<PictureItem>> {
        override fun call(uriString: String): Observable<PictureItem> {
            val uri = Uri.parse(uriString)
            val path = uri.path
            return PictureUploadClient.upload(
                file = File(path),
                fileName = FileNameHelper.createFileName()
            )
        }
    }

    private object PictureUrlsFunc : Func1<List<PictureItem>, List<String>> {
        override fun call(pictures: List<PictureItem>): List<String> {
            val urls = ArrayList<String>()
            for (picture in pictures) {
                urls.add(picture.url!!)
            }
            return urls
        }
    }

    // 原地倒序后返回同一个列表
    private object ReverseTargetsFunc :
        Func1<MutableList<AnonymityTarget>?, MutableList<AnonymityTarget>?> {
        /**
         * For example, a server list [q1, q2, q3] becomes [q3, q2, q1], and with the reversed
         * layout q3 shows at the bottom. A null list stays null.
         */
        override fun call(list: MutableList<AnonymityTarget>?): MutableList<AnonymityTarget>? {
            return list?.apply { reverse() }
        }
    }

    // 原地倒序后返回同一个列表
    private object ReverseTargetListFunc :
        Func1<MutableList<AnonymityTarget>?, MutableList<AnonymityTarget>?> {
        /**
         * Does the same reversal as ReverseTargetsFunc, here for the list that refreshMessages
         * loads.
         */
        override fun call(list: MutableList<AnonymityTarget>?): MutableList<AnonymityTarget>? {
            return list?.apply { reverse() }
        }
    }

    /**
     * Gives Gson the type to build in restoreState.
     */
    class DetailTypeToken internal constructor() : TypeToken<MeetDataHelper>()

}
