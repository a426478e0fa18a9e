/*
 * Shows three friend-list tabs over a ViewPager, with a TabLayout whose custom tab views hold a
 * title, a count badge and a bottom cursor. The pager and tabs keep each other in step. A page
 * change selects the tab and posts TabRangeValue on RxBus. A tab selection moves the pager.
 * Per-tab counts live in a FriendCount, are updated from PageRequest events, and are saved to the
 * state bundle as JSON with the selected index. The pager adapter is attached 300 ms after the
 * views are built, through a posted Runnable that clearViews cancels.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.friend.model.response.FriendCount
import com.dorveria.handshake.resource.holder.TabRangeValue
import com.dorveria.handshake.friend.ui.mapping.MyFriendPagerAdapter
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.friend.model.request.PageRequest
import rx.functions.Action1

class MyFriendTabsFragment : FDFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Tab index from 0 to 2. It is first read from arguments, overridden by saved state, and then
     * updated on each page change.
     */
    private var selectedTabId: Int = 0
    /**
     * Kept so clearViews can cancel the delayed adapter setup if the views go away within 300 ms.
     */
    private var pagerSetupTask: Runnable? = null

    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    /**
     * Holds the three badge counts; onReadArguments always leaves it non-null.
     */
    private var dataHelper: FriendCount? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_tabs_my_friend
    }

    /**
     * Registers the page listener and sets the offscreen page limit.
     */
    private fun setupBackButton() {
        viewPager?.let {
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int,
                                            positionOffset: Float,
                                            positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Ignores positions beyond the three titles.
                    if (position >= 0 && tabTitles.size > position) {
                        selectedTabId = position
                        selectTab(position)
                        // RxBus listeners get this fragment's hashId together with the new index.
                        RxBus.post(TabRangeValue(hashId(), position))
                    }
                }


            })
            // With three titles the limit is 2, so every page stays alive.
            it.offscreenPageLimit = tabTitles.size - 1
        }
    }

    private fun setupTabs() {
        //setup tabs
        tabLayout?.let {
            // Clearing first keeps tabs from being duplicated if this runs again.
            it.removeAllTabs()

            for (i in tabTitles.indices) {
                val tab = it.newTab()
                tab.setCustomView(R.layout.tab_item_my_friend)
                val layout = tab.customView
                layout?.let { view ->

                    val badge = view.findViewById<TextView>(R.id.tv_badge)
                    badge?.text = ""

                    val titleText = view.findViewById<TextView>(R.id.tv_title)
                    titleText?.text = tabTitles[i]
                }
                it.addTab(tab)
            }
        }

        // The tab listener is added before this call, so the selection runs onTabSelected and
        // applies the selected style.
        selectTab(selectedTabId)
    }

    private fun updateTabBadges() {
        // True only when all three counts equal 0; with a null dataHelper each comparison is
        // false, so the badges stay visible.
        val rdzero =
                (dataHelper?.myFriendTotalCount == 0
                        && dataHelper?.myFriendApplicationTotalCount == 0
                        && dataHelper?.othersFriendApplicationTotalCount == 0)
        // Indices 0 to 2 match the three titles; getTabAt gives null for a missing tab, and that
        // tab is skipped.
        for (i in 0..2) {
            if (rdzero) {
                tabLayout?.getTabAt(i)?.customView?.let {
                    val badge = it.findViewById<TextView>(R.id.tv_badge)
                    if (badge != null) {
                        badge.visibility = View.GONE
                    }
                }
            } else {
                tabLayout?.getTabAt(i)?.customView?.let {
                    val badge = it.findViewById<TextView>(R.id.tv_badge)
                    if (badge != null) {
                        badge.visibility = View.VISIBLE
                        badge.text = getBadgeText(i)
                    }
                }
            }
        }
    }

    /**
     * A zero count gives a single space, so the badge stays visible but blank. For example, counts
     * 5, 0 and 2 give "5", " " and "2".
     */
    private fun getBadgeText(badge: Int): String {
        return when (badge) {
            0 -> if (dataHelper == null || dataHelper?.myFriendTotalCount != 0)
                "${dataHelper?.myFriendTotalCount}"
            else
                " "
            1 -> if (dataHelper == null || dataHelper?.myFriendApplicationTotalCount != 0)
                "${dataHelper?.myFriendApplicationTotalCount}"
            else
                " "
            2 -> if (dataHelper == null || dataHelper?.othersFriendApplicationTotalCount != 0)
                "${dataHelper?.othersFriendApplicationTotalCount}"
            else
                " "
            else -> " "
        }
    }

    override fun clearViews() {
        super.clearViews()

        // Stops the pending adapter setup from running against cleared views.
        viewPager?.removeCallbacks(pagerSetupTask)
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        addSubscription(bindToLifecycle(RxBus.toObservable(PageRequest::class.java))
                .subscribe(
                        Action1 {
                            // page picks which count to set, and pageSize carries the value; any
                            // other page changes no count but still refreshes the badges.
                            when (it.page) {
                                0 -> dataHelper?.myFriendTotalCount = it.pageSize
                                1 -> dataHelper?.myFriendApplicationTotalCount = it.pageSize
                                2 -> dataHelper?.othersFriendApplicationTotalCount = it.pageSize
                            }

                            updateTabBadges()
                        },
                        IgnoreThrowableAction()
                ))
    }

    companion object {

        /**
         * referer goes into the analytics bundle; the result is never null despite the nullable
         * type.
         */
        fun newInstance(selectedTabId: Int = 0, referer: String? = null): MyFriendTabsFragment? {
            val fragment = MyFriendTabsFragment()
            val args = SensorsBundles.buildFrom(referer, null, null, null, null, null)
            args.putInt("select-tab-id", selectedTabId)
            fragment.arguments = args
            return fragment
        }

        /**
         * The order fixes both the tab index and the badge index used by getBadgeText.
         */
        private val tabTitles = arrayOf(
                "我的爪友",
                "我关注的",
                "关注我的"
        )
    }

    /**
     * Selects only when the tab is not already selected, which stops the pager→tab→pager loop; an
     * index out of range does nothing.
     */
    fun selectTab(index: Int) {
        tabLayout?.let {
            val tabCount = it.tabCount
            for (i in 0 until tabCount) {
                val tab = it.getTabAt(i)
                if (tab != null && i == index) {
                    if (!tab.isSelected) {
                        tab.select()
                    }
                    return
                }
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        updateTabStyle(tab, false)
    }

    @SensorsDataInstrumented
    override fun onTabSelected(tab: TabLayout.Tab?) {

        tab?.let {
            // This fires onPageSelected, which calls selectTab, which returns without reselecting
            // because the tab is already selected.
            viewPager?.setCurrentItem(it.position, true)
        }
        updateTabStyle(tab, true)
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        // ?: 0 covers null arguments, and getInt returns 0 when the key is absent.
        selectedTabId = arguments?.getInt("select-tab-id") ?: 0

        if (savedInstanceState == null) {
            dataHelper = FriendCount()
        } else {
            // A saved index overrides the one from arguments.
            selectedTabId = savedInstanceState.getInt("select-tab-id", selectedTabId)
            val dateHelperJson = savedInstanceState.getString("data-helper")
            try {
                // A null or malformed string gives null or throws; finally then creates a fresh
                // FriendCount.
                dataHelper = Gson().fromJson(dateHelperJson, DataHelperTypeToken().type)
            } catch (e: Exception) {
                // 解析失败时由 finally 兜底创建
            } finally {
                if (dataHelper == null) {
                    dataHelper = FriendCount()
                }
            }
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        viewPager = findViewById(R.id.tabs_viewPager) as ViewPager?
        tabLayout = findViewById(R.id.tabs_tabLayout) as TabLayout?

        setupBackButton()
        // Must come before setupTabs so the initial selection is styled.
        tabLayout?.addOnTabSelectedListener(this)
        setupTabs()
        updateTabBadges()

        // selectedTabId is read when the task runs, so a page change during the delay is honoured.
        pagerSetupTask = Runnable {

            viewPager?.adapter = MyFriendPagerAdapter(childFragmentManager, trackFrom)
            viewPager?.currentItem = selectedTabId
        }
        viewPager?.postDelayed(pagerSetupTask, 300)

    }

    override fun onSaveState(savedInstanceState: Bundle?) {
        super.onSaveState(savedInstanceState)
        val gson = Gson()
        savedInstanceState?.putInt("select-tab-id", selectedTabId)
        // Read back in onReadArguments under the same key.
        savedInstanceState?.putString("data-helper", gson.toJson(dataHelper))
    }


    /**
     * true gives bold text, the standard color and a visible cursor; false gives normal text, the
     * tertiary color and a hidden cursor.
     */
    private fun updateTabStyle(tab: TabLayout.Tab?, value: Boolean) {
        val style = if (value) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        val color = if (value) R.color.colorFontStandard else R.color.colorFontTertiary
        tab?.customView?.let {
            val titleText = it.findViewById<TextView>(R.id.tv_title)
            if (titleText != null) {
                titleText.typeface = style
                titleText.setTextColor(ContextCompat.getColor(titleText.context, color))
            }
        }
        tab?.customView?.let {
            val badge = it.findViewById<TextView>(R.id.tv_badge)
            if (badge != null) {
                badge.typeface = style
                badge.setTextColor(ContextCompat.getColor(badge.context, color))
            }
        }

        tab?.customView?.let {
            val cursor = it.findViewById<ImageView>(R.id.view_bottom_cursor)
            if (cursor != null) {
                cursor.visibility = if (value) View.VISIBLE else View.GONE
            }
        }
    }
}
