/*
 * Hosts a tab strip bound to a view pager whose pages come from MyGatheringPagerAdapter, and
 * replaces each tab's built-in label with a custom TextView so that the selected tab can be shown
 * in bold. onInitViews wires the pager, swaps in the custom labels and sets their starting weight,
 * and only then registers the fragment as the selection listener, which toggles bold on select and
 * unselect.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.view.adapter.MyGatheringPagerAdapter

class MaskedBallTabFragment : FDFragment(), TabLayout.OnTabSelectedListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_masked_ball_tab
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        val tabLayout = findViewById(R.id.tab_masked_ball) as TabLayout?
        val viewPager = findViewById(R.id.view_pager_masked_ball) as ViewPager?
        viewPager?.adapter = MyGatheringPagerAdapter(childFragmentManager)
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the custom views
        // must be applied after this call or they would be discarded.
        tabLayout?.setupWithViewPager(viewPager)
        tabLayout?.let {
            (0 until tabLayout.tabCount).forEach { i ->
                val tab = tabLayout.getTabAt(i)
                tab?.also {
                    it.setCustomView(R.layout.titlebar_ah_collection)
                    val tv = it.customView?.findViewById<TextView>(R.id.custom_tv)
                    // Moves the title into the custom TextView and clears the tab's own text, so
                    // the custom label is the only place that carries it.
                    tv?.text = tab.text
                    tab.text = null
                    // Sets the starting weight by hand, because the listener is not attached yet
                    // and the tab already selected by the pager would otherwise stay regular.
                    setTabTextBold(tab, tab.isSelected)
                }
            }
            it.addOnTabSelectedListener(this)
        }
    }

    /**
     * Finds the label by R.id.custom_tv inside the tab's custom view; a tab without that view is
     * skipped.
     */
    private fun setTabTextBold(tab: TabLayout.Tab, bold: Boolean) {
        tab.customView?.findViewById<TextView>(R.id.custom_tv)?.typeface =
            if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.also {
            setTabTextBold(it, true)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.also {
            setTabTextBold(it, false)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // no-op
    }

    companion object {

        fun newInstance(): MaskedBallTabFragment {
            return MaskedBallTabFragment()
        }

    }
}
