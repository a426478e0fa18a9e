/*
 * Shows a paged, swipe-refresh list of journal items and keeps it in step with events from
 * EventBus. Loading goes through loadJournals, which asks JournalApi for a page with pagerHelper
 * and maps the response. It then advances the pager, sets mode and the end flag, and records
 * whether the refresh worked; loadFirstPage replaces the data and onLoadMore appends to it. The
 * adapter from createAdapter reads the same dataHelper instance, so changes to it appear only
 * after notifyAdapterChanged. Both helpers stay null until restoreState rebuilds them from the
 * Gson JSON written by saveState, or creates fresh ones.
 */
package com.dorveria.handshake.feature.journal.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.ListResult as DataResult
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.mapper.PagedResponseMapper as ResponseMapper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.journal.view.viewholder.TopicViewHolder as HeaderViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.JournalFootViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.JournalViewHolder
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as FragmentErrorHandler
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.network.model.webview.ReloadMessage as FriendRemarkChangedEvent
import com.dorveria.handshake.modules.journal.data.api.JournalApi
import com.dorveria.handshake.journal.request.JournalStatusRequest as JournalCommentEvent
import com.dorveria.handshake.journal.request.JournalId as JournalFollowEvent
import com.dorveria.handshake.modules.journal.data.event.JournalLoginRequiredEvent
import com.dorveria.handshake.journal.request.PageIndex as JournalReadEvent
import com.dorveria.handshake.journal.request.JournalKey as JournalRemoveEvent
import com.dorveria.handshake.journal.request.JournalTitleRequest as JournalSubmitEvent
import com.dorveria.handshake.journal.model.JournalListResponse as JournalDataHelper
import com.dorveria.handshake.home.switchmap.JournalListAdapter as JournalAdapter
import com.dorveria.handshake.feature.common.model.helper.UserSession as LoginChecker
import com.dorveria.handshake.model4.UserCard as JournalItem
import java.util.Date
import java.util.concurrent.TimeUnit

class AllJournalListFragment : FDSwipeRefreshListFragment<JournalAdapter>() {
    /**
     * Holds the items plus the end and login flags the adapter reads; null until restoreState
     * runs, so createAdapter passes null if it runs first.
     */
    private var dataHelper: JournalDataHelper? = null
    /**
     * Keeps page position and page size for JournalApi.getJournals; loadJournals advances it
     * through onPageLoaded.
     */
    private var pagerHelper: PagerHelper<JournalItem>? = null

    override fun getLayoutResId(): Int =
        R.layout.fragment_all_journal_list

    /**
     * Every load request here restarts from the first page.
     */
    override fun loadData() {
        loadFirstPage()
    }

    override fun saveState(outState: Bundle?) {
        super.saveState(outState)

        // Helpers are kept as JSON strings so restoreState can rebuild them with the type tokens;
        // a null helper is written as the JSON text null.
        val gson = Gson()
        if (outState != null) {
            outState.putString("data-helper", gson.toJson(dataHelper))
            outState.putString("pager-helper", gson.toJson(pagerHelper))

            outState.putString("mode", mode)
            // A null isDataRefreshed is saved as false, so after a restore onResume retries the
            // refresh.
            outState.putBoolean("refresh-data-successfully-for-last-time", isDataRefreshed == true)
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        // The default applies even when there is no saved bundle.
        mode = "refresh"
        savedInstanceState?.let {
            mode = it.getString("mode", "refresh")
            isDataRefreshed = it.getBoolean("refresh-data-successfully-for-last-time")

            val gson = Gson()
            // Each helper is parsed in its own try, so one bad string does not stop the other; a
            // failure is only logged and the field keeps its old value.
            try {
                dataHelper = gson.fromJson(savedInstanceState.getString("data-helper"), DataHelperTypeToken().type)
            } catch (e: Exception) {
                Logger.error("AllJournalListFragment", e.message)
            }

            try {
                pagerHelper = gson.fromJson(savedInstanceState.getString("pager-helper"), PagerHelperTypeToken().type)
            } catch (e: Exception) {
                Logger.error("AllJournalListFragment", e.message)
            }
        }

        // Fresh instances cover a first start, a missing key (fromJson of a null string gives
        // null) and a parse failure.
        if (null == dataHelper) {
            dataHelper = JournalDataHelper()
        }
        if (null == pagerHelper) {
            pagerHelper = PagerHelper()
        }

        // The screen is tracked each time restoreState runs.
        initScreenView()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        setBackgroundResource(R.color.journal_list_background)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Starting a drag hides the soft keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(activity)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                    val firstVisiblePosition = it.findFirstVisibleItemPosition()
                    // The title shows whenever the first visible row is not a HeaderViewHolder,
                    // including when no holder is found for that position, and hides while the
                    // header row is first.
                    setHintVisibility(recyclerView.findViewHolderForAdapterPosition(firstVisiblePosition) !is HeaderViewHolder)
                }
            }
        })

        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                val viewHolder = parent.getChildViewHolder(view)
                if (viewHolder is JournalViewHolder) {
                    val itemPosition = parent.getChildAdapterPosition(view)
                    // Only JournalViewHolder rows get offsets, added to whatever super left in
                    // outRect; top space is checked only after bottom space applies, so a row with
                    // top space but no bottom space gets no offset.
                    if (adapter?.hasBottomSpace(itemPosition) == true) {
                        outRect.bottom += resources.getDimensionPixelOffset(R.dimen.journal_bottom)
                        if (adapter!!.hasTopSpace(itemPosition)) {
                            outRect.top += resources.getDimensionPixelOffset(R.dimen.journal_top)
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Both null and false count as not refreshed; the refresh is delayed 300 ms, while
        // checkLoginState below runs at once on every resume.
        if (isDataRefreshed != true) {
            addSubscription(bindToLifecycle(rx.Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({
                        refreshData()
                    }, ErrorAction()))
        }

        checkLoginState()
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        // Login and logout events both lead to refreshData.
        addSubscription(bindToLifecycle(EventBus.observe(LoginEvent::class.java))
                .subscribe({
                    refreshData()
                }, ErrorAction()))

        addSubscription(bindToLifecycle(EventBus.observe(LogoutEvent::class.java))
                .subscribe({
                    refreshData()
                }, ErrorAction()))

        // The pageId filter limits this to events for this fragment's page; the current time is
        // saved before the list is redrawn.
        addSubscription(bindToLifecycle(EventBus.observe(JournalReadEvent::class.java))
                .filter(rx.functions.Func1<JournalReadEvent, Boolean> { pageId == it.pageId })
                .subscribe({
                    saveCloseHintDate()
                    notifyAdapterChanged()
                }, ErrorAction()))

        addSubscription(bindToLifecycle(EventBus.observe(JournalLoginRequiredEvent::class.java))
                .filter(rx.functions.Func1<JournalLoginRequiredEvent, Boolean> { pageId == it.pageId })
                .subscribe({
                    LoginChecker.requireLogin()
                }, ErrorAction()))

        // An empty journalId is ignored; isFollow picks followJournal, otherwise markJournalRead.
        addSubscription(bindToLifecycle(EventBus.observe(JournalCommentEvent::class.java))
                .filter(rx.functions.Func1<JournalCommentEvent, Boolean> { pageId == it.pageId })
                .subscribe({
                    val condition = it.journalId
                    if (condition.isNotEmpty()) {
                        if (it.isFollow) {
                            followJournal(condition)
                        } else {
                            markJournalRead(condition)
                        }
                    }
                }, ErrorAction()))

        // No pageId filter here, so every instance updates its copy; the second argument to
        // updateItem is true for this event and false for JournalFollowEvent, and only a change
        // rebinds the row.
        addSubscription(bindToLifecycle(EventBus.observe(JournalRemoveEvent::class.java))
                .subscribe({
                    if (dataHelper?.updateItem(it.journalId, true) == true) {
                        scrollToJournal(it.journalId)
                    }
                }, ErrorAction()))

        addSubscription(bindToLifecycle(EventBus.observe(JournalFollowEvent::class.java))
                .subscribe({
                    if (dataHelper?.updateItem(it.journalId, false) == true) {
                        scrollToJournal(it.journalId)
                    }
                }, ErrorAction()))

        addSubscription(bindToLifecycle(EventBus.observe(JournalSubmitEvent::class.java))
                .filter(rx.functions.Func1<JournalSubmitEvent, Boolean> { pageId == it.pageId })
                .subscribe({
                    submitJournalFeedback(it)
                }, ErrorAction()))
    }

    /**
     * Posts only for a positive id; a missing key reads as 0 and the newInstance default is -1, so
     * neither case posts.
     */
    private fun handlePageIdArgument() {
        arguments?.let {
            val pageId = it.getInt("browser_fragment_page_id_key")
            if (pageId > 0) {
                EventBus.post(FriendRemarkChangedEvent(pageId))
            }
        }
    }

    /**
     * The page is copied into a mutable list, or null when the response has no data; stopLoading
     * runs after both success and error.
     */
    private fun loadFirstPage() {
        addSubscription(bindToLifecycle(loadJournals(true))
                .doAfterTerminate(rx.functions.Action0 {
                    stopLoading()
                })
                .subscribe({
                    dataHelper?.apply {
                        setData(it?.data?.toList()?.toMutableList())
                        notifyAdapterChanged()
                    }
                }, FragmentErrorHandler(this)))
    }

    /**
     * Because of observeOn, the doOnNext steps run on the main thread before the subscriber's
     * onNext, so the pager, mode and isEnd are set before the data is applied.
     */
    private fun loadJournals(isRefresh: Boolean): rx.Observable<DataResult<JournalItem>> {
        return JournalApi.getJournals(pagerHelper, isRefresh)
                .flatMap(ResponseMapper())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(rx.functions.Action1<DataResult<JournalItem>> {
                    pagerHelper?.onPageLoaded(isRefresh, it?.data)

                    if (isRefresh) {
                        // An empty first page leaves mode at "refresh"; any items switch it to
                        // "both".
                        mode = if (it?.data.isNullOrEmpty()) "refresh" else "both"
                    }
                })
                .doOnNext(rx.functions.Action1<DataResult<JournalItem>> {
                    // Fewer items than a page marks the end; with pageSize 20, 12 items gives true
                    // and 20 gives false; null data counts as 0, and a null pager falls back to
                    // 20.
                    dataHelper?.isEnd = (it?.data?.size ?: 0) < (pagerHelper?.pageSize ?: 20)
                })
                .doOnCompleted(rx.functions.Action0 {
                    // Only a refresh that completes sets the flag; a failed refresh clears it, so
                    // the next onResume tries again.
                    if (isRefresh) {
                        isDataRefreshed = true
                    }
                })
                .doOnError(rx.functions.Action1<Throwable> {
                    if (isRefresh) {
                        isDataRefreshed = false
                    }
                })
    }

    /**
     * An empty or null page shows a toast and leaves the data unchanged; otherwise the list is
     * redrawn only when addData returns true.
     */
    override fun onLoadMore() {
        addSubscription(bindToLifecycle(loadJournals(false))
                .doAfterTerminate(rx.functions.Action0 {
                    stopLoading()
                })
                .subscribe({
                    if (it?.data.isNullOrEmpty()) {
                        showToast("没有更多了")
                    } else {
                        it?.data?.toList()?.let {
                            if (true == dataHelper?.addData(it)) {
                                notifyAdapterChanged()
                            }
                        }
                    }
                }, FragmentErrorHandler(this)))
    }

    /**
     * Despite the name, this does not scroll: it walks the visible positions and rebinds the stats
     * of each JournalViewHolder row whose item id matches.
     */
    private fun scrollToJournal(journalId: String) {
        recyclerView?.layoutManager?.let {
            if (it is LinearLayoutManager) {
                for (position in it.findFirstVisibleItemPosition()..it.findLastVisibleItemPosition()) {
                    val item = adapter?.getItem(position)
                    if (journalId == item?.id) {
                        val viewHolder = recyclerView?.findViewHolderForAdapterPosition(position)
                        if (viewHolder is JournalViewHolder) {
                            item?.let { viewHolder.bindStats(it) }
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter is redrawn only when the session login state differs from the flag kept in
     * dataHelper.
     */
    private fun checkLoginState() {
        val isLoggedIn = LoginChecker.isLoggedIn()
        if (dataHelper?.isLoggedIn != isLoggedIn) {
            dataHelper?.isLoggedIn = isLoggedIn
            notifyAdapterChanged()
        }
    }

    /**
     * On success, JournalFollowEvent goes out on EventBus and this and other instances rebind the
     * row through the subscription in onInitSubscriptions.
     */
    private fun followJournal(journalId: String) {
        addSubscription(bindToLifecycle(JournalApi.follow(journalId))
                .subscribe({
                    if (true == it?.success) {
                        EventBus.post(JournalFollowEvent(journalId))
                        handlePageIdArgument()
                    }
                }, FragmentErrorHandler(this)))
    }

    /**
     * On success, JournalRemoveEvent is posted and handled by the updateItem subscription in
     * onInitSubscriptions, which rebinds the row.
     */
    private fun markJournalRead(journalId: String) {
        addSubscription(bindToLifecycle(JournalApi.markRead(journalId))
                .subscribe({
                    if (true == it?.success) {
                        EventBus.post(JournalRemoveEvent(journalId))
                        handlePageIdArgument()
                    }
                }, FragmentErrorHandler(this)))
    }

    /**
     * The response is not checked for success; any emitted result hides the keyboard.
     */
    private fun submitJournalFeedback(event: JournalSubmitEvent) {
        addSubscription(bindToLifecycle(JournalApi.submitFeedback(event.content))
                .subscribe({
                    // 隐藏键盘
                    KeyboardUtils.hideKeyboard(activity)
                    // The toast shows whenever a position is given, even when that row is off
                    // screen or not a JournalFootViewHolder and so is not cleared.
                    event.position?.let {
                        val viewHolder = recyclerView?.findViewHolderForAdapterPosition(it)
                        if (viewHolder is JournalFootViewHolder) {
                            viewHolder.clearInput()
                        }
                        showToast("已提交")
                    }
                }, FragmentErrorHandler(this)))
    }

    /**
     * The adapter shares this dataHelper instance, so changes made to it by the fragment are what
     * the list shows.
     */
    override fun createAdapter(): JournalAdapter {
        return JournalAdapter(pageId, dataHelper, screenViewHelper)
    }

    private fun notifyAdapterChanged() {
        adapter?.notifyDataChanged()
    }

    private fun initScreenView() {
        with(screenViewHelper) {
            setScreenName("推荐主题列表")
            track()
        }
    }

    private fun setHintVisibility(visible: Boolean) {
        titleView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Stores the current time in epoch milliseconds.
     */
    private fun saveCloseHintDate() {
        SharedPrefs.putLong("last_close_notification_hint_date", Date().time)
    }

    companion object {
        /**
         * A null pageId is stored as -1 under the key handlePageIdArgument reads.
         */
        fun newInstance(previousScreenName: String? = null,
                        previousElementName: String? = null,
                        pageId: Int? = -1): AllJournalListFragment {
            val fragment = AllJournalListFragment()
            val arguments = ArgumentsUtils.createArguments(previousScreenName, previousElementName, null, null, null, null)
            arguments.putInt("browser_fragment_page_id_key", pageId ?: -1)
            fragment.arguments = arguments
            return fragment
        }
    }
}
