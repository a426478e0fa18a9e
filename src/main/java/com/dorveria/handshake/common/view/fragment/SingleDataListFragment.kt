/*
 * Base for a swipe-refresh list that loads pages through a subclass request and keeps the loaded
 * items and paging position in two helpers. Both helpers are serialized to JSON in saveState and
 * rebuilt in restoreState, falling back to fresh ones when parsing fails. Resume, window attach
 * and visibility each call loadDelayed, which starts a delayed refresh until one has subscribed.
 * Pull-to-refresh and load-more go through requestData, which updates the pager, the mode and the
 * loading flags before handleResult replaces or appends the data.
 */
package com.dorveria.handshake.common.view.fragment

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * T->数据类型
 * V->ViewHolder 的类型
 */
abstract class SingleDataListFragment<T, V : BaseViewHolder> : FDSwipeRefreshListFragment<BaseListAdapter<T, V>>() {

    // lastRefreshSucceeded gates loadDelayed. It is set when a refresh subscribes and cleared on
    // error, so a failed first load is retried on the next resume, attach or visibility change.
    private var dataHelper: DataHelper<T>? = null
    private var pagerHelper: PagerHelper<T>? = null

    /**
     * 获取分页 Helper
     */
    protected fun getPagerHelper(): PagerHelper<T>? {
        return pagerHelper
    }

    /**
     * The full generic type of the data helper, needed because Gson cannot recover type arguments
     * from the class alone.
     */
    protected abstract fun getDataHelperType(): Type

    protected abstract fun getPagerHelperType(): Type

    protected fun getDataHelper(): DataHelper<T>? {
        return dataHelper
    }

    /**
     * 刷新 adapter
     */
    protected fun refreshAdapter() {
        if (recyclerView != null) {
            adapter?.refresh()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_common_simple_listview
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // A first creation starts in refresh mode with nothing loaded, so loadDelayed will fetch.
        if (savedInstanceState == null) {
            mode = "refresh"
            lastRefreshSucceeded = false
            dataHelper = createDataHelper()
            pagerHelper = PagerHelper()
        } else {
            val gson = Gson()
            mode = savedInstanceState.getString("mode", "refresh")
            lastRefreshSucceeded = savedInstanceState.getBoolean("refresh-data-successfully-for-last-time", false)
            try {
                // A missing key gives a null string, which Gson turns into null; the finally block
                // covers that case and parse errors alike.
                dataHelper = gson.fromJson(savedInstanceState.getString("data-helper"), getDataHelperType())
            } catch (ignore: JsonSyntaxException) {
                // 解析失败时使用新的 DataHelper
            } finally {
                if (dataHelper == null) {
                    dataHelper = createDataHelper()
                }
            }
            try {
                pagerHelper = gson.fromJson(savedInstanceState.getString("pager-helper"), getPagerHelperType())
            } catch (ignore: JsonSyntaxException) {
                // 解析失败时使用新的 PagerHelper
            } finally {
                if (pagerHelper == null) {
                    pagerHelper = PagerHelper()
                }
            }
        }
    }

    override fun clearState() {
        super.clearState()
        dataHelper?.clear()
        dataHelper = null
    }

    // START 页面生命周期

    override fun onResume() {
        super.onResume()
        loadDelayed()
    }

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        val gson = Gson()
        outState.putString("mode", mode)
        outState.putBoolean("refresh-data-successfully-for-last-time", lastRefreshSucceeded)
        // Both helpers are stored as JSON strings, so their fields must be serializable by Gson
        // with the types returned above.
        outState.putString("data-helper", gson.toJson(dataHelper))
        outState.putString("pager-helper", gson.toJson(pagerHelper))
    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        loadDelayed()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        loadDelayed()
    }

    private fun loadDelayed() {
        // Needs the fragment resumed and visible; once a refresh has subscribed, later calls do
        // nothing until an error clears the flag.
        if (isResumed && isVisible && !lastRefreshSucceeded) {
            val delayMillis = getRefreshDelay()
            bindSubscription(
                    Observable
                            .timer(delayMillis, TimeUnit.MILLISECONDS)
                            .bindLifecycle()
                            .subscribe(Action1<Long> { refreshData() }, ErrorAction()))
        }
    }

    // END 页面生命周期

    /**
     * @return 请求列表数据的 Observable
     */
    protected abstract fun requestPage(offset: Int?, page: Int?, cursor: Int?, pageSize: Int?): Observable<List<T>>

    // START SwipeRefreshLayout 生命周期

    override fun onRefresh() {
        requestData(true)
    }

    override fun onLoadMore() {
        requestData(false)
    }

    private fun requestData(isRefresh: Boolean) {
        val page: PagerHelper<T>? = pagerHelper
        // The pager supplies offset, page and cursor for either a refresh or the next page, and
        // the cursor can use the id of the last loaded item.
        bindSubscription(requestPage(
                page?.getOffset(isRefresh),
                page?.getPage(isRefresh),
                page?.getCursor(isRefresh, dataHelper?.lastItemId),
                page?.pageSize)
                .bindLifecycle()
                .doOnNext(Action1<List<T>> { getPagerHelper()?.onPageLoaded(isRefresh, it) })
                .doOnNext(Action1<List<T>> {
                    // Only a refresh changes the mode: an empty first page sets refresh, and any
                    // items set both.
                    if (isRefresh) {
                        if (it.isNullOrEmpty()) {
                            mode = "refresh"
                        } else {
                            mode = "both"
                        }
                    }
                })
                .doOnSubscribe(Action0 {
                    if (isRefresh) {
                        lastRefreshSucceeded = true
                        refreshing = true
                    }
                })
                .doOnError(Action1<Throwable> {
                    if (isRefresh) {
                        lastRefreshSucceeded = false
                        refreshing = false
                    }
                })
                .doOnTerminate(Action0 { stopLoading() })
                .subscribe(Action1<List<T>> { handleResult(isRefresh, it) }, createErrorHandler()))
    }

    /**
     * Example: a refresh with 3 items replaces the list with those 3; a load-more returning none
     * shows a toast and leaves the list unchanged, and an append redraws only when appendData
     * returns true.
     */
    private fun handleResult(isRefresh: Boolean, results: List<T>?) {
        dataHelper?.run {
            if (isRefresh) {
                replaceData(results)
                refreshAdapter()
            } else if (results.isNullOrEmpty()) {
                showToast("没有更多了")
            } else if (appendData(results)) {
                refreshAdapter()
            }
        }
    }

    /**
     * Override to supply a DataHelper subclass; restoreState also falls back to it when the saved
     * JSON cannot be read.
     */
    protected open fun createDataHelper(): DataHelper<T> {
        return DataHelper()
    }

    /**
     * Errors from every page request reach this handler after doOnError has reset the refresh
     * flags.
     */
    protected open fun createErrorHandler(): Action1<Throwable> {
        return ErrorHandler(this)
    }

    @JvmName("bindLifecycleOf")
    protected fun <R> Observable<R>.bindLifecycle(): Observable<R> = bindToLifecycle(this)

    // END SwipeRefreshLayout 生命周期
}
