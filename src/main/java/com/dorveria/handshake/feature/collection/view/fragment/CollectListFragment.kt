/*
 * Shows a wish list that merges two server lists: paged collections of MentorLite, and MentorFeed
 * items for a user id read from preferences. A pull-to-refresh zips both requests and stores the
 * results in CollectListDataHelper, while load-more pages through collections alone using
 * PagerHelper. The helper, the pager, the list mode and the last-refresh flag are written to the
 * Bundle as JSON or primitives in saveState, and read back in restoreState. Login, logout and
 * search-refresh events trigger a full refresh. onResume retries the refresh while the previous
 * one has not fully succeeded.
 */
package com.dorveria.handshake.feature.collection.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPreferenceHelper
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.mentorv1.Mentorv1NetManager
import com.dorveria.handshake.mentorv1.api.MentorFeedPagerService
import com.dorveria.handshake.mentorv1.api.MentorFeedService
import com.dorveria.handshake.mentorv1.model.MentorFeed
import com.dorveria.handshake.api.model.Mentor as MentorLite
import com.dorveria.handshake.feature.common.model.helper.UserSession as AccountHelper
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.module.collection.helper.CollectListDataHelper
import com.dorveria.handshake.module.collection.view.adapter.CollectListAdapter
import com.dorveria.handshake.module.search.model.event.SearchRefreshEvent
import com.dorveria.handshake.module.sensors.constant.FollowSource
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.module.sensors.track.util.trackFollow
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func2
import rx.schedulers.Schedulers

class CollectListFragment : FDSwipeRefreshListFragment<CollectListAdapter>() {

    /**
     * This is true only when both sources of the last refresh emitted; it is saved across state
     * restores and checked by reloadAfterDelay.
     */
    private var lastRefreshSucceeded: Boolean = false
    /**
     * This is set by doOnNext and doOnError on the collections stream during a refresh. Logged-out
     * users count as loaded, because fetchCollections then emits null without a request.
     */
    private var collectionsLoaded: Boolean = false
    private var feedsLoaded: Boolean = false
    private var dataHelper: CollectListDataHelper? = null // 持久化数据
    private var pager: PagerHelper<MentorLite>? = null // 持久化数据

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_collect_list
    }

    override fun registerEventListeners() {
        super.registerEventListeners()
        this.addSubscription(bindToLifecycle(EventBus.toObservable(LoginEvent::class.java)).subscribe(
                Action1 { startRefresh() },
                ErrorAction()
        ))
        this.addSubscription(bindToLifecycle(EventBus.toObservable(LogoutEvent::class.java)).subscribe(
                Action1 { startRefresh() },
                ErrorAction()
        ))
        this.addSubscription(bindToLifecycle(EventBus.toObservable(SearchRefreshEvent::class.java)).subscribe(
                Action1 { startRefresh() },
                ErrorAction()
        ))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setTitle("心愿单")
        findViewById<ImageView>(R.id.iv_backTop)?.visibility = View.VISIBLE

        // context!! throws if initViews runs while the fragment is detached.
        refreshLayout?.setColorSchemeColors(ResourceUtils.getColor(context!!, R.color.bgColorPrimary))
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment does not retry, so background tabs do not trigger network requests.
        if (isVisible()) {
            reloadAfterDelay()
        }
    }

    /**
     * Without a bundle, all state starts fresh in "refresh" mode. With a bundle, each JSON blob is
     * parsed and falls back to a new instance on malformed JSON, or on a missing key: getString
     * returns null, and Gson.fromJson returns null for null input. The finally blocks also ensure
     * a non-null value when some other exception propagates.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        val gson = Gson()
        if (savedInstanceState == null) {
            setMode("refresh")
            lastRefreshSucceeded = false
            dataHelper = createDataHelper()
            pager = PagerHelper()
        } else {
            setMode(savedInstanceState.getString("mode", "refresh"))
            lastRefreshSucceeded = savedInstanceState.getBoolean("refresh-data-successfully-for-last-time", false)
            try {
                dataHelper = gson.fromJson<CollectListDataHelper>(savedInstanceState.getString("data-helper"), getDataHelperType())
                if (dataHelper == null) {
                    dataHelper = createDataHelper()
                }
            } catch (e: JsonSyntaxException) {
                if (dataHelper == null) {
                    dataHelper = createDataHelper()
                }
            } finally {
                if (dataHelper == null) {
                    dataHelper = createDataHelper()
                }
            }
            try {
                pager = gson.fromJson<PagerHelper<MentorLite>>(savedInstanceState.getString("pager-helper"), getPagerType())
                if (pager == null) {
                    pager = PagerHelper()
                }
            } catch (e: JsonSyntaxException) {
                if (pager == null) {
                    pager = PagerHelper()
                }
            } finally {
                if (pager == null) {
                    pager = PagerHelper()
                }
            }
        }
        // Marking the helper initialized must come before trackCollectView, because that method
        // only tracks initialized helpers.
        dataHelper?.setInitialized(true)
        trackCollectView()
        // A separate ScreenViewHelper is used here; the screenViewHelper given to the adapter and
        // to trackFollow is a different object.
        val pageScreenHelper = ScreenViewHelper()
        pageScreenHelper.setScreenName("我的心愿单")
        pageScreenHelper.track()
    }

    override fun createAdapter(): CollectListAdapter {
        return CollectListAdapter(dataHelper, screenViewHelper)
    }

    override fun onRefresh() {
        refreshCollections()
    }

    override fun onLoadMore() {
        loadMoreData()
    }

    /**
     * The keys must match the strings read in restoreState, or the restored values silently fall
     * back to defaults.
     */
    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        val gson = Gson()
        outState.putString("mode", mode)
        outState.putBoolean("refresh-data-successfully-for-last-time", lastRefreshSucceeded)
        outState.putString("data-helper", gson.toJson(dataHelper))
        outState.putString("pager-helper", gson.toJson(pager))
    }

    private fun createDataHelper(): CollectListDataHelper {
        return CollectListDataHelper()
    }

    private fun getDataHelperType(): Type {
        return CollectHelperTypeToken().type
    }

    private fun getPagerType(): Type {
        return CollectPagerTypeToken().type
    }

    /**
     * The follow view is tracked at most once per helper instance, because setTracked(true) blocks
     * later calls, and only while tracking is enabled.
     */
    private fun trackCollectView() {
        val data = dataHelper
        if (data != null && data.isInitialized && !data.isTracked && data.isTrackEnabled) {
            trackFollow(screenViewHelper.pageName, source = FollowSource.MY_FOLLOW_RELATIVE)
            data.setTracked(true)
        }
    }

    class CollectHelperTypeToken internal constructor() : TypeToken<CollectListDataHelper>()

    class CollectPagerTypeToken internal constructor() : TypeToken<PagerHelper<MentorLite>>()

    private fun reloadAfterDelay() {
        if (!lastRefreshSucceeded) {
            // A zero-delay timer defers startRefresh to a separate emission instead of calling it
            // inside onResume. Nothing happens once a refresh has succeeded.
            addSubscription(bindToLifecycle(Observable.timer(0, TimeUnit.MILLISECONDS)).subscribe(Action1 { startRefresh() }, ErrorAction()))
        }
    }

    /**
     * Each source maps its errors to null with onErrorReturn, so one failure never cancels the
     * zip. The flags record which source succeeded. Example: collections succeed and feeds fail,
     * so lastRefreshSucceeded is false and the adapter still redraws with the collections; the
     * next onResume then retries.
     */
    private fun refreshCollections() {
        // 同时请求两个数据并集成到一起
        addSubscription(bindToLifecycle(Observable.zip(fetchCollections(true)
                .doOnNext(Action1 { collectionsLoaded = true })
                .doOnError(Action1 { collectionsLoaded = false })
                .onErrorReturn { null },
                fetchCollectUsers()
                        .doOnNext(Action1 { feedsLoaded = true })
                        .doOnError(Action1 { feedsLoaded = false })
                        .onErrorReturn { null },
                CombineListsFunc))
                .doOnTerminate(Action0 { stopLoading() })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { listWithTag ->
                    lastRefreshSucceeded = feedsLoaded && collectionsLoaded
                    // This passes the combined result to the base class.
                    setLastRefreshSucceeded(lastRefreshSucceeded)
                    // Both lists are replaced by what arrived, so a failed source leaves null in
                    // its slot rather than its previous data.
                    dataHelper?.apply {
                        dataList = listWithTag.first as MutableList<MentorLite>?
                        setMentorFeeds(listWithTag.second as MutableList<MentorFeed>?)
                        // Fewer items than a full page means there is nothing more to load.
                        // Example: perPage 20 with 12 collections gives noMoreData true, and a
                        // null list counts as 0.
                        dataHelper?.setNoMoreData((dataList?.size ?: 0) < pager?.perPage!!)
                    }
                    // When both sources fail, the adapter is not notified even though the helper's
                    // lists were reset.
                    if (feedsLoaded || collectionsLoaded) {
                        refreshAdapter()
                    }
                }, ErrorHandler2(this)))
    }

    /**
     * Load-more fetches only the next collections page; the mentor feeds from the last refresh are
     * kept.
     */
    private fun loadMoreData() {
        addSubscription(bindToLifecycle(fetchCollections(false))
                .doOnTerminate(Action0 { this.stopLoading() })
                .subscribe(Action1 { list ->
                    if (dataHelper == null) {
                        return@Action1
                    }
                    // An empty or null page, which includes the logged-out case, marks the end and
                    // shows a message.
                    if (list == null || list.isEmpty()) {
                        dataHelper?.setNoMoreData(true)
                        refreshAdapter()
                        showMessage("没有更多了")
                    } else {
                        dataHelper?.let {
                            // The adapter is redrawn only when appendData reports that the list
                            // changed. Example: perPage 20 and a page of 7 marks the last page.
                            if (it.appendData(list)) {
                                val isLastPage = list.size < pager?.perPage!!
                                if (isLastPage) {
                                    dataHelper?.setNoMoreData(true)
                                }
                                refreshAdapter()
                            }
                        }
                    }
                }, ErrorHandler2(this)))
    }

    private fun fetchCollectUsers(): Observable<List<MentorFeed>?> {
        // The user id comes from the "collect_list_user_id" preference and may be null. It is the
        // only filter passed to getMentorFeeds, and every other argument is null.
        val userId = SharedPreferenceHelper.getString("collect_list_user_id", null)
        return Mentorv1NetManager.getInstance().create(MentorFeedService::class.java).getMentorFeeds(null, null, null, null, null, null, userId).subscribeOn(Schedulers.io())
    }

    private fun fetchCollections(forRefresh: Boolean): Observable<List<MentorLite>?> {
        return if (AccountHelper.isLoggedIn()) {
            val service = Mentorv1NetManager.getInstance().create(MentorFeedPagerService::class.java)
            // getPage(forRefresh) picks the first or the next page, and onDataLoaded advances the
            // pager with the result. Because doOnNext runs after observeOn, these pager and mode
            // updates happen on the main thread.
            service.getCollections(null, pager?.getPage(forRefresh), pager?.perPage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext {
                pager?.onDataLoaded(forRefresh, it)
                if (forRefresh) {
                    // After a refresh, mode becomes "both" only if the first page had items, and
                    // stays "refresh" otherwise.
                    setMode(if (it == null || it.isEmpty()) {
                        "refresh"
                    } else {
                        "both"
                    })
                }
            }
        } else {
            // 已经退出登录
            Observable.just<List<MentorLite>?>(null)
        }
    }

    private fun refreshAdapter() {
        // Notifying is skipped when the view hierarchy is gone.
        if (recyclerView != null) {
            (adapter as CollectListAdapter?)?.notifyDataSetChanged()
        }
    }

    /**
     * The pair's first slot holds collections and its second holds feeds, matching the casts in
     * refreshCollections.
     */
    private object CombineListsFunc : Func2<List<MentorLite>?, List<MentorFeed>?, ListWithTag<List<MentorLite>?, List<MentorFeed>?>> {
        override fun call(collections: List<MentorLite>?, feeds: List<MentorFeed>?): ListWithTag<List<MentorLite>?, List<MentorFeed>?> {
            return ListWithTag(collections, feeds)
        }
    }
}
