/*
 * Binds the topic list RecyclerView for the host fragment and asks it for more topics when the
 * user scrolls to the end. The fragment is captured weakly on ON_CREATE, and both bindViews and
 * the load-more callback depend on that reference. The adapter's content comes from the shared
 * TopicFilter passed in.
 */
package com.dorveria.handshake.feature.category.view.fragment

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.decoration.TopDividerDecoration
import com.dorveria.handshake.adapter2.TopicAdapter
import com.dorveria.handshake.topic.filter.TopicFilter
import java.lang.ref.WeakReference

class TopicListHelper(private val dataHelper: TopicFilter) : LifecycleObserver {

    private var fragmentRef: WeakReference<FDFragment>? = null
    private var recyclerView: RecyclerView? = null

    private fun findCallback(): LoadMoreCallback? {
        // Null when the fragment is gone or does not implement LoadMoreCallback; the scroll
        // listener then does nothing.
        return fragment as? LoadMoreCallback
    }

    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    fun bindViews() {
        fragment?.let { host ->
            recyclerView = (host.findView(R.id.list) as RecyclerView?)?.also { list ->
                list.setHasFixedSize(true)
                // Draws a divider using the divider_height dimension and the divider colour.
                list.addItemDecoration(TopDividerDecoration(list.resources.getDimensionPixelOffset(R.dimen.divider_height),
                        ContextCompat.getColor(list.context, R.color.divider)))
                list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Reached the bottom of a scrollable list
                            if (!recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)) {
                                // A list that fits on one screen cannot scroll up, so it never
                                // calls loadMore. Repeated calls while a request runs are dropped
                                // by the fragment's loading check.
                                findCallback()?.loadMore()
                            }
                        }
                    }
                })
            }
        }
    }

    fun refreshAdapter() {
        // The first call creates a TopicAdapter over dataHelper, and later calls refresh it.
        // Nothing happens before bindViews sets recyclerView.
        if (recyclerView?.adapter != null) {
            (recyclerView?.adapter as? TopicAdapter)?.refresh()
        } else {
            recyclerView?.adapter = TopicAdapter(dataHelper)
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        (owner as? FDFragment)?.let { fragmentRef = WeakReference(it) }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {

    }

    /**
     * Drops the view reference, so refreshAdapter does nothing until bindViews runs again.
     */
    fun clearRecycler() {
        this.recyclerView = null
    }

    interface LoadMoreCallback {

        fun loadMore()
    }
}
