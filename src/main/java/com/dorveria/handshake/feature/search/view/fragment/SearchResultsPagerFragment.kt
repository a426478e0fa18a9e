/*
 * Shows search results for one keyword as a ViewPager of result pages, one per search type, with a
 * TabLayout over them. initData reads the keyword and search way from the arguments, reads the
 * current geo from prefs, reports the page view and saves the keyword as the last search.
 * onViewCreated builds the adapter from the shared tabTypes and tabTitles lists, which must stay
 * index-aligned, and wires the tab listener. A SearchMoreEvent for this pageId switches tabs from
 * code through selectTab, which raises selectingTab so that onTabSelected posts its event but
 * skips click tracking.
 */
package com.dorveria.handshake.feature.search.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.util.rx.EventSubscriber
import com.dorveria.handshake.common.util.text.HtmlTextUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.domain.search.core.event.SearchMoreEvent
import com.dorveria.handshake.module.search.core.event.SearchTabReselectedEvent
import com.dorveria.handshake.module.search.data.event.SearchTabSelectedEvent
import com.dorveria.handshake.app.search.data.event.UpdateLastSearchKeyWordEvent
import com.dorveria.handshake.module.search.core.helper.SearchTypeHelper
import com.dorveria.handshake.module.search.view.adapter.SearchResultsPagerAdapter
import rx.functions.Func1

class SearchResultsPagerFragment : FDFragment() {

    private var keyWord: String? = null
    private var searchWay: String? = null
    private var currentGeo: String? = null
    private var tabLayout: TabLayout? = null

    // Set while a tab is selected from code, so that the selection is not reported as a click
    private var selectingTab: Boolean = false

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // The keys must match those written by newInstance; with no arguments both fields stay
        // null.
        arguments?.run {
            keyWord = getString("key-word")
            searchWay = getString("search-way")
        }

        // Read once here and handed to the adapter in onViewCreated, so later prefs changes do not
        // reach pages already built.
        currentGeo = SharedPrefs.getString("current_geo")

        screenViewHelper.apply {
            setPageName("搜索结果页")
            contentName = keyWord
        }.reportPageView()

        // Saved before the event is posted, so listeners handling UpdateLastSearchKeyWordEvent can
        // read the new value from prefs.
        SharedPrefs.putString("last_search_key_word", keyWord)
        EventBus.post(UpdateLastSearchKeyWordEvent())
    }

    // Layout resource
    override fun getLayoutId(): Int = R.layout.fragment_search_results_pager

    fun getContainerId(): Int = R.id.container_layout

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // Tapping the keyword behaves like the back button and leaves the page instead of editing
        // the query here.
        val keyWordView = findView(R.id.text_view_key_word) as TextView?
        keyWordView?.run {
            text = keyWord
            setOnClickListener(object : GKOnClickListener() {
                override fun onSingleClick(viewId: Int, view: View) {
                    goBack()
                }
            })
        }

        backButton?.run {
            // Click tracking for the back button is registered with the cancel label before its
            // click listener is set.
            AnalyticsTracker.trackViewClick(
                this, screenViewHelper, hashMapOf<String, Any>(
                    "element_content" to "取消"
                )
            )
            setOnClickListener(object : GKOnClickListener() {
                override fun onSingleClick(viewId: Int, view: View) {
                    goBack()
                }
            })
        }

        tabLayout = findView(R.id.tab_layout) as TabLayout?
        val viewPager = findView(R.id.view_pager) as ViewPager?
        viewPager?.run {
            // A limit of size minus one keeps every result page alive whichever tab is shown; with
            // three types the limit is 2, so all three pages stay built.
            offscreenPageLimit = tabTypes.size - 1
            adapter = SearchResultsPagerAdapter(childFragmentManager, keyWord, searchWay, currentGeo, tabTypes, tabTitles)
        }

        tabLayout?.run {
            setupWithViewPager(viewPager)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                override fun onTabReselected(tab: TabLayout.Tab) {
                    val index = tab.position
                    // Guards against a tab position outside tabTypes, so no event is posted for
                    // it.
                    if (index in 0 until tabTypes.size) {
                        EventBus.post(
                            SearchTabReselectedEvent(
                                pageId,
                                tabTypes[index]
                            )
                        )
                    }
                }

                @SensorsDataInstrumented
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val index = tab.position
                    if (index in 0 until tabTypes.size) {
                        EventBus.post(
                            SearchTabSelectedEvent(
                                pageId,
                                tabTypes[index]
                            )
                        )
                        // Only user selections are tracked, and only for the "mentor" and "topic"
                        // types; selecting any other type records no click.
                        if (!selectingTab) {
                            when (tabTypes[index]) {
                                "mentor" -> {
                                    AnalyticsTracker.trackClick(
                                        screenViewHelper, hashMapOf<String, Any>(
                                            "element_content" to tabTitles[index],
                                            "category_content" to "标签"
                                        )
                                    )
                                }
                                "topic" -> {
                                    AnalyticsTracker.trackClick(
                                        screenViewHelper, hashMapOf<String, Any>(
                                            "element_content" to tabTitles[index],
                                            "category_content" to "标签"
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // The bold markup is applied even when the position check above fails.
                    val newTab = tab.text
                    tab.text = HtmlTextUtils.fromHtml("<b>$newTab</b>")
                    // Cleared here because this callback is the only place that consumes the flag
                    // set by selectTab.
                    selectingTab = false
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // toString drops the bold span added on selection, leaving plain text.
                    tab.text = tab.text.toString()
                }
            })
            // The tab chosen by setupWithViewPager was selected before the listener existed, so it
            // is bolded here by hand.
            getTabAt(selectedTabPosition)?.run {
                text = HtmlTextUtils.fromHtml("<b>${text}</b>")
            }
        }
    }

    override fun getAnimationAttrs(): IntArray = THEME_ATTRS

    override fun releaseViews() {
        super.releaseViews()
        // After this, selectTab finds a null tabLayout and does nothing.
        tabLayout = null
    }

    override fun registerEventListeners() {
        super.registerEventListeners()
        // Bound to the lifecycle and filtered by pageId, so only events meant for this page
        // instance switch tabs.
        val subscription = bindToLifecycle(EventBus.toObservable(SearchMoreEvent::class.java))
            .filter(Func1<SearchMoreEvent, Boolean> { it.pageId == pageId })
            .subscribe(object : EventSubscriber<SearchMoreEvent>() {
                override fun onEvent(selectSearchTypeTabEvent: SearchMoreEvent) {
                    selectTab(selectSearchTypeTabEvent.searchType)
                }
            }, ErrorAction())
        addSubscription(subscription)
    }

    private fun selectTab(tabType: String) {
        // TabLayout.getTabAt returns null for an index outside the tab range, so an index from
        // indexOf that matches no tab is ignored.
        tabLayout?.getTabAt(SearchTypeHelper.indexOf(tabType))?.let {
            // The flag is set only when select will actually fire onTabSelected; otherwise it
            // would stay set and hide the next user click from tracking.
            if (!it.isSelected()) {
                selectingTab = true
                it.select()
            }
        }
    }

    companion object {

        /**
         * The argument keys must stay in step with the ones read in initData.
         */
        fun newInstance(keyWord: String?, searchWay: String): SearchResultsPagerFragment {
            val args = Bundle()
            args.putString("key-word", keyWord)
            args.putString("search-way", searchWay)
            val fragment = SearchResultsPagerFragment()
            fragment.arguments = args
            return fragment
        }

        // Resource ids returned by getThemeAttrs()
        private val THEME_ATTRS = intArrayOf(
            2130772002,
            2130772003,
            2130772002,
            2130772003
        )

        /**
         * Held in the companion, so every instance shares the same lists; position i in tabTypes
         * pairs with position i in tabTitles for tracking and the adapter.
         */
        private val tabTypes = SearchTypeHelper.getTypes()
        private val tabTitles = SearchTypeHelper.getTitles()

    }

}
