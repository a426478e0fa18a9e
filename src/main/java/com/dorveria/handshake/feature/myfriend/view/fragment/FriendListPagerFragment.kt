/*
 * Hosts a three-page ViewPager of friend lists under a TabLayout whose custom tab views each show
 * a title, a count badge and a selection marker. Counts live in greetCounts: onLoadState restores
 * them from saved JSON or creates empty ones, onSaveState writes them back, and GreetCountEvent
 * posts on EventBus update them by page index before the badges are redrawn. selectedTab keeps
 * tabs and pager in step in both directions. onPageSelected selects the matching tab, and
 * onTabSelected moves the pager. The pager adapter is attached only after a 300 ms delay in
 * onViewReady, and clearView cancels that pending runnable.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.friend.model.request.PageRequest as GreetCountEvent
import com.dorveria.handshake.friend.model.response.FriendCount as GreetCounts
import com.dorveria.handshake.friend.ui.mapping.MyFriendPagerAdapter as FriendPagerAdapter
import com.dorveria.handshake.module.switcher.model.event.ModuleSwitchEvent
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.html.ResourceUtils as ResUtil
import com.dorveria.handshake.common.view.fragment.FDFragment

class FriendListPagerFragment : FDFragment(), TabLayout.OnTabSelectedListener {
    companion object {
        /**
         * The array's size drives the tab count, the offscreen page limit and the range check in
         * onPageSelected.
         */
        private val TAB_TITLES = arrayOf("我的爪友", "我递爪的", "向我递爪的")

        /**
         * selectTabId is stored under "select-tab-id", and onLoadState reads it back from the
         * saved state or the arguments.
         */
        fun newInstance(selectTabId: Int = 0, source: String? = null): FriendListPagerFragment {
            val fragment = FriendListPagerFragment()
            // The source string goes into the bundle through ArgumentsUtils, and the tab index is
            // then added to that same bundle.
            val bundle = ArgumentsUtils.buildFrom(source, null, null, null, null, null)
            bundle.putInt("select-tab-id", selectTabId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    /**
     * Index of the current page, from 0 to 2. onPageSelected updates it, and onSaveState and
     * onLoadState persist it.
     */
    private var selectedTab: Int = 0

    /**
     * Kept as a field so clearView can remove the same instance that onViewReady posted.
     */
    private var setupRunnable: Runnable? = null

    /**
     * Stays null until onLoadState runs. Until then, the event handler's safe calls drop updates
     * instead of storing them.
     */
    private var greetCounts: GreetCounts? = null

    override fun onReady() {
        super.onReady()
        addSubscription(bindLifecycle(EventBus.toObservable(GreetCountEvent::class.java))
            .subscribe({
                // A page outside 0..2 changes no count, but the badges are still redrawn.
                when (it.page) {
                    0 -> greetCounts?.myFriendTotalCount = it.pageSize
                    1 -> greetCounts?.myFriendApplicationTotalCount = it.pageSize
                    2 -> greetCounts?.othersFriendApplicationTotalCount = it.pageSize
                }
                updateBadges()
            }, ErrorAction()))
    }

    override fun clearView() {
        super.clearView()
        // Removing the callback stops the delayed adapter setup from running after the view has
        // been cleared.
        viewPager?.removeCallbacks(setupRunnable)
    }

    override fun onLoadState(state: Bundle?) {
        super.onLoadState(state)

        // Read from the saved state, else from the fragment arguments, so a missing key gives 0.
        selectedTab = state?.getInt("select-tab-id") ?: arguments?.getInt("select-tab-id") ?: 0

        if (state == null) {
            greetCounts = GreetCounts()
        } else {
            try {
                // getString returns null when no JSON was saved, and Gson then yields null, which
                // the finally block replaces with empty counts.
                greetCounts = Gson().fromJson(state.getString("data-helper"), object : TypeToken<GreetCounts>() {}.type)
            } catch (e: Exception) {
                // unreadable saved state falls back to empty counts below
            } finally {
                if (greetCounts == null) {
                    greetCounts = GreetCounts()
                }
            }
        }
    }

    override fun onViewReady(state: Bundle?) {
        super.onViewReady(state)

        viewPager = findView(R.id.view_pager) as ViewPager?
        tabLayout = findView(R.id.tab_layout) as TabLayout?

        setupViewPager()

        // The listener is registered before setupTabs, so the selections made while the tabs are
        // built already reach onTabSelected and apply the bold style and the marker.
        tabLayout?.let {
            it.addOnTabSelectedListener(this)
        }

        setupTabs()

        updateBadges()

        // The adapter is set before currentItem. Setting the item on a pager with no adapter would
        // not keep the requested page.
        setupRunnable = Runnable {
            viewPager?.adapter = FriendPagerAdapter(childFragmentManager, trackFrom)
            viewPager?.currentItem = selectedTab
        }
        // Until this runs, onTabSelected's setCurrentItem acts on a pager with no adapter. The
        // restored tab is therefore re-applied here through currentItem.
        viewPager?.postDelayed(setupRunnable, 300L)
    }

    override fun onSaveState(state: Bundle?) {
        super.onSaveState(state)

        val gson = Gson()

        state?.putInt("select-tab-id", selectedTab)

        state?.putString("data-helper", gson.toJson(greetCounts))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_friend_list_pager
    }

    private fun setupViewPager() {
        viewPager?.let {
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    val size = TAB_TITLES.size
                    if (position in 0 until size) {
                        selectedTab = position
                        selectTab(position)
                        // objectId and the new position are broadcast on EventBus each time the
                        // user lands on a valid page.
                        EventBus.post(ModuleSwitchEvent(objectId, position))
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // do nothing
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // do nothing
                }
            })

            // A limit of 2 keeps all three child pages alive, so switching tabs does not recreate
            // them.
            it.offscreenPageLimit = TAB_TITLES.size - 1
        }
    }

    private fun setupTabs() {
        tabLayout?.let { tabLayout ->
            tabLayout.removeAllTabs()
            val size = TAB_TITLES.size
            for (i in 0 until size) {
                val tab = tabLayout.newTab()
                tab.setCustomView(R.layout.item_friend_list_tab)

                val customView = tab.customView
                if (customView != null) {
                    val tvBadge = customView.findViewById<TextView>(R.id.text_view_badge)
                    tvBadge?.let {
                        // Badges start blank, and updateBadges fills them once the counts are
                        // known.
                        it.text = ""
                    }

                    val tvTitle = customView.findViewById<TextView>(R.id.text_view_title)
                    tvTitle?.let {
                        it.text = TAB_TITLES[i]
                    }
                }

                tabLayout.addTab(tab)
            }
        }

        // This applies the restored or requested tab. Material's TabLayout selects the first tab
        // added on its own, so the requested tab replaces that default.
        selectTab(selectedTab)
    }

    private fun updateBadges() {
        // When greetCounts is null, isEmpty is false, so the badges are shown rather than hidden.
        val isEmpty = greetCounts?.let { counts ->
            0 == counts.myFriendTotalCount && 0 == counts.myFriendApplicationTotalCount && 0 == counts.othersFriendApplicationTotalCount
        } ?: false

        // Either every badge is hidden or every badge is shown. For counts 3, 0, 5 all three are
        // visible and show "3", " ", "5", because getTabLabel turns a zero into a space.
        for (i in 0 until 3) {
            if (isEmpty) {
                tabLayout?.getTabAt(i)?.let { tab ->
                    tab.customView?.let { customView ->
                        val tvBadge = customView.findViewById<TextView>(R.id.text_view_badge)
                        tvBadge?.let { tvBadge ->
                            tvBadge.visibility = View.GONE
                        }
                    }
                }
            } else {
                tabLayout?.getTabAt(i)?.let { tab ->
                    tab.customView?.let { customView ->
                        val tvBadge = customView.findViewById<TextView>(R.id.text_view_badge)
                        tvBadge?.let { tvBadge ->
                            tvBadge.visibility = View.VISIBLE
                            tvBadge.text = getTabLabel(i)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps 0 to myFriendTotalCount, 1 to myFriendApplicationTotalCount and 2 to othersFriendApplicationTotalCount. Any other position
     * gives " ".
     */
    private fun getTabLabel(position: Int): String {
        return when (position) {
            0 -> {
                // A zero count gives a blank space rather than "0", so the badge stays visible but
                // empty.
                if (greetCounts == null || greetCounts?.myFriendTotalCount != 0) {
                    greetCounts?.myFriendTotalCount.toString()
                } else {
                    " "
                }
            }
            1 -> {
                if (greetCounts == null || greetCounts?.myFriendApplicationTotalCount != 0) {
                    greetCounts?.myFriendApplicationTotalCount.toString()
                } else {
                    " "
                }
            }
            2 -> {
                if (greetCounts == null || greetCounts?.othersFriendApplicationTotalCount != 0) {
                    greetCounts?.othersFriendApplicationTotalCount.toString()
                } else {
                    " "
                }
            }
            else -> " "
        }
    }

    /**
     * Tab selection is skipped when the tab is already selected. This stops a swipe from looping
     * through onTabSelected back into the pager.
     */
    fun selectTab(position: Int) {
        tabLayout?.let { tabLayout ->
            val tabLength = tabLayout.tabCount
            for (i in 0 until tabLength) {
                val tab = tabLayout.getTabAt(i)
                if (tab != null && i == position) {
                    if (!tab.isSelected) {
                        tab.select()
                    }
                    // Only one tab can match, so the loop stops there. A position outside the tab
                    // range selects nothing.
                    break
                }
            }
        }
    }

    /**
     * A selected tab gets a bold typeface and the negative color on both its title and badge, and
     * only then is its marker shown. Unselected tabs get the default typeface and the assist
     * color.
     */
    private fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
        val style = if (isSelected) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }

        val color = if (isSelected) {
            R.color.negative
        } else {
            R.color.assist
        }

        tab?.customView?.let { customView ->
            val textViewTitle = customView.findViewById<TextView>(R.id.text_view_title)
            textViewTitle?.let { view ->
                view.typeface = style
                view.setTextColor(ResUtil.getColor(view.context, color))
            }
        }

        tab?.customView?.let { customView ->
            val textViewBadge = customView.findViewById<TextView>(R.id.text_view_badge)
            textViewBadge?.let { view ->
                view.typeface = style
                view.setTextColor(ResUtil.getColor(view.context, color))
            }
        }

        tab?.customView?.let { customView ->
            val imageViewMarker = customView.findViewById<ImageView>(R.id.image_view_marker)
            imageViewMarker?.let { view ->
                view.visibility = if (isSelected) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * The annotation and the helper call record tab selections for Sensors Data analytics.
     */
    @SensorsDataInstrumented
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let { t ->
            viewPager?.setCurrentItem(t.position, true)
        }
        updateTabStyle(tab, true)
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
    }

    /**
     * TabLayout calls this for the previously selected tab before onTabSelected, so only one tab
     * keeps the bold style and the marker.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        updateTabStyle(tab, false)
    }
}
