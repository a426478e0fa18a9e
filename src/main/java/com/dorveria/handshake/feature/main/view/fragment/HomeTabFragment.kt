/*
 * A host fragment that pairs a ViewPager of tab pages with a TabLayout of custom tab views and
 * keeps the two in step: selecting a tab moves the pager, and paging selects the tab.
 * onReadArguments must run before onInitViews, because it fills tabIds and creates the lateinit
 * red-dot helpers that onInitViews uses. Tab style config is fetched from the server after a delay
 * while the fragment is resumed and visible, stored in dataHelper, and bound onto each tab's
 * BottomTabHolder. RxBus events toggle the moment red dot, open the gift page or trigger a reload.
 */
package com.dorveria.handshake.feature.main.view.fragment

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.TabConfig
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FragmentPosition2
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.image.view.customview.HackProblematicViewPager
import com.dorveria.handshake.feature.main.controller.SecondDayGuideManager
import com.dorveria.handshake.feature.main.controller.SquareRedDotHelper
import com.dorveria.handshake.feature.main.model.helper.HomepageTabRedDotHelper
import com.dorveria.handshake.feature.main.model.helper.NoticeTabRedDotHelper
import com.dorveria.handshake.feature.main.view.viewholder.BottomTabHolder
import com.dorveria.handshake.feature.maskedball.model.event.BooleanStateEvent
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.NewbiePrivilegeGiftDialogFragment
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.navigation.args.NavArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.module.home.model.data.TabStyleData
import com.dorveria.handshake.resource.holder.TabIndexValue
import com.dorveria.handshake.resource.holder.TabPairValue
import com.dorveria.handshake.resource.holder.TabPositionValue
import com.dorveria.handshake.resource.holder.TabRangeValue
import com.dorveria.handshake.resource.holder.TabSizeValue
import com.dorveria.handshake.module.home.view.adapter.TabPagerAdapter
import com.dorveria.handshake.analytics.SensorsTracker
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class HomeTabFragment : FDFragment() {
    /**
     * Changed only by selectTab, and only when a tab with that id exists, then written into saved
     * state.
     */
    private var selectedTabId = TAB_ID_HOMEPAGE
    /**
     * This order fixes both the page order in the adapter and the tab order; its size also sets
     * the offscreen page limit.
     */
    private val defaultTabIds = intArrayOf(TAB_ID_HOMEPAGE, TAB_ID_MINE, TAB_ID_NOTICE, TAB_ID_MOMENT)
    /**
     * Stays empty until resetTabIds runs in onReadArguments, so the index range checks in the
     * listeners also cover an empty array.
     */
    private var tabIds = IntArray(0)
    /** 当前是否正在流程请求中 */
    private var loading = false
    /** 上次拉取数据成功的标记 */
    private var refreshed = false

    /** 作为参数传入TabPagerAdapter */
    private var viewedMaskedBallGuide = false

    private var viewPager: HackProblematicViewPager? = null
    private var tabLayout: TabLayout? = null
    private lateinit var homepageTabRedDotHelper: HomepageTabRedDotHelper
    private lateinit var noticeTabRedDotHelper: NoticeTabRedDotHelper
    /**
     * Serialized into saved state, so fetched styles survive recreation without a new request.
     */
    private var dataHelper: TabStyleData? = null

    override fun getLayoutId(): Int {
        return R.layout.view_pager_tab_layout
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        viewPager = findView<HackProblematicViewPager>(R.id.view_pager)
        tabLayout = findView<TabLayout>(R.id.tab_layout)
        // Listeners are attached before the tabs are built, so the initial selectTab in setupTabs
        // already drives the pager through onTabSelected.
        addPageChangeListener()
        addTabSelectedListener()
        homepageTabRedDotHelper.initTabLayout()
        noticeTabRedDotHelper.initTabLayout()
        initTabsAndPager()
        // Runs after initTabsAndPager because findTabView returns null until the tabs exist.
        if (PrefsStore.CityPrefs.getBoolean("has_new_good_moment_show_red_idot")) {
            findTabView(TAB_ID_MOMENT)?.visibility = View.VISIBLE
        }
    }

    override fun clearViews() {
        super.clearViews()
        // Every later use of these views goes through ?. or an early return, so nulling them after
        // the views are cleared only turns those calls into no-ops.
        viewPager = null
        tabLayout = null
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // The hashId filter limits reloads to events aimed at this fragment; the loading guard in
        // loadMentors drops overlapping triggers.
        addSubscription(bindToLifecycle(RxBus.observe(FragmentPosition2::class.java)
            .filter { it.parentFragmentId == hashId })
            .subscribe({
                loadMentors()
            }, IgnoreThrowableAction()))
        // Unfiltered, so every BooleanStateEvent on the bus shows or hides the moment tab's red
        // dot.
        addSubscription(bindToLifecycle(RxBus.observe(BooleanStateEvent::class.java))
            .subscribe({
                if (it.isEnabled) {
                    findTabView(TAB_ID_MOMENT)?.visibility = View.VISIBLE
                } else {
                    findTabView(TAB_ID_MOMENT)?.visibility = View.GONE
                }
            }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
            .filter(NewbiePrivilegeFilter)
            .subscribe(NewbiePrivilegeOpener, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(NavArgs::class.java))
            .subscribe({
                updateMomentBadge()
            }, IgnoreThrowableAction()))
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // A null Bundle or a missing key falls back to the homepage tab.
        selectedTabId = args?.getInt("defaultSelectedTabId", TAB_ID_HOMEPAGE) ?: TAB_ID_HOMEPAGE
        refreshed = args?.getBoolean("refresh-data-successfully-for-last-time") ?: false
        viewedMaskedBallGuide = args?.getBoolean("viewedMaskedBallGuideOutOfApp") ?: false
        // as? yields null for a missing or differently typed value, so a fresh TabStyleData is
        // used in that case.
        dataHelper = args?.getSerializable("dataHelper") as? TabStyleData ?: TabStyleData()
        resetTabIds()
        homepageTabRedDotHelper = HomepageTabRedDotHelper()
        // Registered as lifecycle observers so they follow this fragment's lifecycle;
        // SquareRedDotHelper is kept by no field.
        lifecycle.addObserver(homepageTabRedDotHelper)
        noticeTabRedDotHelper = NoticeTabRedDotHelper()
        lifecycle.addObserver(noticeTabRedDotHelper)
        lifecycle.addObserver(SquareRedDotHelper())
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Uses the same keys that onReadArguments reads.
        outState.putInt("defaultSelectedTabId", selectedTabId)
        outState.putBoolean("refresh-data-successfully-for-last-time", refreshed)
        outState.putBoolean("viewedMaskedBallGuideOutOfApp", viewedMaskedBallGuide)
        outState.putSerializable("dataHelper", dataHelper)
    }

    fun setupCloseButton(): Boolean {
        // True only while the homepage tab is selected.
        return selectedTabId == TAB_ID_HOMEPAGE
    }

    fun setupBackButton(): Boolean {
        return selectedTabId == TAB_ID_NOTICE
    }

    override fun onShow() {
        super.onShow()
        updateOnVisible()
        // Posts on every show, tagged with this fragment's hashId so listeners can filter.
        RxBus.post(TabSizeValue(hashId))
    }

    override fun onHide() {
        super.onHide()
        RxBus.post(TabIndexValue(hashId))
    }

    override fun onResume() {
        super.onResume()
        updateOnVisible()
    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        // Also tried on attach, because the resumed-and-visible check in scheduleRefresh may first
        // pass at this point.
        scheduleRefresh()
    }

    private fun updateOnVisible() {
        // Only the position event needs both conditions here; scheduleRefresh makes its own check.
        if (isResumed && isVisible) {
            RxBus.post(TabPositionValue(hashId))
        }
        scheduleRefresh()
        updateMomentBadge()
    }

    private fun addPageChangeListener() {
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Do nothing for now.
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Do nothing for now.
            }

            override fun onPageSelected(position: Int) {
                val size = tabIds.size
                // Guards against empty or shorter tabIds; for example, position 2 maps to
                // tabIds[2], the notice tab.
                if (position in 0 until size) {
                    selectTab(tabIds[position])
                    RxBus.post(TabRangeValue(hashId, tabIds[position]))
                    // 首次进入该Tab且满足条件时弹出新手特权礼包引导
                    if (tabIds[position] == TAB_ID_NOTICE &&
                        !SecondDayGuideManager.showGuideDialog() &&
                        !PrefsStore.CityPrefs.getBoolean("has_shown_newbie_privilege_gift_guide", false) &&
                        UserSession.isLoggedIn() &&
                        UserSession.isAccountFlagTwo()) {
                        // The flag is written before the dialog is shown, so the guide appears at
                        // most once per stored preference, even when the notice tab is reselected
                        // later.
                        PrefsStore.CityPrefs.putBoolean("has_shown_newbie_privilege_gift_guide", true)
                        NewbiePrivilegeGiftDialogFragment.newInstance().show()
                    }
                }
            }
        })
        // 4 - 1 = 3, so all four pages stay alive when the user swipes.
        viewPager?.offscreenPageLimit = defaultTabIds.size - 1
    }

    private fun addTabSelectedListener() {
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Do nothing here.
            }

            // Reselecting posts the tab's id and clears the homepage red dot when that tab is the
            // homepage.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    if (tab.position in 0 until tabIds.size) {
                        RxBus.post(TabPairValue(hashId, tabIds[tab.position]))
                    }
                    if (tab.tag is BottomTabHolder) {
                        applyHomepageBadge((tab.tag as BottomTabHolder).tabIndex)
                    }
                }
            }

            @SensorsDataInstrumented
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    if (tab.tag is BottomTabHolder) {
                        val holder = tab.tag as BottomTabHolder
                        val map = HashMap<String, Any?>()
                        map["element_content"] = holder.label
                        SensorsTracker.trackPageClick("首页", map)
                        // The smooth scroll fires onPageSelected, which calls selectTab again; the
                        // isSelected check there ends the loop.
                        viewPager?.setCurrentItem(holder.position, true)
                        applyBadgeForTab(holder.tabIndex)
                    }
                }
                // Called for every selection, including a null tab.
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }
        })
    }

    /**
     * 数据刷新
     */
    private fun loadMentors() {
        // Drops calls while a request is running; loading is cleared again in doOnTerminate.
        if (loading) return
        loading = true
        addSubscription(bindToLifecycle(buildMentorRequest())
            .doOnSubscribe { refreshed = true }
            .doOnError { refreshed = false }
            .doOnTerminate { loading = false }
            .subscribe({ tabStyleList ->
                dataHelper?.tabStyleList = tabStyleList
                bindTabBadges()
            }, IgnoreThrowableAction()))
    }

    private fun scheduleRefresh() {
        if (isResumed && isVisible && !refreshed) {
            // Each qualifying call queues its own timer; the loading guard keeps at most one
            // request in flight.
            addSubscription(bindToLifecycle(Observable.timer(getRefreshDelay(), TimeUnit.MILLISECONDS))
                .subscribe({ loadMentors() }, IgnoreThrowableAction()))
        }
    }

    /**
     * 构建请求对象
     */
    private fun buildMentorRequest(): Observable<List<TabConfig>?> {
        // The request runs on the io scheduler, and ResponseListExtractor turns the response into
        // a list or null.
        return BoardsClient.getInstance().createService(BoardApi::class.java)
            .getMainTabStyle()
            .subscribeOn(Schedulers.io())
            .map(ResponseListExtractor)
    }

    private fun updateMomentBadge() {
        // Dismisses the second-day guide unless the notice tab is selected.
        if (selectedTabId != TAB_ID_NOTICE) {
            SecondDayGuideManager.dismissGuideEvent()
        }
    }

    private fun applyHomepageBadge(tabIndex: Int) {
        when (tabIndex) {
            TAB_ID_HOMEPAGE -> homepageTabRedDotHelper.onRedDotClicked()
            else -> {
                // Do nothing for now.
            }
        }
    }

    private fun bindTabBadges() {
        val tabLayout = tabLayout ?: return
        val tabCount = tabLayout.tabCount
        val styleList = dataHelper?.tabStyleList
        // The first entry's enable acts as a master switch; a null list, an empty list or a
        // disabled first entry gives every holder null.
        val tabStyleStatus = styleList?.firstOrNull()?.enable == true
        for (i in 0 until tabCount) {
            val tab = tabLayout.getTabAt(i)
            val holder = tab?.tag as? BottomTabHolder
            if (tabStyleStatus) {
                // Example: with enable true and an entry whose tabName equals a holder's key, that
                // holder gets the entry; holders with no match get null, and entries with a null
                // or empty tabName match none.
                val tabStyle = styleList?.firstOrNull { !it?.tabName.isNullOrEmpty() && it?.tabName == holder?.key }
                holder?.bind(tabStyle)
            } else {
                holder?.bind(null)
            }
        }
    }

    private fun applyBadgeForTab(tabIndex: Int) {
        when (tabIndex) {
            TAB_ID_HOMEPAGE -> homepageTabRedDotHelper.onRedDotClicked()
            // Selecting the notice tab clears its unread badge, while the homepage tab clears its
            // red dot.
            TAB_ID_NOTICE -> noticeTabRedDotHelper.clearUnread()
            else -> {
                // Do nothing.
            }
        }
    }

    private fun resetTabIds() {
        // Assigns the same array instance rather than a copy.
        tabIds = defaultTabIds
    }

    private fun initTabsAndPager() {
        setupPagerAdapter()
        setupTabs()
    }

    private fun setupPagerAdapter() {
        // The adapter receives the current tabIds, so resetTabIds must run first.
        viewPager?.adapter = TabPagerAdapter(
            childFragmentManager,
            tabIds,
            viewedMaskedBallGuide,
            trackFrom)
    }

    private fun setupTabs() {
        tabLayout?.apply {
            // Clearing first keeps repeated calls from piling up duplicate tabs.
            removeAllTabs()
            for (i in tabIds.indices) {
                var tab = newTab()
                tab.setCustomView(R.layout.home_tab_item_list_item)
                // The holder stored in tab.tag carries the tab id and index that every listener
                // and lookup reads back.
                tab.tag = BottomTabHolder(tab.customView, tabIds[i], i)
                addTab(tab)
            }
        }
        // Styles and selection are applied only after all tabs exist.
        bindTabBadges()
        selectTab(selectedTabId)
    }

    fun findTabView(tabIndex: Int): View? {
        val tabLayout = tabLayout ?: return null
        val tabCount = tabLayout.tabCount
        for (i in 0 until tabCount) {
            val tab = tabLayout.getTabAt(i)
            val holder = tab?.tag as? BottomTabHolder
            if (holder != null && holder.tabIndex == tabIndex) {
                // Returns the red_dot_v view of the first tab whose holder id matches, or null
                // when no tab matches.
                return tab?.customView?.findViewById<View>(R.id.red_dot_v)
            }
        }
        return null
    }

    fun selectTab(tabIndex: Int) {
        tabLayout?.also {
            val tabCount = it.tabCount
            for (i in 0 until tabCount) {
                val tab = it.getTabAt(i)
                val holder = tab?.tag as? BottomTabHolder
                if (holder != null && holder.tabIndex == tabIndex) {
                    // An id with no matching tab leaves selectedTabId unchanged.
                    selectedTabId = tabIndex
                    // The isSelected check stops the cycle of selectTab, onTabSelected and
                    // onPageSelected.
                    if (tab != null && !tab.isSelected) {
                        tab.select()
                    }
                }
                // Every holder gets the requested id, matched or not.
                holder?.updateVisibility(tabIndex)
            }
        }
    }

    /**
     * 用于实例化对象
     */
    /**
     * True while the messages tab is the selected tab.
     */
    fun isChatPageShowing(): Boolean {
        return selectedTabId == TAB_ID_NOTICE
    }

    companion object VALUE {
        /**
         * Returns the companion object itself.
         */
        val factory: VALUE get() = this

        /**
         * These resource ids serve as tab ids in tabIds, in when branches and in holder matching.
         */
        private const val TAB_ID_HOMEPAGE = R.id.tab_homepage
        private const val TAB_ID_MINE = R.id.tab_square
        private const val TAB_ID_NOTICE = R.id.tab_notice
        private const val TAB_ID_MOMENT = R.id.tab_mine

        fun create(selectedTabId: String?): HomeTabFragment {
            return HomeTabFragment().apply {
                // The built Bundle becomes the arguments that onReadArguments reads.
                val args = SensorsBundles.buildFrom(selectedTabId, null, null, null, null, null)
                arguments = args
            }
        }
    }
}
