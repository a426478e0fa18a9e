/*
 * Manages the filter chips and the collapsible app bar header for one host fragment. On ON_CREATE
 * it keeps a weak reference to the fragment and subscribes to filter selection events from RxBus,
 * keeping only events tagged with that fragment's hashId. A matching event asks TopicFilter to
 * stage the selection. If the selection is accepted and the callback is not loading, the helper
 * redraws the chips and asks the callback to reload topics. bindViews needs ON_CREATE to have run
 * first, because without a fragment reference it finds no views.
 */
package com.dorveria.handshake.feature.category.view.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.app.category.event.FilterSelectStateChangedEvent as FilterSelectEvent
import com.dorveria.handshake.adapter2.TopicFilterAdapter
import com.dorveria.handshake.topic.filter.TopicFilter
import java.lang.ref.WeakReference
import rx.functions.Action1
import rx.functions.Func1

class TopicFiltersHelper(
    private val dataHelper: TopicFilter,
    private val callback: FiltersCallback?
) : LifecycleObserver {

    /**
     * Weak, so the helper does not keep the fragment alive; it stays null until ON_CREATE.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var appBarLayout: AppBarLayout? = null
    private var collapsedTitle: TextView? = null
    private var filterRecycler: RecyclerView? = null
    private var topicRecycler: RecyclerView? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        (owner as? FDFragment)?.let { fragmentRef = WeakReference(it) }
        // The subscription is tied to the fragment's lifecycle and registered with it.
        subscribeEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {

    }

    private fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    private fun subscribeEvents() {
        getFragment()?.let { fragment ->
            val subscription = fragment.bindToLifecycle(RxBus.observe(FilterSelectEvent::class.java)
                .filter(FragmentFilter(fragment)))
                .subscribe(Action1 {
                    val currentCallback = callback
                    // Three things must all hold: a callback exists, no request is running and
                    // selectPending returns true. Otherwise the event changes nothing here.
                    if (currentCallback != null && !currentCallback.isLoading() && dataHelper.selectPending(it.selectedId, it.isCategory)) {
                        // The chips redraw before the reload starts, so they show the staged
                        // choice at once.
                        refreshAdapter()
                        currentCallback.reloadTopics()
                    }
                }, IgnoreThrowableAction())
            fragment.addSubscription(subscription)
        }
    }

    fun clearFilterRecycler() {
        this.filterRecycler = null
    }

    fun bindViews() {
        getFragment()?.let { fragment ->
            topicRecycler = fragment.findView(R.id.list) as RecyclerView?
            collapsedTitle = (fragment.findView(R.id.content_view_title) as TextView?)?.also { titleView ->
                titleView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(id: Int, v: View?) {
                        // Tapping the collapsed title scrolls the list to the top and expands the
                        // app bar.
                        topicRecycler?.scrollToPosition(0)
                        appBarLayout?.setExpanded(true)
                    }
                })
            }
            appBarLayout = (fragment.findView(R.id.app_bar) as AppBarLayout?)?.also { appBar ->
                appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                        if (appBarLayout != null) {
                            // The selected filter summary is shown only while the app bar is fully collapsed
                            (collapsedTitle)?.let { titleView ->
                                if (appBarLayout.totalScrollRange > 0 && appBarLayout.totalScrollRange == Math.abs(verticalOffset)) {
                                    titleView.text = dataHelper.getSelectedTitle()
                                    titleView.visibility = View.VISIBLE
                                } else {
                                    titleView.visibility = View.GONE
                                }
                            }
                        }
                    }
                })
            }
            filterRecycler = (fragment.findView(R.id.filter_list) as RecyclerView?)?.also { filterList ->
                val manager = FlexboxLayoutManager(filterList.context).also { flexbox ->
                    flexbox.flexDirection = FlexDirection.ROW
                    flexbox.flexWrap = FlexWrap.WRAP
                    flexbox.alignItems = AlignItems.CENTER
                }
                filterList.layoutManager = manager
            }
        }
    }

    fun refreshAdapter() {
        // The first call creates the adapter with this fragment's hashId, the value FragmentFilter
        // matches against, or 0 with no fragment; later calls refresh in place. Nothing happens
        // before bindViews sets filterRecycler.
        if (filterRecycler?.adapter != null) {
            (filterRecycler?.adapter as? TopicFilterAdapter)?.refresh(getFragment()?.context)
        } else {
            filterRecycler?.adapter = TopicFilterAdapter(dataHelper, getFragment()?.hashId ?: 0, getFragment()?.context)
        }

    }

    /**
     * The host fragment implements this to report whether a request is running and to reload
     * topics after a filter change.
     */
    interface FiltersCallback {

        fun isLoading(): Boolean

        fun reloadTopics()
    }

    private class FragmentFilter(private val fragment: FDFragment) : Func1<FilterSelectEvent, Boolean> {

        override fun call(event: FilterSelectEvent): Boolean {
            // Keeps only events whose eventFilter equals this fragment's hashId, so several
            // instances can share the bus.
            return fragment.hashId == event.eventFilter
        }
    }
}
