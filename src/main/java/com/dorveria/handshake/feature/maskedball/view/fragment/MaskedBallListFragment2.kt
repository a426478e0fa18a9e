/*
 * Shows a paged list of Notice items in a RecyclerView and keeps it in step with bus events. A
 * refresh replaces the whole ListModel and scrolls to the end; it runs on first show, on resume or
 * on a bus event. Resting at the top, or a list that cannot scroll, loads the next page. Both
 * paths go through fetchMentors, and the fetching flag lets only one request run at a time: each
 * caller sets it, and it is cleared when the request terminates. The loaded flag records a
 * successful refresh, so showing the fragment again does not reload.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.event.CaptainMessageEntryClickEvent as ListRefreshedEvent
import com.dorveria.handshake.feature.maskedball.model.event.ReloadListEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.MessageListAdapter
import com.dorveria.handshake.notice.NoticeClient
import com.dorveria.handshake.notice.api.NoticeApi
import com.dorveria.handshake.notice.model.Notice
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class MaskedBallListFragment2 : FDFragment() {

    /**
     * Shared with the adapter, which receives this reference in onInitViews. Refreshes replace its
     * dataList, while later pages go through appendData.
     */
    private var mentors: ListModel<Notice>? = null

    private var recyclerView: RecyclerView? = null

    private var adapter: MessageListAdapter? = null

    /**
     * Holds dateCreated of the first item of the latest non-empty page, taken after reversal. A
     * refresh requests with null but still overwrites it.
     */
    private var cursor: String? = null

    /**
     * Set only by a completed refresh and cleared by a failed one, so scheduleInitialLoad retries
     * until a refresh succeeds.
     */
    private var loaded = false

    /**
     * Set by loadIfIdle or setupCloseButton before a request and cleared in doAfterTerminate.
     * While it is true, further page loads and refreshes are dropped, not queued.
     */
    private var fetching = false

    private fun setupBackButton() {
        // Reacts only when scrolling stops, checking whether the list can still move down and up.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val canDown = recyclerView.canScrollVertically(1)
                    val canUp = recyclerView.canScrollVertically(-1)
                    // Load the next page when the list rests at the top or does not scroll at all
                    if (canDown && !canUp) {
                        loadIfIdle()
                    } else if (!canDown && !canUp) {
                        loadIfIdle()
                    }
                }
            }
        })
    }

    private fun setupRecyclerView() {
        val rv = recyclerView ?: return
        rv.setHasFixedSize(true)
        rv.itemAnimator = DefaultItemAnimator()
        rv.adapter = adapter
        // Detaching clears the adapter from the view and attaching restores it, but only if
        // nothing else has set one meanwhile.
        rv.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View?) {
                if (view is RecyclerView && view.adapter == null) {
                    view.adapter = adapter
                }
            }

            override fun onViewDetachedFromWindow(view: View?) {
                if (view is RecyclerView) {
                    view.adapter = null
                }
            }
        })
        setupBackButton()
    }

    private fun fetchNextPage() {
        fetchMentors(false)
    }

    private fun fetchMentors(refresh: Boolean) {
        // The doOnNext step sits upstream of the subscriber, so the cursor already points at the
        // new page when updateList runs. An empty or null page leaves the cursor unchanged.
        addSubscription(
            bindToLifecycle(queryMentors(if (refresh) null else cursor))
                .doOnNext(Action1<List<Notice>?> { list ->
                    list?.firstOrNull()?.let { cursor = it.dateCreated }
                })
                .doOnCompleted(Action0 {
                    if (refresh) {
                        loaded = true
                        RxBus.post(ListRefreshedEvent())
                    }
                })
                .doOnError(Action1<Throwable> {
                    if (refresh) {
                        // After a failed refresh, the next onShow or onResume schedules another
                        // one. The error itself goes to HttpErrorToastHandler.
                        loaded = false
                    }
                })
                .doAfterTerminate(Action0 {
                    // Runs after both success and error, so a failed request never leaves later
                    // loads blocked.
                    fetching = false
                })
                .subscribe(
                    {
                        updateList(it, refresh)
                    },
                    HttpErrorToastHandler(this)
                )
        )
    }

    private fun queryMentors(cursor: String?): Observable<List<Notice>?> {
        // Asks the service for "desc" order, passing the cursor as the last argument. Each page is
        // then reversed, so its first element is the last one the server returned.
        return NoticeClient.getInstance().createService(NoticeApi::class.java)
            .getNotices(null, null, null, null, null, "desc", null, cursor)
            .subscribeOn(Schedulers.io())
            .map(Func1<List<Notice>?, List<Notice>?> { list ->
                list?.asReversed()
            })
    }

    private fun scheduleInitialLoad() {
        if (!loaded) {
            addSubscription(
                bindToLifecycle(Observable.timer(0L, TimeUnit.MILLISECONDS))
                    .subscribe(
                        {
                            setupCloseButton()
                        },
                        IgnoreThrowableAction()
                    )
            )
        }
    }

    private fun refresh() {
        fetchMentors(true)
    }

    private fun scrollToBottom() {
        val manager = recyclerView?.layoutManager as? LinearLayoutManager
        if (manager != null && manager.getItemCount() > 0) {
            manager.scrollToPosition(manager.getItemCount() - 1)
        }
    }

    private fun scrollToPosition(position: Int) {
        val manager = recyclerView?.layoutManager as? LinearLayoutManager
        if (manager != null && position < manager.getItemCount()) {
            manager.scrollToPosition(position)
        }
    }

    private fun refreshAdapter() {
        // After clearViews both references are null, so a late result still updates the model but
        // leaves the view alone.
        if (recyclerView != null) {
            adapter?.refresh()
        }
    }

    private fun loadIfIdle() {
        if (fetching) {
            return
        }
        fetching = true
        fetchNextPage()
    }

    override fun clearViews() {
        super.clearViews()
        adapter = null
        recyclerView = null
    }

    override fun getLayoutId(): Int {
        return R.layout.feature_message_list
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
            .subscribe({
                // Title arguments on the bus empty the list before reloading. ReloadListEvent
                // below reloads without clearing.
                mentors?.dataList = null
                refreshAdapter()
                setupCloseButton()
            }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(TitleArgs::class.java))
            .subscribe({
                mentors?.dataList = null
                refreshAdapter()
                setupCloseButton()
            }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(ReloadListEvent::class.java))
            .subscribe({
                setupCloseButton()
            }, IgnoreThrowableAction()))
    }

    override fun onShow() {
        super.onShow()
        scheduleInitialLoad()
    }

    fun setupCloseButton() {
        // Public entry for a refresh. It is ignored while any fetch, including a page load, is in
        // flight.
        if (fetching) {
            return
        }
        fetching = true
        refresh()
    }

    override fun onResume() {
        super.onResume()
        // Only a visible fragment loads on resume; hidden ones wait for onShow.
        if (isVisible) {
            scheduleInitialLoad()
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("递爪队长")
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView?
        adapter = MessageListAdapter(mentors, tracker)
        setupRecyclerView()
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        // Each new argument set starts from an empty model with no cursor and no request marked as
        // running.
        mentors = ListModel()
        cursor = null
        loaded = false
        fetching = false
    }

    private fun updateList(mentors: List<Notice>?, refresh: Boolean) {
        val m = this.mentors ?: return
        if (refresh) {
            // A refresh replaces everything and scrolls to the final item, which is the first one
            // the server returned.
            m.dataList = mentors?.toMutableList()
            refreshAdapter()
            scrollToBottom()
            return
        }
        if (mentors != null && mentors.isNotEmpty()) {
            // The view is re-scrolled only when appendData reports true.
            if (m.appendData(mentors)) {
                val manager = recyclerView?.layoutManager as? LinearLayoutManager
                var firstVisible = -1
                var lastVisible = -1
                if (manager != null) {
                    // Captured before refreshAdapter, so both positions describe the old layout.
                    // firstVisible holds the last visible position and lastVisible the last
                    // completely visible one.
                    firstVisible = manager.findLastVisibleItemPosition()
                    lastVisible = manager.findLastCompletelyVisibleItemPosition()
                }
                refreshAdapter()
                scrollAfterUpdate(firstVisible, lastVisible, mentors.size)
            }
        }
    }

    private fun scrollAfterUpdate(firstVisible: Int, lastVisible: Int, inserted: Int) {
        // With 20 new items and no layout manager, the target is 19. If the last visible item is 5
        // and is also fully visible, or none is fully visible, the target is 20 + 5 - 1 = 24. If
        // the last visible item is 6 and the last fully visible is 5, the target is 25.
        // scrollToPosition ignores targets beyond the item count.
        val target = if (firstVisible < 0) {
            inserted - 1
        } else if (firstVisible == lastVisible || lastVisible < 0) {
            inserted + firstVisible - 1
        } else {
            inserted + lastVisible
        }
        scrollToPosition(target)
    }

    companion object {
        fun newInstance(referrer: String? = null): MaskedBallListFragment2 {
            val f = MaskedBallListFragment2()
            // The arguments carry only the referrer; the other slots are passed as null.
            f.arguments = SensorsBundles.buildFrom(referrer, null, null, null, null, null)
            return f
        }
    }
}
