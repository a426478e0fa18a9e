/*
 * Hosts a tab bar and a view pager built from four fixed tab ids, keeping the selected tab, the
 * current page and MainPagerManager in step. Tapping a tab moves the pager, swiping selects the
 * tab and posts a ModuleSwitchEvent, and reselecting posts a TabSelectedEvent. While resumed and
 * visible, and until a board request has started without error, it loads boards after refreshDelay
 * into dataHelper and redraws per-tab red dots. The selected tab, refresh flag, guide flag and
 * dataHelper are kept in the saved-state bundle.
 */
package com.dorveria.handshake.feature.main.view.fragment

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.holder.FragmentPosition2 as TabSwitchEvent
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.image.view.customview.HackProblematicViewPager
import com.dorveria.handshake.feature.main.controller.SquareRedDotHelper
import com.dorveria.handshake.feature.maskedball.model.event.BooleanStateEvent as MaskedBallState
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.module.home.model.data.TabStyleData as MainPagerDataHelper
import com.dorveria.handshake.module.switcher.model.event.ModuleSwitchEvent
import com.dorveria.handshake.resource.holder.TabPairValue as TabSelectedEvent
import com.dorveria.handshake.resource.holder.TabPositionValue as VisibilityEvent
import com.dorveria.handshake.module.mainpager.logic.manager.impl.MainPagerManager
import com.dorveria.handshake.module.home.view.adapter.TabPagerAdapter as MainPagerAdapter
import com.dorveria.handshake.feature.main.view.viewholder.BottomTabHolder as TabTag
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.OPENBOARDApi
import com.dorveria.handshake.network.model.BoardModel
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MainPagerFragment : FDFragment() {

    /**
     * Restored from saved state or created fresh in onFragmentCreate; loadData writes the boards
     * into it and updateRedDots reads them back.
     */
    private var dataHelper: MainPagerDataHelper? = null
    private var viewPager: HackProblematicViewPager? = null
    private var tabLayout: TabLayout? = null
    /**
     * Changed only when selectTab finds a matching tab, and saved across recreation.
     */
    private var selectedTabId: Int = R.id.btn_main_pager_tab_colleges
    /**
     * Empty until resetTabIds runs in onFragmentCreate; index i is both pager page i and tab i.
     */
    private var tabIds = IntArray(0)

    override fun getLayoutRes() = R.layout.fragment_main_pager

    companion object {

        private val DEFAULT_TAB_IDS = intArrayOf(
            R.id.btn_main_pager_tab_colleges, R.id.btn_main_pager_tab_group,
            R.id.btn_main_pager_tab_free, R.id.btn_main_pager_tab_square
        )

        /**
         * Only moduleId goes into the arguments; the builder's other five slots get null.
         */
        fun newInstance(moduleId: String?) = MainPagerFragment().apply {
            this.arguments = ArgumentsUtils.build(moduleId, null, null, null, null, null)
        }

    }

    // MARK: - Data

    private var loading: Boolean = false
    /**
     * Set as soon as a board request is subscribed and cleared only if it errors, so
     * scheduleLoadData stops arming timers once a request has started.
     */
    private var refreshedSuccessfully: Boolean = false

    /**
     * Restored from saved state and passed to the adapter when it is built.
     */
    private var viewedMaskedBallGuide: Boolean = false

    fun isDefaultTabSelected() = selectedTabId == R.id.btn_main_pager_tab_colleges

    /**
     * Tab ids always come from the defaults and are not restored, so only selectedTabId carries
     * the choice across recreation.
     */
    private fun resetTabIds() {
        tabIds = DEFAULT_TAB_IDS
    }

    /**
     * Returns the icon view of the tab whose tag carries tabId; null when the tab layout is gone
     * or no tag matches.
     */
    fun findTabIconView(tabId: Int): View? {
        var result: View? = null
        tabLayout?.let {
            for (i in 0 until it.tabCount) {
                val tab = it.getTabAt(i)
                val tabTag = tab?.tag as? TabTag
                if (tabTag != null && tabTag.getTabId() == tabId) {
                    result = tab?.customView?.findViewById<View>(R.id.iv_main_pager_bottom_bar_tab_icon)
                    break
                }
            }
        }
        return result
    }

    // MARK: - Internal

    private fun setupPageListener() {
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                val size: Int = tabIds.size
                // Positions outside tabIds are ignored; otherwise the tab bar follows the pager
                // and the switch is announced.
                if (position in 0 until size) {
                    selectTab(tabIds[position])
                    EventBus.post(ModuleSwitchEvent(moduleId, tabIds[position]))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        viewPager?.let {
            // With four default ids the limit is 4 - 1 = 3, so every page stays alive while
            // switching.
            it.offscreenPageLimit = DEFAULT_TAB_IDS.size - 1
        }
    }

    private fun setupTabListener() {
        tabLayout?.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab?>{
            @SensorsDataInstrumented
            public override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.tag?.let {
                    if (it is TabTag) {
                        AnalyticsTracker.track("首页", hashMapOf<String, Any?>("element_content" to it.getContent()))
                        viewPager?.setCurrentItem(it.getIndex(), true)
                        // Only the tab at index 2 resets MainPagerManager when selected.
                        if (it.getIndex() == 2) {
                            MainPagerManager.getInstance().reset()
                        }
                    }
                }

                // Runs outside the tag check, so it also fires for tabs without a TabTag.
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab.takeIf {
                    // A null tab or a position beyond tabIds posts nothing.
                    it != null && it.position >= 0 && it.position < tabIds.size
                }?.let {
                    EventBus.post(TabSelectedEvent(moduleId, tabIds[it.position]))
                }
            }
        })
    }

    private fun setupTabs() {
        tabLayout?.let {
            it.removeAllTabs()
            for (i in tabIds.indices) {
                val tab = it.newTab()
                tab.setCustomView(R.layout.item_main_pager_bottom_bar_tab)
                // Each tag keeps its custom view, tab id and index, the index being the page it
                // opens.
                tab.tag = TabTag(tab.customView, tabIds[i], i)
                it.addTab(tab)
            }
        }
        // Red dots and selection run after every tab exists, since both walk the tab list.
        updateRedDots()
        selectTab(selectedTabId)
    }

    private fun setupAdapter() {
        viewPager?.let {
            // The adapter gets the same tabIds array as the tabs, keeping page i aligned with tab
            // i.
            it.adapter = MainPagerAdapter(childFragmentManager, tabIds, viewedMaskedBallGuide, screenName)
        }
    }

    private fun initTabsAndPager() {
        // The adapter is set before the tabs, so the selection at the end of setupTabs can move
        // the pager through the tab listener.
        setupAdapter()
        setupTabs()
    }

    private fun reportVisibility() {
        // The event needs resumed and visible, while scheduleLoadData is called every time and
        // makes its own check.
        if (isResumed && isVisible) {
            EventBus.post(VisibilityEvent(moduleId))
        }
        scheduleLoadData()
    }

    private fun scheduleLoadData() {
        if (isResumed && isVisible && !refreshedSuccessfully) {
            // Loads after refreshDelay ms; the timer is bound to the lifecycle. Two calls close
            // together can arm two timers, but the loading flag lets only one request run at a
            // time.
            addSubscription(bindToLifecycle<Long>(Observable.timer(refreshDelay, TimeUnit.MILLISECONDS))
                    .subscribe({ loadData() }, ErrorAction()))
        }
    }

    private fun loadData() {
        // Drops calls while a request is in flight; doOnTerminate clears the flag on completion
        // and on error.
        if (loading) return
        loading = true
        addSubscription(bindToLifecycle(createBoardObservable())
                .doOnSubscribe { refreshedSuccessfully = true }
                .doOnError { refreshedSuccessfully = false }
                .doOnTerminate { loading = false }
                .subscribe({ boards ->
                    dataHelper?.setBoards(boards)
                    // Boards are stored before redrawing because updateRedDots reads them from
                    // dataHelper.
                    updateRedDots()
                }, ErrorAction()))
    }

    private fun createBoardObservable(): Observable<MutableList<BoardModel>?> {
        val api: OPENBOARDApi? = Mentorboardv1NetManager.getInstance().getService(OPENBOARDApi::class.java)
        // The request is subscribed on the IO scheduler and its response mapped to a mutable board
        // list, or null.
        return api!!.boards.subscribeOn(Schedulers.io()).map(BoardListExtractor)
    }

    private fun updateRedDots() {
        tabLayout?.let {
            val tabCount: Int = it.tabCount
            val boards: List<BoardModel?>? = dataHelper?.boards
            // Dots appear only if the first board has redDotVisible true; otherwise every tab tag
            // gets a null board.
            val needRedDot: Boolean = boards?.firstOrNull()?.redDotVisible == true
            for (i in 0 until tabCount) {
                val tab: TabLayout.Tab? = it.getTabAt(i)
                val tabTag: TabTag? = tab?.tag as? TabTag
                if (needRedDot) {
                    tabTag?.setBoard(boards?.firstOrNull({
                        // A tab gets the first board whose non-empty name equals its tag's board
                        // name, e.g. boards "A","B" and a tab named "B" gets board B; a tab with
                        // no match gets null.
                        !it?.boardName.isNullOrEmpty() && it?.boardName == tabTag.getBoardName()
                    }))
                } else {
                    tabTag?.setBoard(null)
                }

            }
        }
    }

    fun selectTab(tabId: Int) {
        tabLayout?.let {
            val tabCount = it.tabCount
            for (i in 0 until tabCount) {
                val tab: TabLayout.Tab? = it.getTabAt(i)
                val tabTag = tab?.tag as? TabTag
                // selectedTabId changes only on a match, but every tag below is told the requested
                // id.
                if (tabTag != null && tab != null && tabTag.getTabId() == tabId) {
                    selectedTabId = tabId
                    // Selecting only an unselected tab avoids a reselect event and ends the loop
                    // where a tab moves the pager and onPageSelected calls selectTab again.
                    if (!tab.isSelected) {
                        tab.select()
                    }
                }
                tabTag?.setSelectedTabId(tabId)
            }
        }
    }

    override fun onFragmentCreate(savedInstanceState: Bundle?) {
        super.onFragmentCreate(savedInstanceState)
        // Keys must match those written in onFragmentSaveInstanceState; with no bundle the
        // colleges tab, false flags and a new data helper are used.
        selectedTabId = savedInstanceState?.getInt("defaultSelectedTabId", R.id.btn_main_pager_tab_colleges)
            ?: R.id.btn_main_pager_tab_colleges
        refreshedSuccessfully =
            savedInstanceState?.getBoolean("refresh-data-successfully-for-last-time") ?: false
        viewedMaskedBallGuide =
            savedInstanceState?.getBoolean("viewedMaskedBallGuideOutOfApp") ?: false

        dataHelper =
            (savedInstanceState?.getSerializable("dataHelper") as? MainPagerDataHelper)
                ?: MainPagerDataHelper()
        resetTabIds()
        MainPagerManager.getInstance().initialize()

        lifecycle.addObserver(SquareRedDotHelper())
    }

    override fun onFragmentSaveInstanceState(outState: Bundle) {
        super.onFragmentSaveInstanceState(outState)
        outState.putInt("defaultSelectedTabId", selectedTabId)
        outState.putBoolean("refresh-data-successfully-for-last-time", refreshedSuccessfully)
        outState.putBoolean("viewedMaskedBallGuideOutOfApp", viewedMaskedBallGuide)
        outState.putSerializable("dataHelper", dataHelper)
    }

    override fun onViewAttachedToWindow(view: View?) {
        super.onViewAttachedToWindow(view)
        scheduleLoadData()
    }

    override fun onResume() {
        super.onResume()
        reportVisibility()
    }

    override fun onVisible() {
        super.onVisible()
        reportVisibility()
    }

    override fun onFragmentStart() {
        super.onFragmentStart()
        // Subscriptions are made on every start and bound to the lifecycle; this event rebinds the
        // tab layout to the manager.
        addSubscription(bindToLifecycle(EventBus.observe(LoginEvent::class.java))
            .subscribe({
                MainPagerManager.getInstance().bindTabs(tabLayout)
            }, ErrorAction()))

        addSubscription(bindToLifecycle(EventBus.observe(LogoutEvent::class.java))
            .subscribe(TabReselectAction, ErrorAction()))

        addSubscription(bindToLifecycle(EventBus.observe(MaskedBallState::class.java))
            .subscribe(MaskedBallStateAction, ErrorAction()))

        // Only TabSwitchEvents whose tabId equals this moduleId load data, bypassing the
        // refreshedSuccessfully check and limited only by the loading flag.
        addSubscription(bindToLifecycle(EventBus.observe(TabSwitchEvent::class.java)
            .filter { it.tabId == moduleId }
        )
            .subscribe({ loadData() }, ErrorAction()))
    }

    override fun onFragmentStop() {
        super.onFragmentStop()
        MainPagerManager.getInstance().pause()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        viewPager = findViewById(R.id.vp_main_pager) as HackProblematicViewPager?
        tabLayout = findViewById(R.id.tl_main_pager) as TabLayout?

        setupPageListener()
        // Listeners are installed before initTabsAndPager so the first selection reaches the
        // pager.
        setupTabListener()
        initTabsAndPager()

        // Bound after the tabs exist so the manager sees the full tab list.
        MainPagerManager.getInstance().bindTabs(tabLayout)
    }

    override fun onFragmentDestroyView() {
        super.onFragmentDestroyView()
        // Later callbacks then do nothing, since every view access goes through a null check.
        viewPager = null
        tabLayout = null
    }
}
