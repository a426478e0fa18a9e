/*
 * Loads a list page by page into an adapter, with pull-to-refresh and load-more both going through
 * loadPage. A PagedState decides which page to request and records what came back, while a
 * DataHelper holds the items the adapter shows. Both are written to the saved state as Gson JSON
 * and rebuilt in onReadArguments, falling back to fresh instances when parsing yields nothing. An
 * automatic refresh is scheduled on resume, on becoming visible and on attach until a refresh has
 * completed, and subclasses supply the fetch and the Gson types.
 */
package com.dorveria.handshake.common.view.fragment

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

abstract class PagedListFragment<T, V : BaseViewHolder> : FDSwipeRefreshListFragment<BaseDataAdapter<T, V>>() {

    /**
     * Set to true only when a refresh stream completes and to false when one fails; while it is
     * false, scheduleAutoRefresh keeps starting refreshes.
     */
    private var refreshSucceeded: Boolean = false
    private var dataHelper: ListModel<T>? = null
    private var pagerHelper: PagedState<T>? = null

    override fun onReset() {
        super.onReset()
        // Once the helper is dropped, applyData ignores results that arrive afterward.
        dataHelper?.clear()
        dataHelper = null
    }

    protected fun notifyDataChanged() {
        if (recyclerView != null) {
            adapter?.refresh()
        }
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        scheduleAutoRefresh()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        val serializer = Gson()
        outState.putString("mode", refreshMode)
        outState.putBoolean("refresh-data-successfully-for-last-time", refreshSucceeded)
        outState.putString("data-helper", serializer.toJson(dataHelper))
        outState.putString("pager-helper", serializer.toJson(pagerHelper))
    }

    protected fun setRefreshSucceeded(value: Boolean) {
        refreshSucceeded = value
    }

    protected fun getDataHelper() = dataHelper

    private fun scheduleAutoRefresh() {
        // All three conditions must hold, so only a resumed, visible fragment without a completed
        // refresh starts a timer; each qualifying call adds its own timer.
        if (isResumed && isVisible && !refreshSucceeded) {
            addSubscription(bindToLifecycle(rx.Observable.timer(
                    styleId.toLong(), TimeUnit.MILLISECONDS
            )).subscribe(
                    rx.functions.Action1<Long> { refreshData() }
                    , IgnoreThrowableAction()
            ))
        }
    }

    override fun onResume() {
        super.onResume()
        scheduleAutoRefresh()
    }

    override fun onViewAttachedToWindow(v: View?) {
        super.onViewAttachedToWindow(v)
        scheduleAutoRefresh()
    }

    override fun onRefresh() {
        loadPage(true)
    }

    override fun onLoadMore() {
        loadPage(false)
    }

    protected open fun onPostSetup() = ListModel<T>()

    /**
     * 加载出错时的处理，子类可以重写
     */
    protected open fun setupPlaceholderClicks(): rx.functions.Action1<Throwable> = HttpErrorToastHandler(this)

    /**
     * Gson 恢复 pagerHelper 时使用的类型
     */
    protected abstract fun getPagerType(): Type

    /**
     * Gson 恢复 dataHelper 时使用的类型
     */
    protected abstract fun getDataType(): Type

    override fun getLayoutId() = R.layout.fragment_paged_list

    protected abstract fun fetchPage(
        page: Int?,
        pageSize: Int?,
        itemCount: Int?,
        pageCount: Int?
    ): rx.Observable<List<T>>

    private fun loadPage(refresh: Boolean) {
        // The four paging values come from pagerHelper and are all null if it is unset, so
        // fetchPage has to accept nulls.
        val nextPage = pagerHelper?.nextPage(refresh)
        val pageSize = pagerHelper?.pageSize
        val itemCount = pagerHelper?.itemCount(refresh, dataHelper?.dataList)
        val pageCount = pagerHelper?.pageCount
        addSubscription(bindToLifecycle(fetchPage(nextPage, pageSize, itemCount, pageCount))
                .doOnNext(object : rx.functions.Action1<List<T>> {
                    override fun call(list: List<T>?) {
                        // doOnNext runs before the subscriber, so the paging state already
                        // reflects this result when applyData runs.
                        pagerHelper?.updatePage(refresh, list)
                        // After a refresh, an empty result sets the mode to "refresh" and a
                        // non-empty one to "both"; load-more results leave the mode unchanged.
                        if (refresh) {
                            if (list.isNullOrEmpty()) {
                                refreshMode = "refresh"
                            } else {
                                refreshMode = "both"
                            }
                        }
                    }
                })
                .doOnCompleted(object : rx.functions.Action0 {
                    // Only refreshes update the success flag and the has-more state; a completed
                    // refresh stops further automatic refreshes.
                    override fun call() {
                        if (refresh) {
                            setRefreshSucceeded(true)
                            setHasMore(true)
                        }
                    }
                })
                .doOnError(object : rx.functions.Action1<Throwable> {
                    override fun call(e: Throwable?) {
                        if (refresh) {
                            setRefreshSucceeded(false)
                            setHasMore(false)
                        }
                    }
                })
                .doAfterTerminate(object : rx.functions.Action0 {
                    override fun call() {
                        // Runs on completion and on error alike, so the loading indicator stops
                        // either way.
                        stopLoading()
                    }
                })
                .subscribe(rx.functions.Action1<List<T>> { applyData(refresh, it) }, setupPlaceholderClicks()))
    }

    protected open fun onLoadingChanged() = PagedState<T>()

    protected fun getPagerHelper() = pagerHelper

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        if (null == bundle) {
            // Without a bundle the fragment starts in "refresh" mode with new helpers from
            // onPostSetup and onLoadingChanged.
            refreshMode = "refresh"
            refreshSucceeded = false
            dataHelper = onPostSetup()
            pagerHelper = onLoadingChanged()
        } else {
            val deserializer = Gson()

            refreshMode = bundle.getString("mode", "refresh")
            refreshSucceeded = bundle.getBoolean("refresh-data-successfully-for-last-time", false)
            // A missing key passes null to Gson, which returns null, and malformed JSON throws
            // JsonSyntaxException; both paths reach the finally block, which replaces a null
            // helper with the one from onPostSetup.
            try {
                @Suppress("UNCHECKED_CAST")
                dataHelper = deserializer.fromJson<Any>(bundle.getString("data-helper"), getDataType()) as ListModel<T>?
            } catch (e: JsonSyntaxException) {
            } finally {
                if (dataHelper == null) {
                    dataHelper = onPostSetup()
                }
            }

            try {
                @Suppress("UNCHECKED_CAST")
                pagerHelper = deserializer.fromJson<Any>(bundle.getString("pager-helper"), getPagerType()) as PagedState<T>?
            } catch (e: JsonSyntaxException) {
            } finally {
                if (pagerHelper == null) {
                    pagerHelper = onLoadingChanged()
                }
            }
        }
    }

    private fun applyData(refresh: Boolean, dataSet: List<T>?) {
        val holder = dataHelper
        if (null != holder) {
            // A refresh hands the new list to replaceAll; a load-more with no items shows a "no
            // more" toast, and otherwise the list is appended and redrawn only when appendData
            // reports a change.
            if (refresh) {
                holder.replaceAll(dataSet)
                notifyDataChanged()
            } else {
                if (dataSet.isNullOrEmpty()) {
                    showShortToast("没有更多了")
                } else {
                    if (holder.appendData(dataSet)) {
                        notifyDataChanged()
                    }
                }
            }
        }
    }
}
