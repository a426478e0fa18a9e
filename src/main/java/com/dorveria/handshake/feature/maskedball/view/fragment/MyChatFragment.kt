/*
 * Hosts a tabbed pager of chat pages and bolds the label of the selected tab. initView links the
 * tab layout to the pager at once but only posts the adapter assignment to run 300 ms later. The
 * posted task is kept in a field so onViewDestroyed can cancel it if the view goes away first. The
 * tab callbacks switch the label typeface between bold and normal, and each selection is reported
 * to the analytics helper.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.view.adapter.ChatPagerAdapter as MyChatPagerAdapter

class MyChatFragment : FDFragment(), TabLayout.OnTabSelectedListener {
    private var pager: ViewPager? = null

    /**
     * Held so that the same instance can later be removed from the pager's queue, since
     * removeCallbacks needs that reference.
     */
    private var pagerSetupTask: Runnable? = null

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        pager?.removeCallbacks(pagerSetupTask)
    }

    override fun getLayoutId() = R.layout.fragment_my_chat

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        pager = findView(R.id.view_pager) as ViewPager?
        val tabLayout = findView(R.id.tab_layout) as TabLayout
        tabLayout.addOnTabSelectedListener(this)
        tabLayout.setupWithViewPager(pager)
        // The adapter is attached after a short delay
        pagerSetupTask = object : Runnable {
            override fun run() {
                pager?.adapter = MyChatPagerAdapter(childFragmentManager)
            }
        }
        pager?.postDelayed(pagerSetupTask, 300)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Reads the tab's second child view; if the tab view is not a LinearLayout or that child
        // is not a TextView, the safe casts yield null and nothing changes.
        val view = (tab?.view as? LinearLayout)?.getChildAt(1) as? TextView
        view?.typeface = Typeface.DEFAULT
    }

    @SensorsDataInstrumented
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val view = (tab?.view as? LinearLayout)?.getChildAt(1) as? TextView
        view?.typeface = Typeface.DEFAULT_BOLD
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
    }

    companion object Factory {
        fun create(): MyChatFragment {
            return MyChatFragment()
        }
    }
}
