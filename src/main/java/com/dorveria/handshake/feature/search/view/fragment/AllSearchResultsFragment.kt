/*
 * Shows the combined search results for a keyword by loading two things in parallel on the IO
 * scheduler: a mentor search and an open board. Both results are joined with zip and written into
 * a shared SearchDataHelper, which SearchResultsAdapter is built on. Each request turns its
 * failure into a null value, an entry in the error list and a cleared loaded flag, so zip still
 * pairs one value from each side. The two flags decide refreshSucceeded, and the collected errors
 * go to ErrorHandler2 once the data is applied. Login, logout and keyword-correction bus events
 * force a reload. Becoming visible or resuming reloads only when the last load was not a full
 * success.
 */
package com.dorveria.handshake.feature.search.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.module.search.model.event.SearchRefreshEvent
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.module.search.data.event.CorrectKeywordEvent
import com.dorveria.handshake.module.search.controller.helper.SearchDataHelper
import com.dorveria.handshake.module.search.view.adapter.SearchResultsAdapter
import com.dorveria.handshake.analytics.SearchTracker
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.common.view.fragment.GKFragment
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.OPENBOARDApi
import com.dorveria.handshake.mentorboardv1.model.ApiResponse
import com.dorveria.handshake.mentorboardv1.model.BoardItem2
import com.dorveria.handshake.mentorv1.Mentorv1NetManager
import com.dorveria.handshake.mentorv1.api.MentorApi
import com.dorveria.handshake.mentorv1.model.MentorInfo
import retrofit2.HttpException
import retrofit2.Response
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AllSearchResultsFragment : FDSwipeRefreshListFragment<SearchResultsAdapter>() {
    /**
     * Read from the fragment arguments in onLoadState under the same keys newInstance writes.
     */
    private var keyWord: String? = null
    private var searchWay: String? = null
    private var currentGeo: String? = null

    /**
     * Shared with the adapter and saved as Gson JSON across state saves; onLoadState guarantees it
     * is non-null afterwards.
     */
    private var dataHelper: SearchDataHelper? = null

    /**
     * Set on the main thread by each load; both must be true for refreshSucceeded.
     */
    private var mentorsLoaded = false
    private var boardLoaded = false
    private var refreshSucceeded = false

    /**
     * Filled by the doOnError steps of both requests during one load, then drained by
     * dispatchErrors.
     */
    private val errors = mutableListOf<Throwable>()

    /**
     * Drains the list in arrival order, passing each throwable to one ErrorHandler2, so the list
     * is empty afterwards and nothing is reported twice.
     */
    private fun dispatchErrors() {
        if (errors.isNotEmpty()) {
            val errorHandler =
                    ErrorHandler2(this)

            do {
                val error = errors.removeAt(0)
                errorHandler.call(error)
            } while (errors.isNotEmpty())
        }
    }

    // 如果最后一次刷新结果不是成功的就刷新一下
    private fun refreshIfNotSucceeded() {
        // Example: mentors loaded but the board failed, so the flag is false and the next show or
        // resume loads again.
        if (!refreshSucceeded) {
            refreshData()
        }
    }

    // 请求排行榜（board）
    private fun requestMentorBoard(): Observable<ApiResponse<BoardItem2>> {
        // Only subscribeOn is set here; loadData adds observeOn so the flag and error updates run
        // on the main thread.
        return Mentorboardv1NetManager
                .getInstance()
                .create(OPENBOARDApi::class.java)
                .getOpenBoards()
                .subscribeOn(Schedulers.io())
    }

    // 请求搜索结果
    private fun requestMentors(): Observable<Response<MentorInfo>> {
        return Mentorv1NetManager
                .getInstance()
                .create(MentorApi::class.java)
                .let {
                    // The correction stored in dataHelper is sent as a boolean; with no helper it
                    // is sent as null. The remaining arguments are fixed.
                    with(dataHelper) {
                        it.getSearchResults(keyWord,
                                searchWay,
                                this?.getCorrection()?.toBoolean(),
                                currentGeo,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                1,
                                20)
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    // 刷新 Adapter
    private fun notifyAdapter() {
        // Skips the adapter while there is no list view, so bus events arriving without a view do
        // nothing.
        if (recyclerView != null) adapter?.refreshItems()
    }

    override fun onReady() {
        super.onReady()

        // 刷新
        bindToDestroy(EventBus.toObservable(LoginEvent::class.java))
                .subscribe({
                    refreshData()
                }, ErrorAction())
                .also { addSubscription(it) }

        bindToDestroy(EventBus.toObservable(LogoutEvent::class.java))
                .subscribe({
                    refreshData()
                }, ErrorAction())
                .also { addSubscription(it) }

        // Redraws the existing data only, without a network reload, and only when shouldRefresh
        // accepts the current topics for this event.
        bindToDestroy(EventBus.toObservable(SearchRefreshEvent::class.java))
                .subscribe({
                    val list = dataHelper?.getTopics()
                    if (SearchDataHelper.shouldRefresh(list, it)) {
                        notifyAdapter()
                    }
                }, ErrorAction())
                .also { addSubscription(it) }

        // 纠错刷新
        bindToDestroy(EventBus.toObservable(CorrectKeywordEvent::class.java))
                .filter {
                    // Only events whose id matches the parent GKFragment's objectId pass; any
                    // other parent, or none, drops the event.
                    val id = it.getFragmentId()
                    parentFragment.let {
                        it is GKFragment && id == it.objectId
                    }
                }
                .subscribe({
                    // The correction is stored before reloading because requestMentors reads it
                    // from dataHelper.
                    dataHelper?.setCorrection(it.getCorrection())
                    refreshData()
                }, ErrorAction())
                .also { addSubscription(it) }
    }

    override fun onFragmentShow() {
        super.onFragmentShow()

        refreshIfNotSucceeded()
    }

    override fun onResume() {
        super.onResume()

        // The isVisible check keeps hidden pages from reloading; onFragmentShow covers becoming
        // visible later.
        if (isVisible) refreshIfNotSucceeded()
    }

    override fun loadData() {
        // 错误列表为空，第二次加载前要先清空错误列表，刷新后分发错误
        errors.clear()

        val boardRequest = requestMentorBoard()
                .map {
                    // Keeps only the first board item; an empty list throws here and is treated
                    // like a failed request.
                    it?.getData()?.first()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    boardLoaded = true
                }
                .doOnError {
                    boardLoaded = false
                    errors.add(it)
                }
                .onErrorReturn {
                    // The null stands in for the board so zip can still pair it with the mentor
                    // result.
                    null
                }

        val mentorsRequest = requestMentors()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // A non-2xx response becomes an HttpException, which goes through the same
                    // error path as a network failure.
                    if (it.isSuccessful) {
                        fun parseHeaderCount(header: String): Int {
                            return try {
                                // A missing header gives 0, and a non-numeric value such as "abc"
                                // fails toInt and also gives 0; "12" gives 12.
                                it.headers()[header]?.toInt() ?: 0
                            } catch (e: Exception) {
                                0
                            }
                        }
                        val mentorCount = parseHeaderCount("X-Mentor-Count")
                        val topicCount = parseHeaderCount("X-Topic-Count")
                        // 更新导师和话题 count
                        with(dataHelper) {
                            this?.setMentorCount(mentorCount)
                            this?.setTopicCount(topicCount)
                        }
                        Observable.just(it.body())
                    } else {
                        Observable.error(HttpException(it))
                    }
                }
                .doOnNext { info ->
                    SearchTracker.trackSearch(
                            keyWord,
                            info?.getMentors().let {
                                // The tracked flag is true only when both mentors and topics are
                                // null or empty; for example, no mentors but three topics gives
                                // false.
                                it.isNullOrEmpty() &&
                                        info?.getTopics().let {
                                            it.isNullOrEmpty()
                                        }

                            },
                            searchWay)
                }
                .doOnNext {
                    mentorsLoaded = true
                }
                .doOnError {
                    mentorsLoaded = false
                    errors.add(it)
                }
                .onErrorReturn {
                    null
                }

        // zip waits for both requests, so the list is updated once with both results even when one
        // side is null.
        bindToDestroy(
                Observable.zip(
                        mentorsRequest,
                        boardRequest,
                        { mentorInfo, boardItem ->
                            ListWithTag<MentorInfo, BoardItem2>(mentorInfo, boardItem)
                        }
                )
        )
                .doOnTerminate {
                    // Runs whether the zipped stream completes or errors.
                    stopRefreshing()
                }
                .subscribe({
                    // Example: mentors succeed and the board fails, so refreshSucceeded and
                    // hasMore become false, and the adapter gets null for the board.
                    refreshSucceeded = mentorsLoaded && boardLoaded
                    setHasMore(refreshSucceeded)

                    with(dataHelper) {
                        if (this != null) {
                            setMentors(it.first?.getMentors())
                            setTopics(it.first?.getTopics())
                            setSummary(it.first?.getSummary())
                            setBoard(it.second)

                            notifyAdapter()
                            // 分发错误
                            dispatchErrors()
                        }
                    }
                }, ErrorAction())
                .also { addSubscription(it) }
    }

    override fun createAdapter(): SearchResultsAdapter? {
        // The source id is the parent's objectId when the parent is a SearchResultsPagerFragment,
        // and -1 otherwise.
        val source = with(parentFragment as? SearchResultsPagerFragment) {
            this?.objectId ?: -1
        }
        return SearchResultsAdapter(
                dataHelper,
                objectId,
                source,
                SA_APP_VIEW_SCREEN_HELPER,
                keyWord,
                "search_result_list")
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        fun setContainerBackground() {
            recyclerView?.setBackgroundResource(R.color.quaternary)
        }
        setContainerBackground()
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)

        with(outState) {
            // The whole helper is stored as a JSON string and read back in onLoadState with
            // DataHelperTypeToken.
            this?.putString("data-helper", Gson().toJson(dataHelper))
            this?.putBoolean("refresh-data-successfully-for-last-time", refreshSucceeded)
        }
    }

    override fun onLoadState(savedInstanceState: Bundle?) {
        super.onLoadState(savedInstanceState)

        setMode("refresh")

        // Arguments
        with(arguments) {
            this?.run {
                keyWord = getString("key-word")
                searchWay = getString("search-way")
                currentGeo = getString("current-geo")
            }

        }

        with(savedInstanceState) {
            this?.run {
                dataHelper =
                        try {
                            // A malformed entry throws JsonSyntaxException and yields null, so the
                            // check below creates a fresh helper.
                            Gson().fromJson(getString("data-helper"), DataHelperTypeToken().type)
                        } catch (e: JsonSyntaxException) {
                            null
                        }
                // Restoring the flag lets refreshIfNotSucceeded skip a reload when the saved data
                // was complete.
                refreshSucceeded = getBoolean("refresh-data-successfully-for-last-time")
            }
        }
        if (dataHelper == null) dataHelper =
                SearchDataHelper()

        SA_APP_VIEW_SCREEN_HELPER.setScreenName("搜索结果页")
        SA_APP_VIEW_SCREEN_HELPER.contentName = keyWord
        SA_APP_VIEW_SCREEN_HELPER.track()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all_search_results
    }

    override fun getRefreshLayoutId(): Int {
        return R.id.view_pager
    }

    companion object {
        /**
         * The bundle keys must match the ones read in onLoadState.
         */
        fun newInstance(keyWord: String?, searchWay: String?, currentGeo: String?): AllSearchResultsFragment {
            val bundle = Bundle()
            bundle.putString("key-word", keyWord)
            bundle.putString("search-way", searchWay)
            bundle.putString("current-geo", currentGeo)
            return AllSearchResultsFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Gives Gson the SearchDataHelper type for fromJson in onLoadState.
     */
    private class DataHelperTypeToken : TypeToken<SearchDataHelper>()

}
