/*
 * Shows a list of recommended people to follow and lets the user either follow the ones they
 * picked or skip ahead to the topic recommendation screen. Loading goes through the base list
 * fragment: loadData fills the adapter and records whether the load succeeded. onResume uses that
 * result to schedule another refresh until one succeeds. The refresh button sends the adapter's
 * selected ids through followKols, while back press, an empty selection and a successful follow
 * all open RecommendTopicFragment.
 */
package com.dorveria.handshake.feature.follow.kol

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.ReportResult as FollowResult
import com.dorveria.handshake.api.model.RecommendedKol
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.outlook.view.OutlookItemDecoration as SpacingDecoration
import com.dorveria.handshake.feature.recommend.topic.RecommendTopicFragment
import rx.functions.Action0
import rx.functions.Action1

class FollowKolFragment : FDSwipeRefreshListFragment<FollowKolAdapter>(), BackPressHandler {

    private var contentLayout: ConstraintLayout? = null
    /**
     * Kept as a field so the layout listener can change its offset later; it stays null when
     * recyclerView is null, and then the listener's offset update does nothing.
     */
    private var spacingDecoration: SpacingDecoration? = null

    private var refreshButton: TextView? = null
    private var clearButton: TextView? = null

    private val handler = Handler()
    /**
     * One shared instance, so onDestroy can remove exactly the callback that scheduleRefresh
     * posted.
     */
    private val refreshRunnable = Runnable { startRefresh() }

    /**
     * True only while a follow request is running, so repeated taps on the refresh button cannot
     * send a second request.
     */
    private var loading = false

    override fun getLayoutRes() = R.layout.fragment_follow_kol

    fun isPullToRefreshEnabled() = true

    override fun createAdapter() = FollowKolAdapter()

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mode = "refresh"
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)

        setTitle("为你推荐「关注」这些人")

        contentLayout = findView(R.id.layout_content) as ConstraintLayout?
        contentLayout?.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            spacingDecoration?.offset = bottom - top + DisplayUtils.dp(10f)
            adapter?.onLayoutChanged()
        }

        recyclerView?.let {
            val drawable = ContextCompat.getDrawable(it.context, R.drawable.general_divider_gray_1dp)
            if (drawable != null) {
                val decoration = DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL)
                decoration.setDrawable(drawable)
                it.addItemDecoration(decoration)
            }

            val spacingDecoration = SpacingDecoration(0, 0)
            it.addItemDecoration(spacingDecoration)
            this.spacingDecoration = spacingDecoration
        }

        refreshButton = findView(R.id.text_view_refresh) as TextView?
        refreshButton?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClick(id: Int, view: View) {
                loadFollowedKols()
            }
        })

        clearButton = findView(R.id.text_view_clear) as TextView?
        clearButton?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClick(id: Int, view: View) {
                adapter?.clearKols()
            }
        })
    }

    override fun loadData() {
        // The success flag is set before the load is marked finished: doOnError or doOnCompleted
        // runs first, then doAfterTerminate stops the loading state. Items are shown in onNext,
        // which also reveals the content layout that appears once data arrives.
        addSubscription(bindToLifecycle(FollowKolApi.loadKols())
                .doOnError(Action1<Throwable> { setLastRefreshSucceeded(false) })
                .doOnCompleted(Action0 { setLastRefreshSucceeded(true) })
                .doAfterTerminate(Action0 { stopLoading() })
                .subscribe(Action1<List<RecommendedKol>> {
                adapter.setKols(it)
                refreshAdapter()
                contentLayout?.visibility = View.VISIBLE
            }, ErrorHandler(this)))
    }

    override fun onBackPressed(): Boolean {
        openRecommendTopic()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending delayed refresh, so startRefresh cannot run after the fragment is
        // destroyed.
        handler.removeCallbacks(refreshRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes until a load has succeeded.
        if (lastRefreshSucceeded != true) {
            scheduleRefresh()
        }
    }

    private fun loadFollowedKols() {

        if (loading) {
            return
        }

        // A null adapter or null id set falls through to the elvis branch and opens the topic
        // screen. Both inner branches return Unit, so the fallback never runs in addition to them.
        adapter?.followedKolIds()?.let {

            if (it.isEmpty()) {
                openRecommendTopic()
            } else {
                followKols(it)
            }

        } ?: openRecommendTopic()
    }

    private fun followKols(userIds: Set<String>) {
        loading = true
        addSubscription(bindToLifecycle(FollowKolApi.followKols(userIds))
                .doAfterTerminate(Action0 { loading = false })
                .subscribe(Action1<FollowResult> {
                    // A null success is treated as a failure and shows the upload message instead
                    // of moving on.
                    if (it.success == true) {
                        openRecommendTopic()
                    } else {
                        showMessage(context?.getString(R.string.general_upload_message1))
                    }
                }, ErrorHandler(this)))
    }

    private fun openRecommendTopic() {
        RecommendTopicFragment.newInstance().start()
    }

    private fun scheduleRefresh() {
        // Posts with a 300 ms delay; onResume can call this again before an earlier post has run.
        handler.postDelayed(refreshRunnable, 300)
    }

    private fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    companion object {

        fun newInstance() = FollowKolFragment()
    }
}
