package com.dorveria.handshake.feature.maskedball.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.DebugLog

/**
 * Caches the heights of RecyclerView items, each identified by a title from the adapter's [TitleProvider].
 * Heights are recorded on scroll state changes and, when used as the listener of an [ItemLinearLayoutManager],
 * after each completed layout.
 *
 * [isOverflowing] reports whether the items exceed 1.5× the RecyclerView height; it returns null when the
 * RecyclerView has no [LinearLayoutManager].
 */
class ItemHeightMonitor : RecyclerView.OnScrollListener(),
    ItemLinearLayoutManager.LayoutCompletedListener {

    /** Implemented by adapters to give each row the title its height is cached under. */
    interface TitleProvider {
        /** Returns the title for [position], or null/empty if that position isn't tracked. */
        fun titleAt(position: Int): String?
    }

    private var recyclerView: RecyclerView? = null
    /**
     * Keyed by title, not position, so a height stays with its row when positions shift; rows
     * sharing a title overwrite each other.
     */
    private val itemHeights: HashMap<String, Int> = HashMap()

    /** Registers this monitor as the scroll listener of [recyclerView] and clears the cached heights. */
    fun attachTo(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
        // Cleared on each attach so heights from an earlier list are not counted.
        itemHeights.clear()
        recyclerView?.addOnScrollListener(this)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // SETTLING is skipped, so heights are taken while the list is at rest or just starting a
        // drag.
        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            cacheVisibleItemHeights(recyclerView.layoutManager as? LinearLayoutManager)
        }
    }

    override fun onLaidOut(manager: LinearLayoutManager, state: RecyclerView.State?) {
        cacheVisibleItemHeights(manager)
    }

    /**
     * True when the items exceed 1.5× the RecyclerView height. Returns null when the RecyclerView has no
     * [LinearLayoutManager].
     */
    fun isOverflowing(): Boolean? {
        val lm = recyclerView?.layoutManager as? LinearLayoutManager ?: return null
        val totalItemHeight = totalItemHeight(lm)
        val recyclerViewHeight = recyclerView?.height ?: 0
        DebugLog.debug("judgeItemHeight", "totalItemHeight = $totalItemHeight, recyclerViewHeight = $recyclerViewHeight")
        // Example: a 1000px RecyclerView needs more than 1500px of items. An empty list or an
        // unmeasured view gives false, not null.
        return totalItemHeight > 0 && recyclerViewHeight > 0 && totalItemHeight > (recyclerViewHeight * 3) / 2
    }

    /** Caches the on-screen heights of the first visible item through the last visible item. */
    private fun cacheVisibleItemHeights(manager: LinearLayoutManager?) {
        manager ?: return
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        // Both are -1 when no item is visible.
        if (first < 0 || last < 0) return
        val provider = recyclerView?.adapter as? TitleProvider
        for (position in first..last) {
            val title = provider?.titleAt(position)
            val view = manager.findViewByPosition(position)
            // Rows without a title or a bound view keep their earlier cached height.
            if (!title.isNullOrEmpty() && view != null) {
                itemHeights[title] = view.height
            }
        }
    }

    /** Sums the visible part of the first visible item plus the cached heights of every following item. */
    private fun totalItemHeight(manager: LinearLayoutManager): Int {
        val firstVisibleItem = manager.findFirstVisibleItemPosition()
        var totalItemHeight = 0
        // With no visible item the position is -1, no view is found, and the total stays 0.
        val firstView = manager.findViewByPosition(firstVisibleItem)
        if (firstView != null) {
            // bottom is measured from the RecyclerView's top, so only the on-screen part of a
            // partly scrolled-off item counts.
            totalItemHeight += firstView.bottom // Visible part of the first item.
            val itemCount = manager.itemCount
            // Rows never seen on screen have no cached height and add 0, so the total can fall
            // short of the real height.
            if (firstVisibleItem < itemCount - 1) {
                for (i in (firstVisibleItem + 1) until itemCount) {
                    totalItemHeight += getItemHeight(i)
                }
            }
        }
        return totalItemHeight
    }

    /** Looks up the height of the item at [position] via its title; 0 when its title is unknown. */
    private fun getItemHeight(position: Int): Int {
        val title = (recyclerView?.adapter as? TitleProvider)?.titleAt(position)
        return if (title.isNullOrEmpty()) 0 else (itemHeights[title] ?: 0)
    }
}
