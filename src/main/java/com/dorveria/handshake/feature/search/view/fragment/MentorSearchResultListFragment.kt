/*
 * Shows the mentor results for one search keyword in a swipe-refresh list, paging them from
 * MentorApi.searchMentors into a SearchResultState that the adapter reads. The keyword and geo
 * come from the fragment arguments. The search mode, the last-refresh flag, and the search and
 * pager state survive recreation as Gson JSON in the saved Bundle. onReady subscribes to bus
 * events: login, logout, mode, filter and keyword changes update the state (viewed as
 * SearchFilterState) and call startRefresh. Each load runs loadMentors, then fetchMentors on the
 * io scheduler, then handleMentors, which replaces or appends the data and redraws;
 * mRefreshedSuccessfully stays false until a refresh completes, so showing or resuming the
 * fragment retries.
 */
package com.dorveria.handshake.feature.search.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.module.search.model.event.SearchRefreshEvent
import com.dorveria.handshake.module.search.data.event.CityFilterEvent
import com.dorveria.handshake.module.search.data.event.CorrectKeywordEvent
import com.dorveria.handshake.module.search.data.event.SearchModeEvent
import com.dorveria.handshake.module.search.data.event.SearchTabSelectedEvent
import com.dorveria.handshake.module.search.data.helper.SearchDataHelper
import com.dorveria.handshake.module.search.data.helper.SearchFilterState
import com.dorveria.handshake.module.search.data.helper.SearchResultState
import com.dorveria.handshake.module.search.view.adapter.MentorSearchAdapter
import com.dorveria.handshake.module.search.view.helper.list.RecyclerViewHelper
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.common.view.fragment.GKFragment
import com.dorveria.handshake.feature.search.view.helper.SortAndFilterViewHelper
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.mentorv1.api.MentorApi
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.mentorv1.model.MentorInfo
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 搜索页面 - 搜索结果列表的 fragment
 *
 */
class MentorSearchResultListFragment : FDSwipeRefreshListFragment<MentorSearchAdapter>() {

    // ***** region 寄存参数 *****

    private var mKeyWord: String? = null

    /**
     * Sent unchanged to searchMentors as the geo parameter of every page request.
     */
    private var mCurrentGeo: String? = null

    // 最近一次加载是否成功（用于判断是否自动刷新）
    private var mRefreshedSuccessfully: Boolean = false

    // ***** region 数据处理 *****

    // 搜索逻辑处理类
    private var mSearchState: SearchResultState? = null

    // 分页数据处理类
    private var mPagerHelper: PagerHelper<Mentor>? = null

    // 排序和筛选视图逻辑处理类
    private var mSortAndFilterViewHelper: SortAndFilterViewHelper? = null

    // **** endregion *****

    // ***** region 抽象方法 *****

    override fun createAdapter(): MentorSearchAdapter {
        // The adapter keeps the mSearchState reference it gets here, so if this ran before
        // onLoadState it would receive null.
        return MentorSearchAdapter(
                mSearchState, objectId, SA_APP_VIEW_SCREEN_HELPER, mKeyWord, "search_result_list")
    }

    // ***** endregion *****

    // ***** region UI 相关方法 *****

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // The helper is only created in onLoadState, so the safe call makes this a no-op if that
        // has not run yet.
        mSortAndFilterViewHelper?.bindView(findViewById(R.id.vgSortAndFilter))
        refreshLayout?.setColorSchemeResources(R.color.search)
    }

    // ***** endregion *****

    // ***** region 生命周期方法 *****

    override fun onLoadState(savedInstanceState: Bundle?) {
        super.onLoadState(savedInstanceState)
        // 绑定参数
        val args = arguments
        if (args != null) {
            mKeyWord = args.getString(ARGUMENT_KEY_WORD)
            args.getString(ARGUMENT_SEARCH_WAY)
            mCurrentGeo = args.getString(ARGUMENT_CURRENT_GEO)
        }
        // 读取数据并初始化
        if (savedInstanceState == null) {
            // On a fresh start the flag is false, so the first onFragmentShow or visible onResume
            // starts a refresh.
            setMode("refresh")
            mRefreshedSuccessfully = false
        } else {
            val gson = Gson()
            // 恢复模式
            setMode(savedInstanceState.getString("mode",
                    "refresh"))
            // 是否加载成功
            mRefreshedSuccessfully = savedInstanceState.getBoolean(SAVED_KEY_REFRESHED_SUCCESSFULLY, false)
            // 设置 DataHelper
            mSearchState = try {
                // Malformed JSON yields null, which the checks below replace with a new empty
                // SearchResultState.
                gson.fromJson<SearchResultState>(
                        savedInstanceState.getString(SAVED_KEY_DATA_HELPER),
                        DataHelperType().type)
            } catch (e: JsonSyntaxException) {
                null
            }
            // 设置 PagerHelper
            mPagerHelper = try {
                // PagerHelperType keeps the Mentor type argument, so Gson rebuilds the list
                // elements as Mentor objects rather than generic maps.
                gson.fromJson<PagerHelper<Mentor>>(
                        savedInstanceState.getString(SAVED_KEY_PAGER_HELPER),
                        PagerHelperType().type)
            } catch (e: JsonSyntaxException) {
                null
            }
        }
        // 检查变量
        if (mSearchState == null) {
            // Guarantees a non-null state before the non-null assertion used to build the sort and
            // filter helper.
            mSearchState = SearchResultState()
        }
        if (mPagerHelper == null) {
            mPagerHelper = PagerHelper<Mentor>()
        }
        // The helper shares this same state instance, so filter values set from bus events are
        // visible to it when updateFilterState is called.
        mSortAndFilterViewHelper = SortAndFilterViewHelper(objectId, mSearchState!!, SA_APP_VIEW_SCREEN_HELPER)

        // 统计页面浏览
        SA_APP_VIEW_SCREEN_HELPER.pageName = "搜索结果页"
        SA_APP_VIEW_SCREEN_HELPER.contentName = mKeyWord
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Each value is written under the key onLoadState reads back; the two helpers are stored
        // as JSON strings.
        val gson = Gson()
        // 模式
        outState.putString("mode", getMode())
        // 是否加载成功
        outState.putBoolean(SAVED_KEY_REFRESHED_SUCCESSFULLY, mRefreshedSuccessfully)
        // 数据状态
        outState.putString(SAVED_KEY_DATA_HELPER, gson.toJson(mSearchState))
        // 分页状态
        outState.putString(SAVED_KEY_PAGER_HELPER, gson.toJson(mPagerHelper))
    }

    /**
     * Every subscription is bound to destroy and tracked with addSubscription, and each uses
     * ErrorAction so a failing handler does not crash the page.
     */
    override fun onReady() {
        super.onReady()
        // 监听登录、登出事件
        addSubscription(bindToDestroy(
                EventBus.toObservable(LoginEvent::class.java))
                .subscribe({ loginEvent: LoginEvent? -> startRefresh() },
                        ErrorAction()))
        addSubscription(bindToDestroy(
                EventBus.toObservable(LogoutEvent::class.java))
                .subscribe({ logoutEvent: LogoutEvent? -> startRefresh() },
                        ErrorAction()))
        // 数据刷新事件
        addSubscription(bindToDestroy(
                EventBus.toObservable(SearchRefreshEvent::class.java))
                .subscribe({ event ->
                    if (SearchDataHelper.shouldRefresh(mSearchState?.getDataList(),
                                    mSearchState?.getRecommendations(), event)) {
                        // Only redraws from the data already held; no network request is made.
                        notifyListChanged()
                    }
                }, ErrorAction()))

        // Tab 被选中
        addSubscription(bindToDestroy(
                EventBus.toObservable(SearchTabSelectedEvent::class.java))
                .filter({ event: SearchTabSelectedEvent? -> (parentFragment as? GKFragment)?.objectId == event!!.getTargetId() && event.getTabType() == "mentor" })
                .subscribe({ RecyclerViewHelper.scrollToTop(recyclerView) },
                        ErrorAction()))

        // 切换查询模式
        addSubscription(bindToDestroy(
                EventBus.toObservable(SearchModeEvent::class.java))
                .filter({ searchModeEvent ->
                    objectId == searchModeEvent.getTargetId()
                })
                .subscribe({ event ->
                    var filterState = mSearchState as SearchFilterState?
                    if (filterState != null) {
                        // The mode is stored before startRefresh so the new request reads it
                        // through fetchMentors.
                        filterState.setSearchMode(event!!.getMode())
                        startRefresh()
                    }
                }, ErrorAction()))

        // 排序和筛选条件变化
        addSubscription(bindToDestroy(
                EventBus.toObservable(CityFilterEvent::class.java))
                .filter({ event ->
                    val id = objectId
                    // Unlike the tab and keyword events, which match the parent fragment's
                    // objectId, this one must target this fragment's own objectId.
                    event.getTargetId() != null && id == event.getTargetId()!!.toInt()
                })
                .subscribe({ event ->
                    val filterState = mSearchState as SearchFilterState?
                    if (filterState != null) {
                        // The order is store the value, let the sort and filter view show it, then
                        // reload with it.
                        filterState.setFilterValue(event)
                        mSortAndFilterViewHelper?.updateFilterState()
                        startRefresh()
                    }

                }, ErrorAction()))

        addSubscription(bindToDestroy(
                EventBus.toObservable(CorrectKeywordEvent::class.java))
                .filter({ correctKeywordEvent ->
                    correctKeywordEvent.getTargetId() == (parentFragment as? GKFragment)?.objectId
                })
                .subscribe({ event ->
                    val filterState = mSearchState as SearchFilterState?
                    // A null keyword keeps the keyword as typed.
                    event!!.getKeyword()?.let { mKeyWord = it }
                    // The state receives the event keyword even when it is null, while the request
                    // itself uses mKeyWord.
                    filterState?.setFilterValue(event.getKeyword())
                    startRefresh()
                }, ErrorAction()))
    }

    // 页面显示时，如上次刷新未成功则重新刷新
    override fun onFragmentShow() {
        super.onFragmentShow()
        // Retries only when the last refresh did not complete.
        refreshIfNeeded()
    }

    // 刷新数据（初次加载必须刷新）
    override fun onResume() {
        super.onResume()
        // Hidden fragments skip this and wait for onFragmentShow instead.
        if (isVisible) {
            refreshIfNeeded()
        }
    }

    // ***** endregion *****

    // ***** region 私有方法 *****

    // 空列表提示文案
    override fun getEmptyText(): String {
        // With a null state the plain no-results text is shown; the filter hint appears only when
        // hasFilter reports an active filter.
        val filterState = mSearchState as SearchFilterState?
        return if (filterState != null && filterState.hasFilter()) "暂无筛选结果，建议更改筛选项" else "暂无搜索结果，行家还在路上"
    }

    // 加载更多数据
    override fun onLoadMore() {
        // false means the next page is appended to the current list.
        loadMentors(false)
    }

    // 刷新数据
    override fun onRefresh() {
        // true means the first page replaces the list and the recommendations.
        loadMentors(true)
    }

    /**
     * page and pageSize are null when the pager is null; the filter fields come from the current
     * state at call time, so a refresh always uses the latest filters.
     */
    private fun fetchMentors(page: Int?, pageSize: Int?): Observable<MentorInfo> {
        val mentorApi = ApiManager.getInstance().create(MentorApi::class.java)
        val filterState = mSearchState as SearchFilterState?

        return mentorApi.searchMentors(
                mKeyWord, "mentor", filterState?.getOnlineOnly(), mCurrentGeo,
                filterState?.getSortType(),
                filterState?.getCity(),
                filterState?.getCategory(),
                filterState?.getPriceLevel(),
                filterState?.getGender(), null, null, null,
                page,
                pageSize)
                .subscribeOn(Schedulers.io())
    }

    /**
     * A refresh replaces the list and the recommendations even with a null or empty result. Load
     * more with no mentors only shows a toast, and otherwise the list is redrawn only when
     * appendDataList returns true.
     */
    private fun handleMentors(mentorInfo: MentorInfo?, refresh: Boolean) {
        if (mSearchState != null) {
            val mentors = mentorInfo?.getMentors()
            if (refresh) {
                mSearchState?.setDataList(mentors)
                mSearchState?.setRecommendations(mentorInfo?.getRecommendations())
                notifyListChanged()
            } else {
                if (mentors == null || mentors.isEmpty()) {
                    showToast("没有更多了")
                } else {
                    val result = mSearchState!!.appendDataList(mentors)
                    if (result) {
                        notifyListChanged()
                    }
                }
            }
        }

    }

    /**
     * The page number comes from getPage(refresh), and the pager is updated from each response
     * before handleMentors runs.
     */
    private fun loadMentors(refresh: Boolean) {
        val page = mPagerHelper?.getPage(refresh)
        val pageSize = mPagerHelper?.perPage
        addSubscription(bindToDestroy(fetchMentors(page, pageSize))
                .doOnNext({ mentorInfo ->
                    mPagerHelper?.update(refresh, mentorInfo?.getMentors())
                    if (refresh) {
                        // A refresh with no mentors keeps the mode at refresh only; any mentors
                        // switch it to both.
                        setMode(
                                if (mentorInfo?.getMentors().isNullOrEmpty())
                                    "refresh"
                                else "both")
                    }
                })
                .doOnCompleted({
                    // Only a completed refresh sets the success flag; load-more results never
                    // change it.
                    if (refresh) {
                        mRefreshedSuccessfully = true
                        setHasMore(true)
                    }
                })
                .doOnError({
                    // A failed refresh clears the flag so the next show or resume retries, and
                    // turns off has-more.
                    if (refresh) {
                        mRefreshedSuccessfully = false
                        setHasMore(false)
                    }
                })
                .doAfterTerminate({ stopLoading() })
                .subscribe({ mentorInfo -> handleMentors(mentorInfo, refresh) },
                        ErrorHandler2(this)))
    }

    /**
     * After release the state is null, so later event handlers and handleMentors skip their work
     * through their null checks.
     */
    override fun onRelease() {
        super.onRelease()
        mSearchState?.release()
        mSearchState = null
    }

    private fun refreshIfNeeded() {
        if (!mRefreshedSuccessfully) {
            // A zero-delay timer defers startRefresh to a later tick instead of calling it inside
            // the lifecycle callback.
            addSubscription(bindToDestroy(
                    Observable.timer(0, TimeUnit.MILLISECONDS))
                    .subscribe({ aLong -> startRefresh() },
                            ErrorAction()))
        }
    }

    protected fun notifyListChanged() {
        // Nothing is redrawn until the list view exists.
        if (recyclerView != null) {
            adapter?.updateItems()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.search_fragment_search_result_list
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_search_result
    }

    /**
     * Anonymous subclasses of TypeToken capture the full generic type for Gson.
     */
    private class DataHelperType : TypeToken<SearchResultState>()

    private class PagerHelperType : TypeToken<PagerHelper<Mentor>>()

    companion object {

        private const val ARGUMENT_KEY_WORD = "key-word"

        private const val ARGUMENT_SEARCH_WAY = "search-way"

        private const val ARGUMENT_CURRENT_GEO = "current-geo"

        private const val SAVED_KEY_REFRESHED_SUCCESSFULLY = "refresh-data-successfully-for-last-time"

        private const val SAVED_KEY_PAGER_HELPER = "pager-helper"

        private const val SAVED_KEY_DATA_HELPER = "data-helper"

        /**
         * searchByInput is stored under the search-way key alongside the keyword and geo that
         * onLoadState reads.
         */
        fun newInstance(keyword: String?, searchByInput: String?, currentGeo: String?): MentorSearchResultListFragment {
            val fragment = MentorSearchResultListFragment()
            val bundle = Bundle()
            bundle.putString(ARGUMENT_KEY_WORD, keyword)
            bundle.putString(ARGUMENT_SEARCH_WAY, searchByInput)
            bundle.putString(ARGUMENT_CURRENT_GEO, currentGeo)
            fragment.arguments = bundle
            return fragment
        }
    }

// ***** endregion *****

}
