/*
 * Shows search results in tabs: a ViewPager backed by SearchTabAdapter and linked to a TabLayout,
 * with the selected tab's label in bold and each selection sent as a click event. An ItemIdHolder
 * posted on RxBus carrying this fragment's hashId switches the pager to the adapter's parlor page.
 */
package com.dorveria.handshake.list.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.visitor.ListenRoomHelper
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.model.ItemIdHolder
import com.dorveria.handshake.search.adapter2.SearchTabAdapter

class SearchTabsFragment : FDFragment(),
                           TabLayout.OnTabSelectedListener
{
    // Null until onInitViews; while it is null the bus handler does nothing.
    private var tabAdapter: SearchTabAdapter? = null
    private var pager: ViewPager? = null
    override fun getLayoutId(): Int = R.layout.fragment_search_tabs

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        bindToLifecycle(
            RxBus.observe(ItemIdHolder::class.java)
                .filter {
                    hashId == it.value
                }
        ).subscribe({
            tabAdapter?.let {
                val parlorIndex = it.findParlorIndex()
                // Only an index above -1 moves the pager; any other value leaves it on its current
                // page.
                if (parlorIndex > -1) pager?.currentItem = parlorIndex
            }
        }, IgnoreThrowableAction()).let {
            addSubscription(it)
        }
    }

    private fun trackTabClick(type: String?) {
        val properties = HashMap<String, Any?>()
        properties["element_content"] = "切换标签"
        properties["element_type"] = type
        SensorsTracker.trackPageClick("搜索结果页", properties)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The label is taken as child 1 of the tab view; if that child is missing or not a
        // TextView, the style stays unchanged.
        tab?.view?.getChildAt(1)?.let {
            (
                it as? TextView
            )?.typeface = Typeface.DEFAULT_BOLD
        }
        // The click is tracked with the tab text even when the bold styling was skipped.
        trackTabClick(tab?.text?.toString())
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.view?.getChildAt(1)?.let {
            (
                it as? TextView
            )?.typeface = Typeface.DEFAULT
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) = Unit

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        lifecycle.addObserver(ListenRoomHelper("search_result"))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.addOnTabSelectedListener(this)
        pager = findViewById(R.id.pager)
        tabAdapter = SearchTabAdapter(childFragmentManager)
        // The adapter is set before setupWithViewPager, so the tab layout builds its tabs from the
        // adapter's pages.
        pager?.adapter = tabAdapter
        tabLayout.setupWithViewPager(pager)
    }

    companion object Factory {
        fun newInstance(): SearchTabsFragment = SearchTabsFragment()
    }
}
