/*
 * Shows a swipe-to-refresh list of topics that can be narrowed by category and audience-group
 * filters, loading the filter options and the topic list from network observables. One shared data
 * holder carries the filters, the topics and a loaded flag; the filter helper and list helper read
 * it, and this fragment fills it and then tells both helpers to redraw. The holder is serialized
 * to JSON on save and restored in initData, so it must exist before the helpers are built. The
 * loading flag lets only one request run at a time; it is set by showRefreshing and cleared when a
 * request terminates.
 */
package com.dorveria.handshake.feature.category.view.fragment

import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager as ApiClient
import com.dorveria.handshake.api.model.AudienceGroupFilter
import com.dorveria.handshake.api.model.TopicCategory
import com.dorveria.handshake.api.model.TopicFilterOptions
import com.dorveria.handshake.api.service.FilterService
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.topic.feed.TopicFeedRepository as RetrieveTopicsHelper
import com.dorveria.handshake.topic.feed.TopicFeedItem as TopicItem
import com.dorveria.handshake.topic.filter.TopicFilter as FilterTopicListDataHelper
import com.dorveria.handshake.location.LocationHelper as RxHelper
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Acts as the listener for both helpers, so filter changes, load-more requests and the busy check
 * all come back through this fragment.
 */
class FilterTopicListFragment : FDFragment(), TopicFiltersHelper.Listener, TopicListHelper.Listener {

    /**
     * Holds the same instance that both helpers receive, so any change made here is what they show
     * after notifyDataChanged.
     */
    private lateinit var dataHelper: FilterTopicListDataHelper
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * True from showRefreshing until the current request terminates; while set, the refresh,
     * filter-change and load-more paths return early.
     */
    private var loading = false

    private lateinit var topicFiltersHelper: TopicFiltersHelper
    private lateinit var topicListHelper: TopicListHelper
    private lateinit var retrieveTopicsHelper: RetrieveTopicsHelper

    override fun onFiltersChanged() {
        // A filter change while another load is running is dropped rather than queued.
        if (loading) return
        showRefreshing()
        addSubscription(bindObservable(loadTopics())
                .doAfterTerminate {
                    hideRefreshing()
                }
                .subscribe({ topicList ->
                    dataHelper.clearTopics()
                    // The result replaces the topic list, because the filters have changed.
                    dataHelper.setTopics(topicList)
                    topicListHelper.notifyDataChanged()
                }, ErrorHandler(this)))
    }

    override fun onLoadMore() {
        if (loading) return
        showRefreshing()
        addSubscription(bindObservable(loadMoreTopics())
                .doAfterTerminate {
                    hideRefreshing()
                }
                .subscribe({ topicList ->
                    if (topicList == null || topicList.isEmpty()) {
                        // An empty or null page counts as the end of the list, so the user only
                        // sees a toast and the list is left as it is.
                        showToast(resources.getString(R.string.empty_view_text_load_more_topic_list_not_found))
                    } else {
                        dataHelper.getTopics()?.also {
                            it.addAll(topicList)
                        }
                        topicListHelper.notifyDataChanged()
                    }

                }, ErrorHandler(this)))
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // Restores the holder from the JSON written in onSaveState, so filters and topics survive
        // recreation without a reload.
        savedInstanceState?.also { it ->
            it.getString(DATA_KEY)?.also {
                dataHelper = Gson().fromJson(it, FilterTopicListDataHelper::class.java)
            }
        }
        // Only when nothing was restored does the filter id from the arguments apply, so a saved
        // state takes precedence over the arguments.
        if (!::dataHelper.isInitialized) {
            dataHelper = FilterTopicListDataHelper()
            arguments?.also {
                it.getString(FILTER_ID_KEY)?.also {
                    dataHelper.setFilterId(it)
                }
            }
        }

        // Both helpers are built after dataHelper is assigned, because they capture that exact
        // instance.
        topicFiltersHelper = TopicFiltersHelper(dataHelper = dataHelper, listener = this)
        lifecycle.addObserver(topicFiltersHelper)

        topicListHelper = TopicListHelper(dataHelper = dataHelper)
        lifecycle.addObserver(topicListHelper)

        retrieveTopicsHelper = RetrieveTopicsHelper()

        initPageViewParams()
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        setTitle("聊天局")

        topicFiltersHelper.initViews()

        topicListHelper.initViews()

        // Pull-to-refresh reloads both filters and topics, not only the topics.
        swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.also {
            it.setColorSchemeResources(R.color.color_1FBCD2)
            it.setOnRefreshListener {
                loadData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val dataLoaded = dataHelper.isDataLoaded()
        // The flag may be null as well as false, so anything other than true triggers a load. This
        // includes an earlier load that failed, because the flag is set only on success.
        if (dataLoaded != true) {
            delayLoadData()
        }
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()

        topicFiltersHelper.releaseViews()

        topicListHelper.releaseViews()
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.also {
            val gson = Gson()
            // Saves the whole holder, including the loaded topics, as one JSON string under
            // DATA_KEY.
            it.putString(DATA_KEY, gson.toJson(dataHelper))
        }
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_filter_topic_list
    }

    private fun initPageViewParams() {
        pageViewParams.apply {
            setPageTitle(PAGE_TITLE)
            update()
        }
    }

    private fun showRefreshing() {
        // Setting loading here, before the request is subscribed, is what blocks a second request
        // in the meantime.
        if (!loading) loading = true
        swipeRefreshLayout?.also {
            if (!it.isRefreshing) {
                it.isRefreshing = true
            }
        }
    }

    private fun hideRefreshing() {
        // Runs from doAfterTerminate, so the flag is cleared on both success and error.
        if (loading) loading = false
        swipeRefreshLayout?.also {
            if (it.isRefreshing) {
                it.isRefreshing = false
            }
        }
    }

    private fun loadData() {
        // Shared by pull-to-refresh and the delayed first load, so a refresh that is already
        // running suppresses either one.
        if (loading) return

        showRefreshing()

        // Filters and the first page of topics are loaded together
        addSubscription(bindObservable(
                Observable.zip(loadFilters(), loadTopics(), { t1, t2 -> Pair(t1, t2) }))
                .doAfterTerminate {
                    hideRefreshing()
                }
                .subscribe({ pair ->
                    dataHelper.setDataLoaded(true)
                    // The results are stored only after zip has both, so a failure in either
                    // request leaves the holder unchanged and the loaded flag unset.
                    dataHelper.setTopicFilters(pair.first)
                    dataHelper.setTopics(pair.second)
                    topicFiltersHelper.notifyDataChanged()
                    topicListHelper.notifyDataChanged()
                }, ErrorHandler(this)))
    }

    /**
     * Waits 300 ms after onResume before loading, and binds the timer to the fragment's
     * subscriptions; timer errors are passed to ErrorAction.
     */
    private fun delayLoadData() {
        addSubscription(bindObservable(
                Observable.timer(300, TimeUnit.MILLISECONDS))
                .subscribe({ t ->
                    loadData()
                }, ErrorAction()))
    }

    private fun loadFilters(): Observable<TopicFilterOptions> {
        return ApiClient.getInstance()
                .create(FilterService::class.java)
                .getTopicFilters(null)
                .doOnNext {
                    it?.also {
                        // Inserts an extra entry with a fixed label at index 0 of each list that
                        // is present. This needs mutable lists, and it happens before the options
                        // reach dataHelper.
                        it.getAudienceGroupFilters()?.also { audienceGroupFilters ->
                            audienceGroupFilters.add(0, AudienceGroupFilter().apply {
                                setName("全部")
                            })
                        }

                        it.getCategories()?.also { categories ->
                            categories.add(0, TopicCategory().apply {
                                setName("全部")
                            })
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    private fun loadTopics(): Observable<List<TopicItem>> {
        return RxHelper
                .fetchQueryParams()
                .flatMap {
                    // Reads the filters at subscription time, so the request uses the selection
                    // current when it runs. The two values from fetchQueryParams are cast to
                    // String.
                    retrieveTopicsHelper.retrieveTopics(
                            it.first() as String,
                            it.second() as String,
                            dataHelper.getCategoryFilter(),
                            dataHelper.getAudienceGroupFilter(),
                            true)
                }
    }

    private fun loadMoreTopics(): Observable<List<TopicItem>> {
        return RxHelper
                .fetchQueryParams()
                .flatMap {
                    // Uses the same arguments as loadTopics but calls the helper's paging method,
                    // so the result is appended by onLoadMore rather than replacing the list.
                    retrieveTopicsHelper.retrieveMoreTopics(
                            it.first() as String,
                            it.second() as String,
                            dataHelper.getCategoryFilter(),
                            dataHelper.getAudienceGroupFilter(),
                            true)
                }
    }

    companion object {

        /**
         * Bundle key for the JSON form of dataHelper, used in both onSaveState and initData.
         */
        const val DATA_KEY = "data_key"

        const val FILTER_ID_KEY = "filter_id_key"

        const val PAGE_TITLE = "话题分类"

        /**
         * A null filterId is still stored under FILTER_ID_KEY, and initData then skips setFilterId
         * because getString returns null.
         */
        fun newInstance(filterId: String? = null): FilterTopicListFragment {
            return FilterTopicListFragment().also {
                val args = ArgumentsUtils.createArguments()
                args.putString(FILTER_ID_KEY, filterId)
                it.arguments = args
            }
        }
    }
}
