/*
 * Shows a paged, pull-to-refresh list of topic search results for a keyword, fetched from
 * MentorApi.search with the search type "topic". Refresh and load-more both go through loadTopics.
 * It takes offset and limit from pagerHelper and builds the request from the keyword, the location
 * and the sort, filter, city and correction values in dataHelper. It then stores the response in
 * dataHelper and redraws the adapter. Bus events aimed at this fragment or its parent change those
 * values and start a new refresh, or scroll the list to the top. The mode, refreshSucceeded and
 * both helpers go into the saved state, so a recreated screen keeps its paging and reloads only
 * when the last refresh did not succeed.
 */
package com.dorveria.handshake.feature.search.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.common.view.fragment.GKFragment
import com.dorveria.handshake.feature.search.view.helper.SortAndFilterViewHelper
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.module.search.model.event.SearchRefreshEvent
import com.dorveria.handshake.module.search.data.event.CityFilterEvent
import com.dorveria.handshake.module.search.data.event.SearchModeEvent
import com.dorveria.handshake.module.search.data.event.SearchTabSelectedEvent
import com.dorveria.handshake.module.search.data.event.CorrectKeywordEvent
import com.dorveria.handshake.module.search.data.helper.SearchDataHelper
import com.dorveria.handshake.module.search.data.helper.SearchResultState as SearchResultDataHelper
import com.dorveria.handshake.module.search.ui.adapter.SearchResultAdapter2
import com.dorveria.handshake.module.search.view.helper.list.RecyclerViewHelper
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.mentorv1.api.MentorApi
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.mentorv1.model.MentorInfo
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

open class TopicSearchResultListFragment : FDSwipeRefreshListFragment<SearchResultAdapter2>() {

    companion object {

        /**
         * Packs the three values under the argument keys that initData reads back. Any of them may
         * be null, and getString then returns null there.
         */
        fun newInstance(
            keyword: String?,
            searchWay: String?,
            currentGeo: String?
        ): TopicSearchResultListFragment {
            val args = Bundle()
            args.putString("key-word", keyword)
            args.putString("search-way", searchWay)
            args.putString("current-geo", currentGeo)
            val fragment = TopicSearchResultListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the results, the recommendations and the current sort, filter, city and correction
     * values. It is passed to the adapter and the sort-and-filter helper, saved as JSON, and
     * cleared and set to null when the view is destroyed.
     */
    private var dataHelper: SearchResultDataHelper? = null

    private var geoLocation: String? = null

    private var keyword: String? = null

    /**
     * Tracks the paging position. It gives the offset for each request and is updated with each
     * page of mentors before that page reaches handleResult.
     */
    private var pagerHelper: PagerHelper<Mentor>? = null

    /**
     * True only after a refresh request completes. scheduleReload skips reloading while it is
     * true, and the value survives recreation through the saved state.
     */
    private var refreshSucceeded = false

    private var sortAndFilterHelper: SortAndFilterViewHelper? = null

    /**
     * Does nothing when no RecyclerView exists, so data that arrives before the view is built only
     * lands in dataHelper.
     */
    protected fun refreshAdapter() {
        val recyclerView = recyclerView
        if (recyclerView != null) {
            val swipeRefreshAdapter = adapter
            swipeRefreshAdapter?.updateData()
        }
    }


    override fun getEmptyText(): String {
        // Picks the filter-specific message when dataHelper reports an active filter. A null
        // dataHelper falls back to the general no-results message.
        return if ((dataHelper?.hasFilter() == true)) "暂无筛选结果，建议更改筛选项" else "暂无搜索结果，行家还在路上"
    }

    override fun getEmptyViewId(): Int {
        return R.id.text_view_empty_content
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_result_list
    }


    override fun createAdapter(): SearchResultAdapter2 {
        // Passes whatever dataHelper and keyword hold at the moment the adapter is created.
        return SearchResultAdapter2(
            dataHelper,
            objectId,
            screenViewHelper,
            keyword,
            "search_result_list"
        )
    }

    /**
     * Reads every filter value from dataHelper at call time, so values set by event handlers just
     * before startRefresh apply to the next request. Offset and limit are null when pagerHelper is
     * null. The call is subscribed on the IO scheduler.
     */
    private fun requestTopics(offset: Int?, limit: Int?): Observable<MentorInfo> {
        return ApiManager.getInstance()
            .create(MentorApi::class.java).search(
            keyword, "topic", dataHelper?.correct, geoLocation, dataHelper?.city,
            dataHelper?.sortType, dataHelper?.filterTags, dataHelper?.priceLevel, dataHelper?.industry,
            null, null, null, offset, limit
        )
            .subscribeOn(Schedulers.io())
    }

    /**
     * Appends the next page, because handleResult adds it instead of replacing the list.
     */
    override fun onLoadMore() {
        loadTopics(false)
    }

    /**
     * Asks pagerHelper for the refresh offset, and the response replaces the list.
     */
    override fun onRefresh() {
        loadTopics(true)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        arguments?.let {
            keyword = it.getString("key-word")
            it.getString("search-way")
            geoLocation = it.getString("current-geo")
        }
        // A fresh start begins in refresh-only mode. A recreated fragment restores the mode, the
        // flag and both helpers under the keys that saveState writes.
        if (savedInstanceState == null) {
            setMode("refresh")
            refreshSucceeded = false
        } else {
            val gson = Gson()
            setMode(savedInstanceState.getString("mode", "refresh"))
            val refreshSucceeded = savedInstanceState.getBoolean(
                "refresh-data-successfully-for-last-time", false
            )
            this.refreshSucceeded = refreshSucceeded
            // Malformed JSON leaves the helper null, and the checks below then create an empty
            // one. A missing key gives a null string, which Gson also turns into null.
            try { dataHelper =
                gson.fromJson<SearchResultDataHelper>(
                    savedInstanceState.getString("data-helper"),
                    object : TypeToken<SearchResultDataHelper>() {
                    }.type
                )
            } catch (ignored: JsonSyntaxException) {}
            try { pagerHelper =
                gson.fromJson<PagerHelper<Mentor>>(
                    savedInstanceState.getString("pager-helper"),
                    object: TypeToken<PagerHelper<Mentor>>() {}.type
                )
            } catch (ignored: JsonSyntaxException) {}
        }
        if (dataHelper == null) {
            dataHelper = SearchResultDataHelper()
        }
        if (pagerHelper == null) {
            pagerHelper = PagerHelper()
        }
        // Built after dataHelper is settled, so it receives the restored or new instance and not
        // null.
        sortAndFilterHelper =
            SortAndFilterViewHelper(objectId, dataHelper, screenViewHelper)
        screenViewHelper.run {
            setPageName("搜索结果页")
            contentName = keyword
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Binds the sort and filter controls inside the container layout. This needs the
        // sortAndFilterHelper created in initData.
        sortAndFilterHelper?.bindView(findView(R.id.container_layout))
        refreshLayout?.setColorSchemeResources(R.color.back_to_top)
    }

    /**
     * These keys must match the ones read in initData. Both helpers go through Gson, so their
     * fields must survive a JSON round trip.
     */
    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        val gson = Gson()
        outState.putString("mode", getMode())
        outState.putBoolean("refresh-data-successfully-for-last-time", refreshSucceeded)
        outState.putString("data-helper", gson.toJson(dataHelper))
        outState.putString("pager-helper", gson.toJson(pagerHelper))
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // From here on dataHelper is null, so handlers guarded by dataHelper?.let do nothing until
        // initData creates a new one.
        dataHelper?.clear()
        dataHelper = null
    }


    override fun onResume() {
        super.onResume()
        // onResume also runs for a hidden fragment, so only a visible one reloads here; onShow
        // covers it becoming visible later.
        if (isVisible) {
            scheduleReload()
        }
    }

    override fun onShow() {
        super.onShow()
        scheduleReload()
    }

    override fun subscribeEvents() {
        super.subscribeEvents()

        // Events of the types aliased as LoginEvent and LogoutEvent both force a full refresh.
        addSubscription(
            bindToDestroy(EventBus.toObservable(LoginEvent::class.java))
                .subscribe(Action1<LoginEvent> {
                    this@TopicSearchResultListFragment.startRefresh()
                }, ErrorAction())
        )

        addSubscription(
            bindToDestroy(EventBus.toObservable(LogoutEvent::class.java))
                .subscribe(Action1<LogoutEvent> {
                    this@TopicSearchResultListFragment.startRefresh()
                }, ErrorAction())
        )

        // Redraws only when SearchDataHelper.needsRefresh decides the event affects the current
        // results or recommendations. No new request is made.
        addSubscription(bindToDestroy(EventBus.toObservable(SearchRefreshEvent::class.java))
            .subscribe(Action1<SearchRefreshEvent> { event ->
                if (SearchDataHelper.needsRefresh(
                        this@TopicSearchResultListFragment.dataHelper?.dataList,
                        this@TopicSearchResultListFragment.dataHelper?.recommendations,
                        event
                    )
                ) {
                    this@TopicSearchResultListFragment.refreshAdapter()
                }
            },
                ErrorAction()
            ))

        addSubscription(bindToDestroy(EventBus.toObservable(SearchTabSelectedEvent::class.java))
            .filter(Func1<SearchTabSelectedEvent, Boolean> { event ->
                var fragment: Any? = this@TopicSearchResultListFragment.parentFragment
                // Matches the parent, not this fragment: the event's objectId must equal the
                // parent GKFragment's objectId and tabType must be "topic". A parent of any other
                // type rejects every event.
                if (fragment !is GKFragment) {
                    fragment = null
                }
                val parentGkFragment = fragment as GKFragment?
                if (parentGkFragment != null) {
                    if (parentGkFragment.objectId == event.objectId) {
                        if (event.tabType == "topic") {
                            return@Func1 true
                        }
                    }
                }
                return@Func1 false
            })
            .subscribe(Action1<SearchTabSelectedEvent> {
                RecyclerViewHelper.scrollToTop(this@TopicSearchResultListFragment.recyclerView)
            }, ErrorAction()))

        // Unlike tab and correction events, mode and city events are matched against this
        // fragment's own objectId.
        addSubscription(bindToDestroy(EventBus.toObservable(SearchModeEvent::class.java))
            .filter(Func1<SearchModeEvent, Boolean> { event ->
                this@TopicSearchResultListFragment.objectId == event.objectId
            })
            .subscribe(Action1<SearchModeEvent> { event ->
                this@TopicSearchResultListFragment.dataHelper?.let {
                    it.setSearchMode(event.searchMode)
                    this@TopicSearchResultListFragment.startRefresh()
                }
            },
                ErrorAction()
            ))

        addSubscription(bindToDestroy(EventBus.toObservable(CityFilterEvent::class.java))
            .filter(Func1<CityFilterEvent, Boolean> { event ->
                event.objectId?.let {
                    if (this@TopicSearchResultListFragment.objectId == it) {
                        return@Func1 true
                    }
                }
                return@Func1 false
            })
            .subscribe(Action1<CityFilterEvent> { event ->
                this@TopicSearchResultListFragment.dataHelper?.let {
                    // The filter is stored first, then the controls redraw, and then the refresh
                    // reads the new value in requestTopics.
                    it.setFilterValue(event)
                    this@TopicSearchResultListFragment.sortAndFilterHelper?.updateFilterState()
                    this@TopicSearchResultListFragment.startRefresh()
                }
            }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.toObservable(CorrectKeywordEvent::class.java))
            .filter(Func1<CorrectKeywordEvent, Boolean> { event ->
                val eventObjectId = event.objectId
                // Matched against the parent's objectId, like tab events.
                var fragment: Any? = this@TopicSearchResultListFragment.parentFragment
                if (fragment !is GKFragment) {
                    fragment = null
                }
                val gkFragment = fragment as GKFragment?
                if (gkFragment != null) {
                    if (eventObjectId == gkFragment.objectId) {
                        return@Func1 true
                    }
                }
                return@Func1 false
            })
            .subscribe(Action1<CorrectKeywordEvent> { event ->
                this@TopicSearchResultListFragment.dataHelper?.setCorrect(event.correct)
                // The refresh starts even when dataHelper is null, and the correction is then not
                // kept.
                this@TopicSearchResultListFragment.startRefresh()
            }, ErrorAction()))
    }

    /**
     * A refresh replaces the results and the recommendations, even with null. A load-more with a
     * null or empty page only shows a toast, and otherwise redraws only when addData returns true.
     */
    private fun handleResult(result: MentorInfo?, refresh: Boolean) {
        dataHelper?.let { dataHelper ->
            if (refresh) {
                dataHelper.setDataList(result?.mentors)
                dataHelper.setRecommendations(result?.recommendations)
                refreshAdapter()
            } else {
                val data = result?.mentors
                when {
                    data.isNullOrEmpty() -> showToast("没有更多了")
                    dataHelper.addData(data) -> refreshAdapter()
                }
            }
        }
    }

    private fun loadTopics(refresh: Boolean) {
        // Side effects run in stream order. doOnNext updates pagerHelper and the mode before
        // handleResult gets the item. doOnCompleted or doOnError then sets refreshSucceeded and
        // hasMore. doAfterTerminate ends the loading indicator in both cases.
        addSubscription(
            bindToDestroy(requestTopics(pagerHelper?.getOffset(refresh), pagerHelper?.limit))
                .doOnNext { mentorInfo ->
                    pagerHelper?.update(refresh, mentorInfo?.mentors)
                    if (refresh) {
                        // Example: a refresh with 0 mentors leaves pull-to-refresh only
                        // ("refresh"), while one with 10 mentors also enables load-more ("both").
                        setMode(if (mentorInfo?.mentors.isNullOrEmpty()) "refresh" else "both")
                    }
                }
                .doOnCompleted(Action0 {
                    if (refresh) {
                        refreshSucceeded = true
                        setHasMore(true)
                    }
                })
                .doOnError {
                    // A failed refresh clears refreshSucceeded, so the next onResume or onShow
                    // tries again.
                    if (refresh) {
                        refreshSucceeded = false
                        setHasMore(false)
                    }
                }
                .doAfterTerminate(Action0 {
                    finishLoading(false)
                })
                .subscribe({ this.handleResult(it, refresh) }, ErrorHandler2(this))
        )
    }

    // Reloads the list as long as the last refresh has not succeeded.
    private fun scheduleReload() {
        // Returning early keeps a screen that already loaded its results from refetching on each
        // resume.
        if (refreshSucceeded) {
            return
        }
        // The zero-delay timer runs startRefresh in a later callback instead of inside onResume or
        // onShow. bindToDestroy stops it if the fragment is destroyed first.
        addSubscription(
            bindToDestroy(Observable.timer(0L, TimeUnit.MILLISECONDS))
                .subscribe(Action1<Long> {
                    this@TopicSearchResultListFragment.startRefresh()
                }, ErrorAction())
        )
    }


}
