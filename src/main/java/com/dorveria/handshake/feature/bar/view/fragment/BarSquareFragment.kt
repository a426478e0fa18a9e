/*
 * Runs the bar square screen in a fixed order: onReadArguments reads the bar id, registers three
 * helpers as lifecycle observers and joins the bar; onInitViews wires helpers and the member list
 * to views; onResume refreshes notices, members and today's topic; onReset leaves the bar. One
 * BarMemberPool is shared by the viewer helpers, the member loader and the adapter, holding loaded
 * members and the gender filter. Every request except leaving is bound to the fragment's lifecycle
 * and added to its subscriptions.
 */
package com.dorveria.handshake.feature.bar.view.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.api.service.CafeApi
import com.dorveria.handshake.api3.ApiClient
import com.dorveria.handshake.cafe.member.BarMemberPool
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.bar.view.adapter.BarCafeMemberAdapter
import com.dorveria.handshake.feature.bar.view.helper.BarSquareChatNoticeHelper
import com.dorveria.handshake.feature.bar.view.helper.BarSquareViewOtherHelper
import com.dorveria.handshake.feature.bar.view.helper.BarSquareViewerHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network.api2.TodayTopicApi
import com.dorveria.handshake.network5.RetrofitClient
import rx.schedulers.Schedulers

/**
 * The bar (cafe) square: today's topic, the members in the bar, who is looking at the user, and
 * the chats the user has in this bar. Entering joins the bar and leaving the screen leaves it.
 */
class BarSquareFragment : FDFragment() {

    companion object {
        private const val KEY_BAR_ID = "bar_id"

        @JvmStatic
        fun newInstance(barId: String, source: String? = null): BarSquareFragment {
            val fragment = BarSquareFragment()
            // The argument bundle starts as the tracking bundle for the source, and the bar id is
            // added to it.
            val args = SensorsBundles.buildFrom(source, null, null, null, null, null)
            args.putString(KEY_BAR_ID, barId)
            fragment.arguments = args
            return fragment
        }

        /** Opens the square of the given bar, e.g. from a bar chat notification. */
        @JvmStatic
        fun start(activity: GKActivity?, barId: String, source: String?) {
            activity ?: return
            newInstance(barId, source).postShowEvent()
        }
    }

    private var barId: String? = null
    private val memberPool = BarMemberPool()
    private var memberAdapter: BarCafeMemberAdapter? = null
    /**
     * Assigned in onReadArguments, so onInitViews and onResume must run after it or reading it
     * throws.
     */
    private lateinit var chatNoticeHelper: BarSquareChatNoticeHelper
    private val viewerHelper = BarSquareViewerHelper(memberPool)
    private val viewOtherHelper = BarSquareViewOtherHelper(memberPool)
    /**
     * Set while a member request is in flight and cleared in doAfterTerminate, so overlapping
     * resumes send only one request.
     */
    private var loadingMembers = false

    override fun getLayoutId(): Int = R.layout.fragment_bar_square

    private fun cafeApi(): CafeApi = ApiClient.getInstance().create(CafeApi::class.java)

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        barId = arguments?.getString(KEY_BAR_ID)
        // Built here rather than at declaration because it needs the bar id read from the
        // arguments.
        chatNoticeHelper = BarSquareChatNoticeHelper(barId)
        lifecycle.addObserver(chatNoticeHelper)
        lifecycle.addObserver(viewerHelper)
        lifecycle.addObserver(viewOtherHelper)
        tracker.pageName = "酒馆广场"
        tracker.track()
        // Join errors are shown as a toast; without a bar id nothing is sent.
        joinBar()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("酒馆广场")
        chatNoticeHelper.initViews()
        viewerHelper.bindViewerCountView()
        // Member taps are posted with this page's hashId, which BarSquareViewOtherHelper matches.
        memberAdapter = BarCafeMemberAdapter(hashId).also {
            findView<RecyclerView>(R.id.member_list)?.adapter = it
            // When views are rebuilt, members already in the pool show at once instead of waiting
            // for a new request.
            if (memberPool.hasMembers()) it.setItems(memberPool.getDisplayMembers())
        }
    }

    override fun onResume() {
        super.onResume()
        chatNoticeHelper.fetchNotices()
        // The pool decides whether members need loading; loadMembers then returns early if a
        // request is already running.
        if (memberPool.needRetrieve()) loadMembers()
        loadTodayTopic()
    }

    override fun clearViews() {
        super.clearViews()
        // Responses that arrive after this reach memberAdapter as null and are dropped without
        // touching the old views.
        memberAdapter = null
    }

    override fun onReset() {
        super.onReset()
        leaveBar()
    }

    private fun joinBar() {
        val barId = barId ?: return
        addSubscription(bindToLifecycle(cafeApi().joinCafe(null, barId).subscribeOn(Schedulers.io()))
            .subscribe({ }, HttpErrorToastHandler(this)))
    }

    private fun leaveBar() {
        val barId = barId ?: return
        // Not bound to the lifecycle or added to subscriptions, so the request runs even after the
        // screen is torn down; its errors are ignored.
        cafeApi().leaveCafe(null, barId).subscribeOn(Schedulers.io())
            .subscribe({ }, IgnoreThrowableAction())
    }

    private fun loadTodayTopic() {
        // A null topic sets the text to null, clearing the view; a failed request leaves the
        // previous text.
        addSubscription(bindToLifecycle(RetrofitClient.getInstance().createService(TodayTopicApi::class.java)
            .getTodayTopic(null).subscribeOn(Schedulers.io()))
            .subscribe({ today ->
                findView<TextView>(R.id.bar_today_topic)?.text = today?.topic?.let { "今日话题：$it" }
            }, IgnoreThrowableAction()))
    }

    private fun loadMembers() {
        val barId = barId ?: return
        if (loadingMembers) return
        loadingMembers = true
        // Members are requested for the gender currently selected in the pool.
        addSubscription(bindToLifecycle(cafeApi().getCafeMembers(null, barId, memberPool.selectedGender)
            .subscribeOn(Schedulers.io()))
            .doAfterTerminate { loadingMembers = false }
            .subscribe({ members ->
                memberPool.setMembers(members)
                // The adapter gets the pool's display list, not the raw response.
                memberAdapter?.setItems(memberPool.getDisplayMembers())
            }, HttpErrorToastHandler(this)))
    }
}
