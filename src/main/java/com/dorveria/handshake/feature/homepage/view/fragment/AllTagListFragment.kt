/*
 * Shows every tag as wrapping flexbox rows, fetched from MentorApi. Each onResume schedules a
 * refresh 300 ms later until one load has succeeded, which the loaded flag tracks. onRefresh puts
 * the result into dataHelper, the same object the adapter reads, and then tells the adapter to
 * redraw. saveState writes the mode, the loaded flag and dataHelper as JSON under fixed keys, and
 * restoreState reads those keys back. On restore, dataHelper always ends up non-null.
 */
package com.dorveria.handshake.feature.homepage.view.fragment

import android.os.Bundle

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.helper.data.DataHelper as DataListHelper
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.homepage.view.adapter.AllTagAdapter as TagAdapter
import com.dorveria.handshake.mentorv1.Mentorv1NetManager
import com.dorveria.handshake.mentorv1.api.MentorApi
import com.dorveria.handshake.model6.Tag

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 全部分类标签页
 *
 */
class AllTagListFragment : FDSwipeRefreshListFragment<TagAdapter>() {

    /**
     * Set true when a fetch completes and false when it fails. scheduleRefresh does nothing once
     * it is true, and it is kept across recreation.
     */
    private var loaded = false
    /**
     * The adapter gets this instance in createAdapter. Assigning a new helper after that would
     * leave the adapter reading the old one.
     */
    private var dataHelper: DataListHelper<Tag>? = null

    companion object {

        /**
         * 创建一个 [AllTagListFragment] 的新实例。
         *
         * @return [AllTagListFragment] 实例。
         */
        fun create(): AllTagListFragment {
            return AllTagListFragment()
        }
    }

    private class DataHelperTypeToken : TypeToken<DataListHelper<Tag>>()

    private fun getDelayMillis(): Int {
        /**
         * Delay in milliseconds between onResume and the automatic refresh.
         */
        return 300
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all_tag
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // ROW with WRAP lays tags left to right and starts a new line when one fills. FLEX_START
        // packs each line against the start edge.
        val manager = FlexboxLayoutManager(context).apply {
            setFlexDirection(FlexDirection.ROW)
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.FLEX_START)
        }
        recyclerView.layoutManager = manager
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        when {
            // A first start uses refresh mode, marks nothing as loaded and starts from an empty
            // helper.
            savedInstanceState == null -> {
                mode = "refresh"
                loaded = false
                dataHelper = DataListHelper()
            }
            else -> {
                val gson = Gson()
                // Missing keys fall back to "refresh" and false, the same values as a first start.
                mode = savedInstanceState.getString("mode", "refresh")
                loaded = savedInstanceState.getBoolean("refresh-data-successfully-for-last-time", false)
                try {
                    val json = savedInstanceState.getString("data-helper")
                    val type = DataHelperTypeToken().type
                    // Gson returns null for a null string, e.g. when the key was never saved, and
                    // throws on malformed JSON. Both cases end with an empty helper.
                    dataHelper = gson.fromJson<DataListHelper<Tag>>(json, type)
                    if (dataHelper == null) {
                        dataHelper = DataListHelper()
                    }
                } catch (exception: Exception) {
                    // an unreadable saved helper is replaced by an empty one below
                } finally {
                    // Runs on success and failure alike, so dataHelper is never left null by a
                    // restore.
                    if (dataHelper == null) {
                        dataHelper = DataListHelper()
                    }
                }
            }
        }

        SA_APP_VIEW_SCREEN_HELPER.setScreenName("全部标签页")
        SA_APP_VIEW_SCREEN_HELPER.update()
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        setTitle("全部分类")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but scheduleRefresh only acts until a load has succeeded.
        scheduleRefresh()
    }

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        outState.putString("mode", mode)
        outState.putBoolean("refresh-data-successfully-for-last-time", loaded)
        // Gson writes a null helper as the text "null", which restoreState parses back to null and
        // then replaces with an empty helper.
        outState.putString("data-helper", Gson().toJson(dataHelper))
    }

    override fun clearState() {
        super.clearState()
        dataHelper?.clear()
    }

    /**
     * The request is bound to the fragment lifecycle. Items are stored and drawn in onNext, before
     * doOnCompleted marks the load as done.
     */
    override fun onRefresh() {
        bindSubscription(bindLifecycle(requestTags())
                .doOnCompleted(Action0 {
                    loaded = true
                    setHasMore(true)
                })
                .doOnError(Action1<Throwable> {
                    // A failed load clears the loaded flag, so the next onResume schedules another
                    // attempt.
                    loaded = false
                    setHasMore(false)
                })
                .doAfterTerminate(Action0 { stopLoading() })
                .subscribe({ list ->
                    dataHelper?.setData(list?.toMutableList())
                    refreshAdapterIfAttached()
                }, ErrorHandler(this)))
    }

    /*****************************************************************************
     * protected methods
     *****************************************************************************/

    override fun createAdapter(): TagAdapter {
        return TagAdapter(dataHelper, SA_APP_VIEW_SCREEN_HELPER)
    }

    /*****************************************************************************
     * Private methods
     *****************************************************************************/

    private fun scheduleRefresh() {
        if (!loaded) {
            bindSubscription(
                    bindLifecycle(Observable.timer(getDelayMillis().toLong(), TimeUnit.MILLISECONDS))
                            .subscribe({
                                refreshData()
                            }, ErrorAction())
            )
        }
    }

    private fun requestTags(): Observable<List<Tag>?> {
        // The request runs on the io scheduler, and results come back on the main thread, so the
        // callbacks that touch fields and views run there.
        return Mentorv1NetManager.getInstance().create(MentorApi::class.java)
                .getTags(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun refreshAdapterIfAttached() {
        // With no recyclerView, e.g. after the view is gone, the stored data is updated but no
        // redraw is asked for.
        if (recyclerView != null) {
            adapter?.let { (it as TagAdapter).refreshData() }
        }
    }
}
