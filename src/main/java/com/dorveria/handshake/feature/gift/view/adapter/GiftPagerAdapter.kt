/*
 * Supplies one GiftListFragment per page, built from the page index, with the page count fixed at
 * construction.
 */
package com.dorveria.handshake.feature.gift.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorveria.handshake.feature.gift.view.fragment.GiftListFragment

// Behavior 1: only the current fragment is resumed
class GiftPagerAdapter(fm: FragmentManager, private val pageCount: Int) : FragmentPagerAdapter(fm, 1) {

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position.
     */
    override fun getItem(position: Int): Fragment {
        return GiftListFragment.newInstance(position)
    }

    override fun getCount(): Int {
        return pageCount
    }

}
