/*
 * Supplies a ViewPager with the masked-ball fragment. The page count comes from the titles array,
 * which holds one entry, so only one page is shown.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorveria.handshake.feature.main.view.fragment.LayoutFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallFragment

class MyGatheringPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    private val titles = arrayOf("我的聚会")
    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(i: Int): Fragment {
        return when (i) {
            // Index 0 maps to MaskedBallFragment; any other index yields a LayoutFragment from its
            // factory, though getCount exposes only index 0.
            0 -> MaskedBallFragment.create()
            else -> LayoutFragment.FACTORY.newInstance()
        }
    }

    override fun getPageTitle(i: Int): CharSequence? {
        // getOrNull returns null for indexes past the titles array instead of throwing.
        return titles.getOrNull(i)
    }
}
