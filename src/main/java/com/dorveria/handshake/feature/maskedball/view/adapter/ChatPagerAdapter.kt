/*
 * Pages over a fixed pair of status filters, creating one application-list fragment per filter and
 * titling each tab from the same key.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorveria.handshake.feature.maskedball.view.fragment.MyMaskedBallListFragment

/**
 * My chats: one application list per status filter, titled by FilterTitleHelper.
 */
class ChatPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    /**
     * This order sets the tab order: position 0 is ONGOING and 1 is ENDED, and all three overrides
     * index this array.
     */
    private val filterKeys = arrayOf(FilterTitleHelper.ONGOING, FilterTitleHelper.ENDED)

    override fun getCount(): Int {
        return filterKeys.size
    }

    override fun getItem(i: Int): Fragment {
        return MyMaskedBallListFragment.create(filterKeys[i])
    }

    override fun getPageTitle(i: Int): CharSequence? {
        // getOrNull passes null to getTitle for a position outside 0..1 instead of throwing.
        return FilterTitleHelper.getTitle(filterKeys.getOrNull(i))
    }
}
