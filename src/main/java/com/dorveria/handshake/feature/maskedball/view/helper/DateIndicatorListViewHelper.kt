/*
 * Shows or hides a date strip (the container holding dateList) depending on how far indicatorList
 * is scrolled, and keeps a page title in step with it. initView binds the views, gives dateList a
 * GroupDetailAdapter built from the current dataHelper, and adds a scroll listener. Every scroll
 * queues refreshIndicator. It shows the container once the first visible item is no longer
 * position 0, refreshes the adapter while the container is visible, and posts an
 * UpdateTopicTitleEvent carrying the group name, or null when hidden. setDataHelper must run
 * before initView for the adapter to get the data.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallGroupDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.UpdateTopicTitleEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.GroupDetailAdapter

class DateIndicatorListViewHelper(private val fdFragment: FDFragment) {

    private var indicatorList: RecyclerView? = null
    private var container: ConstraintLayout? = null
    private var dateList: RecyclerView? = null
    private var dataHelper: MaskedBallGroupDetailDataHelper? = null
    /**
     * shouldShow is null when there is no LinearLayoutManager, and that case is handled as hidden.
     */
    private fun refreshIndicator() {
        val shouldShow = indicatorList?.isScrolledPastFirst()
        container?.let {
            val targetVisibility = if (shouldShow == true) View.VISIBLE else View.GONE
            // Visibility is written only when it actually changes. The adapter refresh below still
            // runs on every scroll callback while the container is visible.
            if (it.visibility != targetVisibility) {
                it.visibility = targetVisibility
            }
            if (it.visibility == View.VISIBLE) {
                (dateList?.adapter as? GroupDetailAdapter)?.refresh()
            }
        }
        val indicatorVisible = shouldShow == true
        // The event is posted on every refresh, even when nothing changed. The title is null when
        // hidden or when no dataHelper was set.
        RxBus.post(
                UpdateTopicTitleEvent(
                        fdFragment.hashId,
                        if (indicatorVisible) dataHelper?.groupName else null
                )
        )
    }

    /**
     * Runs refreshIndicator later on indicatorList's message queue, not inside the scroll
     * callback. It does nothing while indicatorList is null, which is before initView and after
     * release.
     */
    fun scheduleRefresh() {
        indicatorList?.post { refreshIndicator() }
    }

    /**
     * After initView, this changes only the name used in the title event. The adapter keeps the
     * helper it was built with.
     */
    fun setDataHelper(dataHelper: MaskedBallGroupDetailDataHelper?) {
        this.dataHelper = dataHelper
    }

    fun initView(rootView: View?) {
        rootView?.let {
            indicatorList = rootView.findViewById(R.id.indicatorList)
            container = rootView.findViewById(R.id.container)
            dateList = rootView.findViewById(R.id.dateList)
        }

        // 拦截点击事件
        container?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(containerId: Int, view: View?) {
            }
        })

        dateList?.run {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            // The adapter captures dataHelper and the fragment's hashId as they are at this
            // moment.
            adapter = GroupDetailAdapter(dataHelper, fdFragment.hashId)
        }

        indicatorList?.run {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scheduleRefresh()
                }
            })
        }
    }

    /**
     * Returns null without a LinearLayoutManager. If the first visible item is at position 0, the
     * result is false; at 3 it is true; NO_POSITION (nothing laid out) gives false.
     */
    private fun RecyclerView.isScrolledPastFirst(): Boolean? {
        val layoutManager = this.layoutManager as? LinearLayoutManager ?: return null
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        return firstVisiblePosition != RecyclerView.NO_POSITION && firstVisiblePosition != 0
    }

    /**
     * Only view references are cleared. A refresh already queued by scheduleRefresh still runs and
     * posts a null title.
     */
    fun release() {
        indicatorList = null
        container = null
        dateList = null
    }
}
