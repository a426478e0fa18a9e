/*
 * Shows a paged, swipe-to-refresh list of journal cards and keeps it in step with events posted on
 * RxBus. loadJournals fetches a page using the paging state in pagerHelper, updates that state and
 * the footer flag, and then either refreshFirstPage replaces the list held in dataHelper or
 * onLoadMore appends to it, after which the adapter is redrawn. Most bus subscriptions compare a
 * field of the event with getHashId(), so only the fragment instance an event names reacts to it.
 * Both helpers are written to the bundle as JSON and read back in onReadArguments, which also
 * replaces any missing one with an empty object before the list is used.
 */
package com.dorveria.handshake.journal.list

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.ListResult
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.mapper.PagedResponseMapper
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.journal.view.viewholder.JournalFootViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.JournalViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.TopicViewHolder
import com.dorveria.handshake.journal.api.createJournal
import com.dorveria.handshake.journal.api.deleteJournal
import com.dorveria.handshake.journal.api.fetchJournalDetail
import com.dorveria.handshake.journal.api.fetchJournalPage
import com.dorveria.handshake.journal.model.JournalListResponse
import com.dorveria.handshake.journal.request.JournalId
import com.dorveria.handshake.journal.request.JournalKey
import com.dorveria.handshake.journal.request.JournalStatusRequest
import com.dorveria.handshake.journal.request.JournalTitleRequest
import com.dorveria.handshake.journal.request.PageIndex
import com.dorveria.handshake.journal.request.PageOffset
import com.dorveria.handshake.journal.request.PageSize
import com.dorveria.handshake.module.notification.helper.CloseNotificationHintManager
import com.dorveria.handshake.home.switchmap.JournalListAdapter
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.network.model.webview.ReloadMessage
import com.dorveria.handshake.notification.helper.AppNotificationHelper
import com.dorveria.handshake.notification.helper.NotificationSettingsPrompter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class AllJournalListFragment : FDSwipeRefreshListFragment<JournalListAdapter>() {
    
    /**
     * Subclassing TypeToken keeps the generic argument UserCard available at runtime, so Gson can
     * rebuild the typed PagedState.
     */
    private class PagerHelperTypeToken : TypeToken<PagedState<UserCard>>() {}
    
    private class JournalHelperTypeToken : TypeToken<JournalListResponse>() {}
    
    /**
     * Holds the list rows plus the footer and notification flags. It is replaced by a fresh
     * instance if it cannot be restored.
     */
    private var dataHelper: JournalListResponse? = null
    
    /**
     * Holds the paging position that fetchJournalPage reads and that loadJournals advances after
     * each page arrives.
     */
    private var pagerHelper: PagedState<UserCard>? = null
    
    override fun getLayoutId(): Int = R.layout.fragment_all_journal_list
    
      override fun setupCloseButton(): JournalListAdapter {
        // Builds the list adapter from this fragment's hash id, the current dataHelper and the
        // screen-view tracking helper.
        return JournalListAdapter(getHashId(), dataHelper, SA_APP_VIEW_SCREEN_HELPER)
    }
    
    override fun onSaveState(args: Bundle?) {
        super.onSaveState(args)
        val gson = Gson()
        args?.apply {
            // Gson writes a null helper as JSON null, which reads back as null and is then
            // replaced by an empty object in onReadArguments.
            putString("data-helper", gson.toJson(dataHelper))
            putString("pager-helper", gson.toJson(pagerHelper))
            putString("mode", getRefreshMode())
            // Saves whether the last first-page load completed, using the hasMore flag that
            // loadJournals sets on completion or error.
            putBoolean("refresh-data-successfully-for-last-time", getHasMore()==true)
        }
    }
    
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
    
        // default
        setRefreshMode("refresh")
    
        // Each restore step is guarded on its own, so a corrupt JSON string for one helper does
        // not stop the other from loading.
        args?.let {
            // refreshMode
            setRefreshMode(it.getString("mode", "refresh"))
            // successful
            setHasMore(it.getBoolean("refresh-data-successfully-for-last-time"))
        
            val gson = Gson()
            try {
                dataHelper = gson.fromJson<JournalListResponse>(it.getString("data-helper"), JournalHelperTypeToken().type)
            } catch (e: Exception) {
                DebugLog.debug("AllJournalListFragment", e.message)
            }
            try {
                pagerHelper = gson.fromJson<PagedState<UserCard>>(it.getString("pager-helper"), PagerHelperTypeToken().type)
            } catch (e: Exception) {
                DebugLog.debug("AllJournalListFragment", e.message)
            }
        }
        // This fallback covers a null bundle, a missing key and a failed parse, so later code can
        // rely on both helpers being set.
        if (dataHelper == null) {
            dataHelper = JournalListResponse()
        }
        if (pagerHelper == null) {
            pagerHelper = PagedState()
        }
        // Tracking runs once the state has been restored, each time arguments are read.
        onPostSetup()
    }
    
    private fun onPostSetup() {
        // page name
        SA_APP_VIEW_SCREEN_HELPER.pageName = "推荐主题列表"
        SA_APP_VIEW_SCREEN_HELPER.track()
    }
    
    override fun onInitViews(rootView: Bundle?) {
        super.onInitViews(rootView)
    
        setBackgroundResource(R.color.journal_list_background)
    
        // 滑动时隐藏键盘
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboardFromActivity(activity)
                }
            }
            
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager
                if (manager is LinearLayoutManager) {
                    val position = manager.findFirstVisibleItemPosition()
                    val holder = recyclerView.findViewHolderForAdapterPosition(position)
                    // The title view is hidden only while the first visible row is a
                    // TopicViewHolder, and it is shown again once that row scrolls out of view.
                    setEmptyVisible(holder !is TopicViewHolder)
                }
            }
        })
        
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Spacing is changed only for the last journal row. Its bottom offset is reduced
                // by the item margin, and if that row is also the first (a single-item list), its
                // top gets the extra top margin.
                if (parent.getChildViewHolder(view) is JournalViewHolder) {
                    val position = parent.getChildAdapterPosition(view)
                    adapter?.let {
                        if (it.isLastAt(position)) {
                            outRect.bottom = outRect.bottom - resources.getDimensionPixelOffset(R.dimen.journal_list_item_margin)
    
                            if (it.isFirstAt(position)) {
                                outRect.top = outRect.top + resources.getDimensionPixelOffset(R.dimen.journal_list_item_margin_top)
                            }
                        }
                    }
                }
            }
        })
    }
    
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
    
        // Any title event, with or without flags, reloads the first page, whatever instance it
        // names.
        addSubscription(bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                .subscribe({
                    refreshData()
                }, IgnoreThrowableAction()))
    
        addSubscription(bindToLifecycle(RxBus.observe(TitleArgs::class.java))
                .subscribe({
                    refreshData()
                }, IgnoreThrowableAction()))
        
        // Only the instance whose hash id matches the event index shows the notification hint and
        // redraws its rows.
        addSubscription(bindToLifecycle(RxBus.observe(PageIndex::class.java))
                .filter {
                    getHashId() == it.index
                }
                .subscribe({
                    CloseNotificationHintManager.showCloseNotificationHint(getHashId())
                    this@AllJournalListFragment.refreshAdapter()
                }, IgnoreThrowableAction()))
        
        addSubscription(bindToLifecycle(RxBus.observe(PageSize::class.java))
                .filter { getHashId() != it.pageId }
                .subscribe({
                    this@AllJournalListFragment.refreshAdapter()
                }, IgnoreThrowableAction()))
        
        addSubscription(bindToLifecycle(RxBus.observe(PageOffset::class.java))
                .filter { getHashId() == it.offset }
                .subscribe({
                    AppNotificationHelper.openNotificationSettings(activity)
                }, IgnoreThrowableAction()))
        // An empty journal id is ignored. notificationEnabled picks the call: true runs
        // followJournal (a delete request), and false runs starJournal.
        addSubscription(bindToLifecycle(RxBus.observe(JournalStatusRequest::class.java))
                .filter { getHashId() == it.position }
                .subscribe({ event ->
                    if (event.journalId.length > 0) {
                        if (event.notificationEnabled) {
                            followJournal(event.journalId)
                        } else {
                            starJournal(event.journalId)
                        }
                    }
                }, IgnoreThrowableAction()))
        
        addSubscription(bindToLifecycle(RxBus.observe(JournalKey::class.java))
                .subscribe({
                    // JournalKey sets the journal's flag and JournalId clears it. A rebind happens
                    // only when updateJournalFlag reports that a row was changed, so events for
                    // journals not in this list do nothing.
                    if (dataHelper?.updateJournalFlag(it.journalId, true) == true) {
                        this@AllJournalListFragment.refreshJournalHolder(it.journalId)
                    }
                }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(JournalId::class.java))
                .subscribe({
                    if (dataHelper?.updateJournalFlag(it.journalId, false) == true) {
                        this@AllJournalListFragment.refreshJournalHolder(it.journalId)
                    }
                }, IgnoreThrowableAction()))
    
        addSubscription(bindToLifecycle(RxBus.observe(JournalTitleRequest::class.java))
                    .filter { getHashId() == it.sortIndex }
                    .subscribe({ event ->
                        submitComment(event)
                    }, IgnoreThrowableAction()))
    }
    
    override fun onResume() {
        super.onResume()
        // If the last first-page load did not complete, or none has run yet, it is retried 300 ms
        // after resume. A completed load sets the flag to true, so later resumes skip the reload.
        if (getHasMore() != true) {
            addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({
                        this@AllJournalListFragment.refreshData()
                    }, IgnoreThrowableAction()))
        }
        // Runs on every resume, so a change to notification permission made in system settings is
        // reflected when the user returns.
        setupPlaceholderClicks()
    }
    
    override fun onLoadMore() {
        addSubscription(bindToLifecycle(loadJournals(isRefresh = false))
                .doOnSubscribe { stopLoading() }
                .subscribe({ data ->
                    val items = data?.data
                    if (items.isNullOrEmpty()) {
                        showShortToast("没有更多了")
                    } else {
                        // appendData returns whether anything was added. A null helper counts as
                        // false and leaves the adapter alone.
                        if (dataHelper?.appendData(items.filterNotNull())?:false) {
                            this@AllJournalListFragment.refreshAdapter()
                        }
                    }
                }, HttpErrorToastHandler(this@AllJournalListFragment)))
    }
    
    override fun onRefresh() {
        this@AllJournalListFragment.refreshFirstPage()
    }
    
    /**
     * Shared by refresh and load-more. The side effects are applied in order on the main thread
     * before the subscriber sees the result: paging state, then refresh mode, then the footer
     * flag.
     */
    private fun loadJournals(isRefresh: Boolean): Observable<ListResult<UserCard>> {
        return fetchJournalPage(pagerHelper, isRefresh)
                .flatMap(PagedResponseMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    pagerHelper?.updatePage(isRefresh, it?.data)

                    if (isRefresh) {
                        val collection = it?.data
                        // On refresh, an empty first page sets the mode to "refresh" and a
                        // non-empty one sets it to "both".
                        setRefreshMode(if (collection.isNullOrEmpty()) "refresh" else "both")
                    }
                }
                .doOnNext {
                    dataHelper?.apply {
                        // The footer shows when a page comes back short. With the default page
                        // size of 20, a 7-item page sets showFoot to true and a 20-item page sets
                        // it to false. A null result counts as 0 items.
                        showFoot = (it?.data?.size ?: 0) < (pagerHelper?.pageSize ?: 20)
                    }
                }
                .doOnCompleted {
                    if (isRefresh) {
                        // hasMore records only whether a refresh completed or failed. Load-more
                        // never changes it, and onResume and onSaveState read it.
                        setHasMore(true)
                    }
                }
                .doOnError {
                    if (isRefresh) {
                        setHasMore(false)
                    }
                }
    }
    
    private fun setEmptyVisible(visible: Boolean) {
        titleView?.visibility = if (visible) { View.VISIBLE } else { View.GONE }
    }
    
    private fun setupPlaceholderClicks() {
        // A null result from the permission check is treated as disabled.
        val enabled = AppNotificationHelper.isNotificationEnabled(activity) ?: false
        val enableVisibility = enabled
        // The adapter is redrawn only when the stored flag differs from the current permission,
        // which avoids a full refresh on every resume.
        if (dataHelper == null || dataHelper?.notificationEnabled != enableVisibility) {
            dataHelper?.notificationEnabled = enableVisibility
            refreshAdapter()
        }
    }
    
    private fun refreshFirstPage() {
        addSubscription(bindToLifecycle(
                loadJournals(isRefresh = true)).doOnSubscribe {
                    stopLoading()
        }.subscribe({ data ->
            dataHelper?.apply {
                // The list is replaced rather than appended. Null entries are dropped, and a null
                // response makes the list null.
                dataList = data?.data?.filterNotNull()?.toMutableList()
                this@AllJournalListFragment.refreshAdapter()
            }
        }, HttpErrorToastHandler(this@AllJournalListFragment)))
    }
    
    private fun refreshAdapter() {
        adapter?.refresh()
    }
    
    /**
     * Only rows between the first and last visible positions are rebound, and only through
     * bindStats. Off-screen rows are left untouched.
     */
    private fun refreshJournalHolder(journalId: String) {
        val manager = recyclerView?.layoutManager
        if (manager is LinearLayoutManager) {
            val start = manager.findFirstVisibleItemPosition()
            val end = manager.findLastVisibleItemPosition()
            for (position in start..end) {
                val journal = adapter?.getJournalAt(position)
                if (journalId == journal?.id) {
                    val holder = recyclerView?.findViewHolderForAdapterPosition(position)
                    if (holder is JournalViewHolder) {
                        holder.bindStats(journal)
                    }
                }
            }
        }
    }
    
    private fun onLoadingChanged() {
        // A page id of -1 (the newInstance default) or any other non-positive id posts no reload
        // message.
        val key = arguments?.getInt("browser_fragment_page_id_key") ?: -1
        key?.let {
            if (it > 0) {
                RxBus.post(ReloadMessage(it))
            }
        }
    }
    
    private fun followJournal(journalId: String) {
        addSubscription(bindToLifecycle(
                deleteJournal(journalId)).subscribe({
            if (it?.ok == true) {
                RxBus.post(JournalId(journalId))
        
                onLoadingChanged()
            }
        }, HttpErrorToastHandler(this@AllJournalListFragment)))
    }
    
    private fun starJournal(journalId: String) {
        addSubscription(bindToLifecycle(
                fetchJournalDetail(journalId)).subscribe({
            if (it?.ok == true) {
                // Posting JournalKey sets the flag in every subscribed list. The notification
                // prompt is tied to the "star_journal" key.
                RxBus.post(JournalKey(journalId))
                onLoadingChanged()
                NotificationSettingsPrompter.showNotificationSettingsPrompt(activity,
                        "star_journal", "为即时通知你开局的信息，请授权我们发推送给你")
            }
        }, HttpErrorToastHandler(this@AllJournalListFragment)))
    }

    private fun submitComment(event: JournalTitleRequest) {
        addSubscription(bindToLifecycle(createJournal(event.title))
                .subscribe({ 
                    KeyboardUtils.hideKeyboardFromActivity(activity)
                    
                    // refresh foot
                    event.limit?.let {
                        // event.limit is read as the adapter position of the footer row that holds
                        // the input. The toast shows only when limit is non-null, and the input is
                        // cleared only if that footer is currently bound.
                        val position = it.toInt()
                        val holder = recyclerView?.findViewHolderForAdapterPosition(position)
                        if (holder is JournalFootViewHolder) {
                            holder.clearInput()
                        }
                        showShortToast("已提交")
                    }
                }, HttpErrorToastHandler(this@AllJournalListFragment)))
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_all_journal_list
    }

    companion object {
        /**
         * The page id is stored under the key that onLoadingChanged reads, and a null pageId is
         * stored as -1.
         */
        fun newInstance(from: String? = null, host: String? = null, pageId: Int? = -1): AllJournalListFragment {
            val args = SensorsBundles.buildFrom(from, host, null, null, null, null)
            args.putInt("browser_fragment_page_id_key", pageId ?: -1)
            return AllJournalListFragment().apply {
                arguments = args
            }
        }
    }
}
