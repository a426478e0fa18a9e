/*
 * Shows a swipe-refresh list built from two server queries: parlors with the "talking" status and
 * the first page of admin accounts. Both feed one ParlorPage, which the ParlorSectionAdapter
 * renders. A refresh zips these two network streams with a null placeholder stream. Each stream
 * records its own success flag and any error, then applyResult writes whichever lists arrived,
 * tracks analytics on full success and toasts the collected errors. Load-more appends "apply"
 * parlors through PagedState. The page and pager survive recreation as Gson JSON in the saved
 * Bundle, and refreshSucceeded stops resume, show and attach callbacks from refreshing again after
 * a full success.
 */
package com.dorveria.handshake.feature.parlor.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.model4.AdminAccount
import com.dorveria.handshake.model4.ParlorDetail2
import com.dorveria.handshake.api2.ParlorApi
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.parlor.model.ParlorPage
import com.dorveria.handshake.parlor.adapter.ParlorSectionAdapter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.model.ListResult
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.visitor.ListenRoomHelper
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.functions.Func3
import rx.schedulers.Schedulers

class ParlorListFragment :
    FDSwipeRefreshListFragment<ParlorSectionAdapter>() {

    /**
     * Holds the talking list, account list, paged data and hasMore flag that the adapter reads;
     * onReset sets it to null.
     */
    private var parlorPage: ParlorPage? = null
    /**
     * Supplies the load-more offset and page size; it is rebuilt empty whenever the saved JSON
     * cannot be restored.
     */
    private var pagerState: PagedState<ParlorDetail2>? = null

    /**
     * Becomes true only when both refresh streams succeeded; while it is false, each resume, show
     * or attach schedules another refresh.
     */
    private var refreshSucceeded = false
    /**
     * Both flags are written on the main thread by the stream callbacks before zip emits, so
     * applyResult always sees this refresh's outcome.
     */
    private var talkingLoaded = false
    private var accountLoaded = false
    /**
     * Errors from both refresh streams; it is cleared when a refresh starts and drained into
     * toasts in applyResult.
     */
    private val errors = ArrayList<Throwable>()

    override fun getLayoutId() = R.layout.fragment_parlor_list

    override fun getEmptyViewId() = R.id.parlor_list_empty_group

    /**
     * Hands the adapter the current parlorPage reference, so the adapter sees later mutations of
     * that same object.
     */
    override fun setupCloseButton() = ParlorSectionAdapter(hashId, parlorPage, tracker)

    /**
     * A concrete TypeToken subclass gives Gson the runtime Type it needs to deserialize the saved
     * page.
     */
    private class DataHelperTypeToken : TypeToken<ParlorPage>()

    private fun newParlorPage() = ParlorPage()

    private fun dataHelperType(): Type = DataHelperTypeToken().type

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        setTitle("爪友的客厅")
        setActionText("我递爪的")

        (findViewById(R.id.fd_action_text) as TextView?)?.setTypeface(null, Typeface.BOLD)
        // context!! throws if the fragment is not attached when views are initialised.
        setActionTextColor(ContextCompat.getColor(context!!, R.color.title_action_text))
        setActionTextSize(13.4f)
        setActionVisibility(View.VISIBLE)
        setActionClickListener(object : GKOnClickListener() {

            override fun onViewClicked(viewId: Int, view: View?) {
                // The owner list opens only when requireLogin returns true; otherwise the click
                // does nothing here.
                if (UserSession.requireLogin()) {
                    MyPassedHandParlorOwnerFragment.newInstance().postShowEvent()
                }
            }

        })
        toolbar?.setBackgroundResource(R.color.parlor_toolbar_background)
        setDividerVisibility(View.GONE)
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        setRefreshMode("refresh")

        // A fresh creation starts with an empty page and pager; a recreation reads back the keys
        // that onSaveState wrote.
        if (savedInstanceState == null) {
            refreshSucceeded = false
            parlorPage = newParlorPage()
            pagerState = PagedState()
        } else {
            val gson = Gson()
            refreshSucceeded = savedInstanceState.getBoolean("refresh-data-successfully-for-last-time", false)
            try {
                // Gson returns null for a missing (null) string, and parse errors are swallowed,
                // so both cases fall through to the finally block.
                parlorPage = gson.fromJson(savedInstanceState.getString("data-helper"), dataHelperType())
            } catch (e: JsonSyntaxException) {
                // do nothing
            } finally {
                // Guarantees parlorPage is non-null after this method, whatever the bundle
                // contained.
                if (parlorPage == null) {
                    parlorPage = newParlorPage()
                }
            }
            try {
                pagerState = gson.fromJson(savedInstanceState.getString("pager-helper"), pagerHelperType())
            } catch (e: JsonSyntaxException) {
                // do nothing
            } finally {
                // Same fallback as for the page, so load-more never starts with a null pager after
                // restore.
                if (pagerState == null) {
                    pagerState = PagedState()
                }
            }
        }

        lifecycle.addObserver(ListenRoomHelper("parlor_talking"))
        tracker.pageName = "爪友的客厅列表"
    }

    override fun onSaveState(state: Bundle) {
        super.onSaveState(state)

        val gson = Gson()
        state.putString("mode", getRefreshMode())
        // The key names must match those read in onReadArguments, or restoration silently falls
        // back to empty state.
        state.putBoolean("refresh-data-successfully-for-last-time", refreshSucceeded)
        state.putString("data-helper", gson.toJson(parlorPage))
        state.putString("pager-helper", gson.toJson(pagerState))
    }

    private class PagerHelperTypeToken : TypeToken<PagedState<ParlorDetail2>>()

    private fun pagerHelperType(): Type = PagerHelperTypeToken().type

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        // Each of these three bus events forces a refresh even after a full success; bus errors
        // are ignored.
        addSubscription(bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
            .subscribe({ refreshData() }, IgnoreThrowableAction())
        )

        addSubscription(bindToLifecycle(RxBus.observe(TitleArgs::class.java))
            .subscribe({ refreshData() }, IgnoreThrowableAction())
        )

        addSubscription(bindToLifecycle(RxBus.observe<PairWithFlag>(PairWithFlag::class.java))
            .subscribe({ refreshData() }, IgnoreThrowableAction())
        )

    }

    override fun onShow() {
        super.onShow()
        refreshIfVisible()
    }

    override fun onResume() {
        super.onResume()
        refreshIfVisible()
    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        refreshIfVisible()
    }

    private fun refreshIfVisible() {
        // Example: talking succeeds but accounts fail, so refreshSucceeded stays false and the
        // next onResume retries; after both succeed, resumes no longer refresh.
        if (isResumed && isVisible && !refreshSucceeded) {
            val deprecated: Observable<Long> =
                Observable.timer(refreshDelay.toLong(), TimeUnit.MILLISECONDS)
            // The timer is bound to the lifecycle, so a delayed refresh is dropped if the fragment
            // goes away first.
            addSubscription(bindToLifecycle<Long>(deprecated).subscribe({ refreshData() }, IgnoreThrowableAction()))
        }
    }

    override fun onLoadMore() {
        // The offset comes from the pager state over the current data list; if either is null,
        // nulls go to the API.
        val pagedIndex = pagerState?.itemCount(false, parlorPage?.dataList)
        val pageSize = pagerState?.pageCount
        val deprecated: Observable<List<ParlorDetail2>?> =
            fetchTalkingParlors(pagedIndex, pageSize, "apply")
        addSubscription(bindToLifecycle<List<ParlorDetail2>?>(deprecated)
            .doOnNext { pagerState?.updatePage(false, it) }
            .doOnTerminate { stopLoading() }
            .subscribe({
                // The first empty page flips hasMore to false and redraws; any later empty page
                // only shows the toast.
                if (it == null || it.isEmpty()) {
                    if (parlorPage?.hasMore == false) {
                        showShortToast("没有更多了")
                    } else {
                        parlorPage?.hasMore = false
                        refreshAdapter()
                    }
                } else {
                    // The adapter redraws only when appendData reports that the page changed.
                    if (parlorPage?.appendData(it) == true) {
                        parlorPage?.hasMore = true
                        refreshAdapter()
                    }
                }
            }, HttpErrorToastHandler(this))
        )
    }

    override fun onRefresh() {
        requestAll()
    }

    private fun requestAll() {
        errors.clear()
        // Null index and size request the talking list unpaged.
        val fList = fetchTalkingParlors(null, null, "talking")
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { talkingLoaded = true }
            .doOnError { talkingLoaded = false; errors.add(it) }
            .onErrorReturn(IgnoreErrorFuncA())
        // A placeholder for the middle zip slot that always emits null.
        val fAllApplied = Observable.just<ListResult<ParlorDetail2>?>(null)
        val fAdmin = fetchAdminParlors(1, 20)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { accountLoaded = true }
            .doOnError { accountLoaded = false; errors.add(it) }
            .onErrorReturn(IgnoreErrorFuncB())
        // zip emits once all three streams have emitted, and stopLoading runs whether it completes
        // or errors.
        addSubscription(bindToLifecycle(Observable.zip(fList, fAllApplied, fAdmin, CombineResultFunc))
            .doOnTerminate { stopLoading() }
            .subscribe({ applyResult(it) }, IgnoreThrowableAction())
        )
    }

    private fun fetchTalkingParlors(pagedIndex: Int?, pageSize: Int?, applyStatus: String?): Observable<List<ParlorDetail2>?> {
        // Each call creates a new ParlorApi from the shared Retrofit client and subscribes on the
        // IO scheduler.
        return RetrofitClient.getInstance().create(ParlorApi::class.java)
            .getParlors(null, pagedIndex, pageSize, applyStatus)
            .subscribeOn(Schedulers.io())
    }

    private fun fetchAdminParlors(pagedIndex: Int?, pageSize: Int?): Observable<List<AdminAccount>?> {
        return RetrofitClient.getInstance().create(ParlorApi::class.java)
            .getAdminParlors(null, null, null, pagedIndex, pageSize)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Replaces any error with null; the type parameter lets one class fit either stream's element
     * type.
     */
    private class IgnoreErrorFuncA<T>: Func1<Throwable, T?> {
        override fun call(throwable: Throwable): T? {
            return null
        }
    }

    private class IgnoreErrorFuncB<T>: Func1<Throwable, T?> {
        override fun call(throwable: Throwable): T? {
            return null
        }
    }

    /**
     * Packs the three zip results into the triple whose first, second and third applyResult reads.
     */
    private object CombineResultFunc: Func3<List<ParlorDetail2>?, ListResult<ParlorDetail2>?, List<AdminAccount>?, Triple<List<ParlorDetail2>?, ListResult<ParlorDetail2>?, List<AdminAccount>?>> {
        override fun call(talking: List<ParlorDetail2>?, allApplied: ListResult<ParlorDetail2>?, admin: List<AdminAccount>?): Triple<List<ParlorDetail2>?, ListResult<ParlorDetail2>?, List<AdminAccount>?> {
            return Triple(talking, allApplied, admin)
        }
    }

    private fun applyResult(result: Triple<List<ParlorDetail2>?, ListResult<ParlorDetail2>?, List<AdminAccount>?>) {
        // 刷新重置
        refreshSucceeded = talkingLoaded && accountLoaded
        setHasMore(refreshSucceeded)
        // 更新容器中的数据
        if (talkingLoaded) parlorPage?.talkingList = result.first?.toMutableList()
        // Cleared on every refresh, so an empty load-more page right afterwards shows the no-more
        // toast instead of redrawing.
        parlorPage?.hasMore = false
        if (accountLoaded) parlorPage?.accountList = result.third?.toMutableList()
        // 统计:
        if (refreshSucceeded) trackResult(result)
        // 刷新任意一个接口均刷新列表
        if (talkingLoaded || accountLoaded) refreshAdapter()
        // 显示错误提示
        if (errors.isNotEmpty()) {
            val handler = HttpErrorToastHandler(this)
            // Errors are shown in arrival order, one handler call each, until the list is empty.
            do {
                handler.call(errors.removeAt(0))
            } while (errors.isNotEmpty())
        }
    }

    private fun trackResult(result: Triple<List<ParlorDetail2>?, ListResult<ParlorDetail2>?, List<AdminAccount>?>) {
        val pageType: String
        // The page type comes from whether the talking list and the second slot's data are empty,
        // giving four combinations.
        if (result.first.isNullOrEmpty()) {
            if (result.second?.data.isNullOrEmpty()) {
                pageType = "空"
            } else {
                pageType = "可报名"
            }
        } else {
            if (result.second?.data.isNullOrEmpty()) {
                pageType = "可旁听"
            } else {
                pageType = "可旁听可报名"
            }
        }
        tracker.pageType = pageType
        tracker.track()
    }

    private fun refreshAdapter() {
        // Skips the adapter refresh while no RecyclerView exists, for example before views are
        // created.
        if (recyclerView != null) {
            adapter?.refresh()
        }
    }

    override fun onReset() {
        super.onReset()
        // The page is cleared in place before the reference is dropped.
        parlorPage?.clear()
        parlorPage = null
    }

    companion object {

        fun newInstance(
            hashId: String? = null,
            sourceScreenView: String? = null,
            sourceElemContent: String? = null,
            sourceElemPosition: String? = null
        ): ParlorListFragment {
            val fragment = ParlorListFragment()
            // The arguments go through SensorsBundles: sourceElemPosition precedes
            // sourceElemContent, and the third and sixth positions are null.
            val arguments = SensorsBundles.buildFrom(
                hashId, sourceScreenView, null, sourceElemPosition, sourceElemContent, null)
            fragment.arguments = arguments
            return fragment
        }

    }

}
