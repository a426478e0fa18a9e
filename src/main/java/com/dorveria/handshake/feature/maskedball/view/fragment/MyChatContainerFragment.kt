/*
 * Shows the chat pages of ChatPagerAdapter in a ViewPager with a linked TabLayout, whose tabs each
 * use a custom title view. The fragment is its own tab listener: the selected tab's title is bold,
 * the others use the default typeface, and each selection is reported to the Sensors tracker.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.view.adapter.ChatPagerAdapter

class MyChatContainerFragment : FDFragment(), TabLayout.OnTabSelectedListener {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_my_chat_container
    }

    companion object {
        fun newInstance(): MyChatContainerFragment {
            return MyChatContainerFragment()
        }
    }

    // 更新 Tab 字体样式
    private fun updateTabTypeface(tab: TabLayout.Tab, isBold: Boolean) {
        // Tabs without a custom view, or whose view lacks the title text view, are left as they
        // are.
        val customView = tab.customView
        customView?.findViewById<TextView>(R.id.textView_tab_title)?.apply {
            typeface = if (isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val tabLayout = findView(R.id.tabLayout) as TabLayout?
        val viewPager = findView(R.id.viewPager) as ViewPager?

        viewPager?.adapter = ChatPagerAdapter(childFragmentManager)
        // setupWithViewPager creates one tab per adapter page, titled from the adapter, so the
        // loop below must run after it.
        tabLayout?.setupWithViewPager(viewPager)
        tabLayout?.apply {
            for (i in 0 until tabCount) {
                getTabAt(i)?.let { tab ->
                    tab.setCustomView(R.layout.item_chat_tab_layout)
                    tab.customView?.findViewById<TextView>(R.id.textView_tab_title)?.apply {
                        text = tab.text
                    }
                    tab.text = null
                    // The listener is added only after this loop, so the tab that starts selected
                    // gets its bold style here, from isSelected.
                    updateTabTypeface(tab, tab.isSelected)
                }
            }
            addOnTabSelectedListener(this@MyChatContainerFragment)
        }
    }

    @SensorsDataInstrumented
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let { updateTabTypeface(it, true) }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let { updateTabTypeface(it, false) }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
