/*
 * Shows a grid of journal topics the user can like or unlike, and can also run as a guide step
 * that leads to FollowKolFragment. Items come from JournalFeedApi into a JournalStore, which both
 * the adapter and the span lookup read. A tap in JournalViewHolder posts a JournalEvent on RxBus,
 * and this fragment accepts only events carrying its own fragment id. It blocks repeat requests
 * through the store's pending marks, calls JournalApi, and on success updates the store, redraws
 * the changed item and posts follow-up events. Chat and profile events, and each resume, trigger a
 * refresh.
 */
package com.dorveria.handshake.feature.follow.journal

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.ReportResult as ApiResponse
import com.dorveria.handshake.network.model.webview.ReloadMessage as PageIdEvent
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles as BundleFactory
import com.dorveria.handshake.biz.common.helper.event.ChatEvent
import com.dorveria.handshake.biz.common.helper.event.ProfileEvent
import com.dorveria.handshake.biz.journal.follow.api.JournalApi
import com.dorveria.handshake.journal.request.JournalKey as LikeEvent
import com.dorveria.handshake.journal.request.JournalId as UnlikeEvent
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorSubscriber
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.content.model.JournalEntry
import com.dorveria.handshake.feature.follow.kol.FollowKolFragment
import com.dorveria.handshake.feature.outlook.view.OutlookItemDecoration
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

class FollowJournalFragment: FDSwipeRefreshListFragment<JournalAdapter>(), BackPressHandler {

    /**
     * Read from the arguments in initData. When true, back presses and the header skip to the next
     * guide page, and the layout is made visible once journals load.
     */
    private var isInGuide = false
    private var titleView: TextView? = null
    private var layout: ConstraintLayout? = null
    private var decoration: OutlookItemDecoration? = null

    /**
     * Bound to the looper of the thread that constructs the fragment; it only carries the delayed
     * refreshRunnable.
     */
    private val handler = Handler()
    /**
     * Shared with the adapter through createAdapter, so the span lookup, the adapter and the
     * like/unlike updates all work on the same data.
     */
    private val store = JournalStore()

    private val refreshRunnable = object : Runnable {
        override fun run() {
            startRefresh()
        }
    }

    override fun getLayoutResId() = R.layout.fragment_follow_journal

    /**
     * Returning true tells the caller the back press was consumed. Outside the guide it returns
     * false so default handling runs.
     */
    override fun onBackPressed(): Boolean {
        if (isInGuide) {
            skipGuide()
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a refresh still waiting from onResume so it cannot run after the fragment is
        // destroyed.
        handler.removeCallbacks(refreshRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Each resume refreshes after a 300 ms delay, unless a load is already running.
        if (!loading) {
            scheduleRefresh()
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        setMode("refresh")
        val dataGroup = arguments
        if (dataGroup != null) {
            // Missing arguments leave isInGuide false.
            isInGuide = dataGroup.getBoolean(Constant.IS_IN_GUIDE_KRY, false)
        }
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        // set header
        setupHeader()

        // setup recyclerview
        recyclerView?.also {
            (it.layoutManager as? GridLayoutManager)?.also {
                it.setSpanCount(Constant.spanCnt)
                // With four spans, a full-span item fills a whole row and every other item takes
                // one span, so plain items sit four to a row.
                it.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (store.getItem(position)?.isFullSpan() == true) Constant.spanCnt else 1
                    }
                })
            }
            // The decoration is kept so the layout listener below can change its top space later.
            decoration = OutlookItemDecoration(DisplayUtils.dp2px(30f), 0).also(it::addItemDecoration)
        }

        // add layout listener
        layout = findView(R.id.layout) as ConstraintLayout?
        layout?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            decoration?.setTopSpace(bottom - top + DisplayUtils.dp2px(10f))
            // Whenever the header layout changes, the top space becomes its height plus 10dp. For
            // example, a 200 px tall layout on a screen where 10dp is 30 px gives 230 px. Items
            // are then laid out again so they pick up the new space.
            adapter?.requestItemsLayout()
        }
    }

    /**
     * All three bus subscriptions go through bindLifecycle, with errors passed to ErrorSubscriber.
     * Chat and profile events refresh at once, without the delay used on resume.
     */
    override fun registerEvents() {
        super.registerEvents()

        // chat and profile event binding
        addSubscription(bindLifecycle(RxBus.toObservable(ChatEvent::class.java))
                .subscribe(Action1<ChatEvent> { startRefresh() }, ErrorSubscriber()))
        addSubscription(bindLifecycle(RxBus.toObservable(ProfileEvent::class.java))
                .subscribe(Action1<ProfileEvent> { startRefresh() }, ErrorSubscriber()))

        // journal event binding
        addSubscription(bindLifecycle(RxBus.toObservable(JournalEvent::class.java))
                .filter(Func1<JournalEvent, Boolean> { it.pageId() == fragmentId() })
                .subscribe(Action1<JournalEvent> { toggleJournal(it.journalId(), it.isLike()) }, ErrorSubscriber()))
    }

    /**
     * The fragment id passed here becomes each holder's pageId. Journal events are accepted
     * only when it matches this fragment's id, so clicks from other pages are ignored.
     */
    override fun createAdapter() = JournalAdapter(store, fragmentId())

    override fun loadData() {
        loadJournals()
    }

    fun isRefreshEnabled(): Boolean = true

    private fun loadJournals() {
        JournalFeedApi.fetchJournals().let {
            // setLastRefreshSucceeded records false on error and true on completion, and
            // stopLoading runs after either, so loading ends even when the request fails. Each
            // emitted list replaces the store's journals and the whole adapter is notified.
            addSubscription(bindLifecycle(it)
                    .doOnError(Action1<Throwable> { setLastRefreshSucceeded(false) })
                    .doOnCompleted(Action0 { setLastRefreshSucceeded(true) })
                    .doAfterTerminate(Action0 { stopLoading() })
                    .subscribe(Action1<List<JournalEntry>> { store.setJournals(it);notifyAdapter();if (isInGuide) layout?.visibility = View.VISIBLE }, ErrorHandler(this)))
        }
    }

    private fun setupHeader() {
        // Header title; it is set the same way in guide and normal mode.
        setTitle("\u9009\u62e9\u4f60\u611f\u5174\u8da3\u7684\u8bdd\u9898")
        titleView = findView(R.id.guide_tv) as TextView?
        titleView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View?) {
                skipGuide()
            }
        })
        if (isInGuide) {
            setActionText("\u8df3\u8fc7")
            setActionVisibility(View.VISIBLE)
            setActionOnClick(View.OnClickListener {
                // skip
                skipGuide()
            })

            // In guide mode the back button is hidden and the action button becomes the skip
            // control.
            backButton?.visibility = View.GONE
        } else {
            backButton?.visibility = View.VISIBLE
            // hide skip button
            setActionVisibility(View.GONE)
        }

    }

    private fun skipGuide() {
        FollowKolFragment.newInstance().start()
    }

    private fun scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 300)
    }

    private fun notifyAdapter() {
        adapter?.notifyDataSetChanged()
    }

    private fun reportPageId() {
        val pageId = arguments?: Bundle.EMPTY
        // Only a positive id is posted, so the default -1 from newInstance, or missing arguments,
        // sends nothing.
        pageId.getInt("browser_fragment_page_id_key", -1).takeIf { it > 0 }?.let { RxBus.post(PageIdEvent(it)) }

    }

    private fun toggleJournal(journalId: String, isLike: Boolean) {
        // A journal with a request in flight is ignored, so repeated taps send one request. The
        // mark is cleared in doAfterTerminate whether the call succeeds or fails.
        if (store.isPending(journalId)) return
        store.addPending(journalId)
        if (isLike) {
            likeJournal(journalId)
        } else {
            unlikeJournal(journalId)
        }
    }

    private fun likeJournal(journalId: String) {
        JournalApi.like(journalId).let {
            addSubscription(bindLifecycle(it).doAfterTerminate(Action0 { store.removePending(journalId) }).run {
                subscribe(Action1<ApiResponse> {
                    if (it?.isSuccess() == true) {
                        // A non-null result from markLiked is converted to an Int and passed to
                        // notifyJournalChanged; a null result skips the redraw. The bus event and
                        // the page id report run only on a success response.
                        store.markLiked(journalId)?.toInt()?.let { adapter?.notifyJournalChanged(it) }
                        RxBus.post(LikeEvent(journalId))
                        reportPageId()
                    }
                }, ErrorHandler(this@FollowJournalFragment))
            })
        }
    }

    private fun unlikeJournal(journalId: String) {
        JournalApi.unlike(journalId).let {
            addSubscription(bindLifecycle(it).doAfterTerminate(Action0 { store.removePending(journalId) }).run {
                subscribe(Action1<ApiResponse> {
                    if (it?.isSuccess() == true) {
                        // Works like likeJournal, with the same pending cleanup and success check,
                        // but calls markUnliked and posts an UnlikeEvent instead.
                        store.markUnliked(journalId)?.toInt()?.let { adapter?.notifyJournalChanged(it) }
                        RxBus.post(UnlikeEvent(journalId))
                        reportPageId()
                    }
                }, ErrorHandler(this@FollowJournalFragment))
            })
        }
    }

    companion object {
        object Constant {
            val spanCnt:Int = 4
            val IS_IN_GUIDE_KRY = "is_in_guide_key"
        }

        fun newInstance(
                pageName: String? = null, pageSource: String? = null,
                pageId: Int? = -1, isInGuide: Boolean? = null
        ) = FollowJournalFragment().apply {
            // Page name and source go through BundleFactory. A null pageId is stored as -1 and a
            // null isInGuide as false, so both keys are always present for readers.
            arguments = BundleFactory.createBundle(pageName, pageSource,
                    null, null, null, null).run {
                putInt("browser_fragment_page_id_key", pageId ?: -1)
                putBoolean(Constant.IS_IN_GUIDE_KRY, isInGuide?: false)
                this
            }
        }
    }
}
