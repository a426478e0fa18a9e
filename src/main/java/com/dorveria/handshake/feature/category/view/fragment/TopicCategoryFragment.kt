/*
 * Shows a topic category screen: a wrapping list of filter chips above a topic list, with
 * pull-to-refresh and more topics loaded at the end of the list. One TopicFilter, dataHelper,
 * holds the selections and the loaded data. TopicFiltersHelper and TopicListHelper read that
 * shared instance to render, while this fragment writes to it from Rx streams. onReadArguments
 * must run first to build dataHelper and both helpers, then onInitViews binds the views.
 * loadTopics fetches filters and the first list together, reloadTopics replaces the list after a
 * filter change, and loadMore appends to it; the loading flag keeps these three requests from
 * overlapping.
 */
package com.dorveria.handshake.feature.category.view.fragment

import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.topic.feed.TopicFeedItem
import com.dorveria.handshake.topic.feed.TopicFeedRepository
import com.dorveria.handshake.topic.filter.TopicFilter
import com.dorveria.handshake.location.LocationHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.TopicApi
import com.dorveria.handshake.model4.DurationLabels
import com.dorveria.handshake.model4.IdNameItem
import com.dorveria.handshake.model4.Named
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func2

class TopicCategoryFragment : FDFragment(), TopicFiltersHelper.FiltersCallback, TopicListHelper.LoadMoreCallback {

    /**
     * Holds the selected category and period plus the fetched filters and topic list. Both helpers
     * share it by reference, and onSaveState serializes it to JSON.
     */
    private lateinit var dataHelper: TopicFilter
    private lateinit var topicFiltersHelper: TopicFiltersHelper
    private lateinit var topicListHelper: TopicListHelper
    private lateinit var retrieveTopicsHelper: TopicFeedRepository
    /**
     * True from startRefreshing until the active request terminates. loadTopics, reloadTopics and
     * loadMore check it, and TopicFiltersHelper reads it through isLoading.
     */
    private var loading = false
    private var refreshLayout: SwipeRefreshLayout? = null

    override fun getLayoutId(): Int =
        R.layout.fragment_topic_category

    private fun setupCloseButton(): Observable<List<TopicFeedItem>> {
        // On the next location emission, requests topics with the current category and period and
        // true as the last argument; loadMore appends the result.
        return LocationHelper.observeLatLng().flatMap { location ->
            retrieveTopicsHelper.fetchTopicFeed(location.first, location.second, dataHelper.getSelectedCategoryId(),
                    dataHelper.getSelectedPeriodValue(), true)
        }
    }

    private fun setupBackButton(): Observable<List<TopicFeedItem>> {
        // Takes the same inputs through getTopicList; loadTopics and reloadTopics replace the
        // whole list with its result.
        return LocationHelper.observeLatLng().flatMap { location ->
            retrieveTopicsHelper.getTopicList(location.first, location.second, dataHelper.getSelectedCategoryId(),
                    dataHelper.getSelectedPeriodValue(), true)
        }
    }

    private fun loadTopics() {
        if (loading) {
            return
        }
        startRefreshing()
        // zip waits for both the filter data and the topic list, so neither adapter refreshes
        // until both arrive. If either fails, the error handler shows a toast and nothing is
        // assigned.
        addSubscription(bindToLifecycle(Observable.zip(fetchFilterData(), setupBackButton(), PairCombiner))
                .doOnTerminate { stopRefreshing() }
                .subscribe(
                        { result ->
                            dataHelper.retrieveSuccessful = true
                            // Setting retrieveSuccessful above stops onResume from scheduling
                            // further full loads.
                            dataHelper.topicFilters = result.first
                            dataHelper.topicList = result.second
                            // Each helper creates its adapter on the first call and refreshes it
                            // on later calls.
                            topicFiltersHelper.refreshAdapter()
                            topicListHelper.refreshAdapter()
                        },
                        HttpErrorToastHandler(this)))
    }

    private fun loadTopicsDelayed() {
        // Waits 300 ms and then runs loadTopics; an error from the timer is ignored.
        addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                .subscribe({ loadTopics() }, IgnoreThrowableAction()))
    }

    private fun fetchFilterData(): Observable<DurationLabels> {
        // The extra entry is inserted in doOnNext, before observeOn, so it is added once per
        // response, and zip already sees lists that start with it.
        return RetrofitClient.getInstance().create(TopicApi::class.java).getTopicFilters(null)
                .doOnNext(AddAllOptionAction)
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun initTracking() {
        tracker.pageName = "话题分类"
        tracker.track()
    }

    private fun startRefreshing() {
        if (!loading) {
            loading = true
        }
        // Only toggles the spinner when its state differs. refreshLayout is null until onInitViews
        // finds it, but requests made before then still set loading.
        if (refreshLayout != null && !refreshLayout!!.isRefreshing) {
            refreshLayout!!.isRefreshing = true
        }
    }

    private fun stopRefreshing() {
        if (loading) {
            loading = false
        }
        if (refreshLayout != null && refreshLayout!!.isRefreshing) {
            refreshLayout!!.isRefreshing = false
        }
    }

    override fun clearViews() {
        super.clearViews()
        topicFiltersHelper.clearFilterRecycler()
        topicListHelper.clearRecycler()
    }

    /**
     * TopicFiltersHelper calls this and ignores filter selections while a request is running.
     */
    override fun isLoading(): Boolean {
        return loading
    }

    override fun onResume() {
        super.onResume()
        // Schedules a full load on every resume until one has succeeded, for example after the
        // first load failed.
        if (dataHelper.retrieveSuccessful != true) {
            loadTopicsDelayed()
        }
    }

    override fun reloadTopics() {
        if (loading) {
            return
        }
        startRefreshing()
        // Fetches only the list; the filter data already loaded is kept.
        addSubscription(bindToLifecycle(setupBackButton())
                .doOnTerminate { stopRefreshing() }
                .subscribe(Action1 { list ->
                    dataHelper.commitPending()
                    // commitPending runs only in the success handler, after the list has arrived;
                    // on an error, the toast handler runs instead and commitPending is not called.
                    dataHelper.topicList = list
                    topicListHelper.refreshAdapter()
                }, HttpErrorToastHandler(this)))
    }

    override fun loadMore() {
        if (loading) {
            return
        }
        startRefreshing()
        // TopicListHelper's scroll listener triggers this when the list is scrolled to its end.
        addSubscription(bindToLifecycle(setupCloseButton())
                .doOnTerminate { stopRefreshing() }
                .subscribe(Action1 { list ->
                    if (list != null && !list.isEmpty()) {
                        (dataHelper.topicList as? MutableList)?.addAll(list)
                        topicListHelper.refreshAdapter()
                    } else {
                        // A null or empty page leaves the list unchanged and shows a no-more-data
                        // toast.
                        showShortToast(resources.getString(R.string.no_more_data_hint))
                    }
                }, HttpErrorToastHandler(this)))
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        if (arguments != null) {
            // Rebuilds the filter state from JSON when the given bundle carries it; onSaveState
            // writes it under the same key.
            arguments.getString("data_key")?.let { json ->
                dataHelper = Gson().fromJson(json, TopicFilter::class.java)
            }
        }
        // Without that JSON a new TopicFilter is seeded from the fragment's own arguments, not the
        // parameter. For newInstance(null) getString returns null, so no category is preselected.
        if (!::dataHelper.isInitialized) {
            dataHelper = TopicFilter()
            if (getArguments() != null) {
                getArguments()?.getString("filter_id_key")?.let { categoryId ->
                    dataHelper.setSelectedCategoryId(categoryId)
                }
            }
        }
        // Both helpers get this same dataHelper instance. As lifecycle observers, their ON_CREATE
        // handlers capture this fragment, which bindViews and the event subscription need.
        topicFiltersHelper = TopicFiltersHelper(dataHelper, this)
        lifecycle.addObserver(topicFiltersHelper)
        topicListHelper = TopicListHelper(dataHelper)
        lifecycle.addObserver(topicListHelper)
        retrieveTopicsHelper = TopicFeedRepository()

        initTracking()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("聊天局")
        // Needs the helpers that onReadArguments creates.
        topicFiltersHelper.bindViews()
        topicListHelper.bindViews()
        refreshLayout = findView(R.id.swipe_refresh) as SwipeRefreshLayout?
        refreshLayout?.let { layout ->
            layout.setProgressBackgroundColorSchemeResource(R.color.white_background)
            layout.setColorSchemeResources(R.color.fd_accent)
            // Pull-to-refresh reloads both filters and list, and does nothing while a request is
            // running.
            layout.setOnRefreshListener { loadTopics() }
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.let { state ->
            val gson = Gson()
            // Saves selections and loaded data so onReadArguments can restore them from this key.
            state.putString("data_key", gson.toJson(dataHelper))
        }
    }

    companion object Factory {

        fun newInstance(categoryId: String? = null): TopicCategoryFragment {
            val fragment = TopicCategoryFragment()
            val args = SensorsBundles.newBundle()
            // onReadArguments reads this key only when no saved JSON is present.
            args.putString("filter_id_key", categoryId)
            fragment.arguments = args
            return fragment
        }

    }

    /** Prepends an "all" entry to the label and duration lists. */
    internal object AddAllOptionAction : Action1<DurationLabels?> {

        override fun call(durationLabels: DurationLabels?) {
            // Mutates the response in place and skips a null object or null lists. Each new entry
            // gets only a name, so labels [A, B] become [that entry, A, B].
            durationLabels?.let { data ->
                data.labels?.let { list ->
                    val option = Named()
                    option.name = "全部"
                    list.add(0, option)
                }
                data.durations?.let { list ->
                    val option = IdNameItem()
                    option.name = "全部"
                    list.add(0, option)
                }
            }
        }
    }

    /**
     * first is the filter data and second the topic list, as loadTopics reads them through
     * result.first and result.second.
     */
    internal object PairCombiner : Func2<DurationLabels, List<TopicFeedItem>, Pair<DurationLabels, List<TopicFeedItem>>> {

        override fun call(first: DurationLabels, second: List<TopicFeedItem>): Pair<DurationLabels, List<TopicFeedItem>> {
            return Pair(first, second)
        }
    }
}
