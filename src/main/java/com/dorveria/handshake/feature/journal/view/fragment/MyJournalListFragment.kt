/*
 * Shows the current user's journal list page by page and keeps it in step with event-bus traffic.
 * A confirmed JournalCommentEvent carrying this fragment's hashKey triggers requestJournal. That
 * method calls JournalApi.fetchJournal and, on success, posts a JournalFollowEvent. The same
 * fragment observes that event and calls removeJournalItem, which animates the row out and then
 * reloads the list. A JournalRemoveEvent reloads the list directly, pages come from
 * JournalApi.fetchJournals, and a JournalAdapter built over the fragment's data helper renders
 * them.
 */
package com.dorveria.handshake.feature.journal.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserCard as JournalItem
import com.dorveria.handshake.api.model.ReportResult
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.journal.request.JournalStatusRequest as JournalCommentEvent
import com.dorveria.handshake.journal.request.JournalId as JournalFollowEvent
import com.dorveria.handshake.journal.request.JournalKey as JournalRemoveEvent
import com.dorveria.handshake.biz.journal.data.helper.JournalApi
import com.dorveria.handshake.biz.journal.view.adapter.JournalAdapter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.journal.view.viewholder.JournalViewHolder
import com.dorveria.handshake.notice.model.NoticeSummary
import com.dorveria.handshake.journal.list.AllJournalListFragment
import java.lang.reflect.Type

class MyJournalListFragment : SingleDataListFragment<JournalItem, JournalViewHolder>() {

    /**
     * Guards requestJournal so that only one fetch runs at a time; calls made while one is in
     * flight are dropped, not queued.
     */
    private var loading = false

    private fun requestJournal(journalId: String?) {
        // A null or empty id is ignored, and so is any call made while a previous request has not
        // yet terminated.
        if (journalId.isNullOrEmpty() || loading) return
        loading = true
        bindSubscription(
            bindLifecycle(JournalApi.fetchJournal(journalId))
                .doAfterTerminate(rx.functions.Action0 {
                    // Cleared after both success and error, so a failed fetch does not block later
                    // requests.
                    loading = false
                })
                .subscribe(rx.functions.Action1<ReportResult> { reportResult ->
                    if (reportResult?.success == true) {
                        // Only a result whose success is true broadcasts the follow event; a null
                        // or unsuccessful result is dropped here, and errors go to ErrorHandler2.
                        EventBus.post(JournalFollowEvent(journalId))
                    }
                }, ErrorHandler2(this))
        )
    }

    /**
     * Removes the row for journalId with the adapter's animation when it is present, then reloads
     * the whole list once that animation has had time to finish.
     */
    private fun removeJournalItem(journalId: String?) {
        var itemRemoved = false
        // The adapter is searched only when the id is among the data helper's loaded items.
        if (getDataHelper()?.data.orEmpty().any { it?.id == journalId }) {
            (recyclerAdapter as? JournalAdapter)?.run {
                val index = itemInfoList.indexOfFirst { it.data?.id == journalId }
                // indexOfFirst returns -1 when no row matches, which equals NO_POSITION, so a miss
                // leaves itemRemoved false.
                if (index != RecyclerView.NO_POSITION) {
                    updateItemInfoList()
                    removeItem(index)
                    itemRemoved = true
                }
            }
        }
        /*
        等待删除动画结束后再刷新数据
         */
        val delay = if (itemRemoved) {
            // The wait is the animator's remove duration plus its move duration; for example, 120
            // ms and 250 ms give a 370 ms delay, and no animator gives 0.
            recyclerView?.itemAnimator?.run {
                removeDuration + moveDuration
            } ?: 0L
        } else {
            0L
        }
        // Handler() binds to the calling thread's Looper; the refresh is posted even when nothing
        // was removed, just with no delay.
        Handler().postDelayed({
            refreshData()
        }, delay)
    }

    override fun createAdapter(): BaseListAdapter<JournalItem, JournalViewHolder> {
        return JournalAdapter(hashKey, getDataHelper(), SA_APP_VIEW_SCREEN_HELPER)
    }

    override fun getDataHelperType(): Type {
        // The anonymous TypeToken subclass keeps the generic argument, so the full
        // DataHelper<JournalItem> type survives erasure.
        return object : TypeToken<DataHelper<JournalItem>>() {}.type
    }

    override fun getPagerHelperType(): Type {
        return object : TypeToken<PagerHelper<NoticeSummary>>() {}.type
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_journal
    }

    override fun getRecyclerViewId(): Int {
        return R.id.list
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        bindSubscription(
            bindLifecycle(EventBus.observe(JournalCommentEvent::class.java))
                .filter(rx.functions.Func1<JournalCommentEvent, Boolean> {
                    // Events from a screen with a different hashKey, and unconfirmed events, are
                    // ignored.
                    it.hashKey == hashKey && it.confirmed
                })
                .subscribe(rx.functions.Action1<JournalCommentEvent> { event ->
                    requestJournal(event.journalId)
                }, ErrorAction())
        )

        bindSubscription(
            bindLifecycle(EventBus.observe(JournalRemoveEvent::class.java))
                .subscribe(rx.functions.Action1<JournalRemoveEvent> {
                    // Any removal event reloads the list, whichever journal or screen it came
                    // from.
                    refreshData()
                }, ErrorAction())
        )

        // A follow event for an id removes that row, whether requestJournal posted it or another
        // sender did.
        bindSubscription(
            bindLifecycle(EventBus.observe(JournalFollowEvent::class.java))
                .subscribe(rx.functions.Action1<JournalFollowEvent> { event ->
                    removeJournalItem(event.journalId)
                }, ErrorAction())
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle("想聊的主题")
        setToolbarBackground(R.color.grayFa)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val holder = parent.getChildViewHolder(view)
                // Only journal rows are adjusted. Each one except the last has its bottom offset
                // reduced by space_14, which pulls the next row up over it, and the first row also
                // gets an extra space_5 on top.
                if (holder is JournalViewHolder) {
                    val position = parent.getChildAdapterPosition(view)
                    if (position < recyclerAdapter.itemCount - 1) {
                        outRect.bottom -= resources.getDimensionPixelOffset(R.dimen.space_14)
                        if (position == 0) {
                            outRect.top += resources.getDimensionPixelOffset(R.dimen.space_5)
                        }
                    }
                }
            }
        })
        // The right title view may be absent from the layout; when it is present, tapping it opens
        // AllJournalListFragment.
        val rightTitleView: View? = findViewById(R.id.title_bar_right_title)
        rightTitleView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View?) {
                AllJournalListFragment.newInstance().start()
            }
        })
    }

    override fun requestPage(
        offset: Int?,
        page: Int?,
        cursor: Int?,
        pageSize: Int?
    ): rx.Observable<List<JournalItem>> {
        // Only page and pageSize are forwarded; offset and cursor have no effect on this list.
        return JournalApi.fetchJournals(page, pageSize)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // The screen name is set first, and updateProperties then publishes it during state
        // restore.
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("想聊主题列表")
        SA_APP_VIEW_SCREEN_HELPER.updateProperties()
    }
}
