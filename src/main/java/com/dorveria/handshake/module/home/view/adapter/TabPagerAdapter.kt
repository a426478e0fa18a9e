/*
 * Supplies one fragment per tab id in tabIdArray. getItem maps each id to a fragment type, and any
 * unrecognised id falls back to LayoutFragment. getCount and getItemId also read the array, so the
 * order of the array sets the page order. The only flags passed through are isTeleStyle and from,
 * and only the homepage fragment receives them.
 */
package com.dorveria.handshake.module.home.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.feature.main.view.fragment.LayoutFragment
import com.dorveria.handshake.feature.main.view.fragment.SquareFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.NoticeListFragment
import com.dorveria.handshake.feature.me.view.fragment.MeTabFragment
import com.dorveria.handshake.square.model.ActivityUrls

class TabPagerAdapter(
        fragmentManager: FragmentManager,
        private val tabIdArray: IntArray,
        private val isTeleStyle: Boolean?,
        private val from: String?)
    : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return tabIdArray.size
    }

    override fun getItem(position: Int): Fragment {
        val tabId = tabIdArray[position]
        return when (tabId) {
            R.id.tab_homepage -> {
                HomeMaskedBallListFragment.newInstance(tabId, isTeleStyle, from)
            }
            // The square page always loads the fixed square URL and the fixed title.
            R.id.tab_square -> {
                // SquareFragment
                SquareFragment.newInstance(R.id.tab_square, ActivityUrls.squareUrl(), "广场")
            }
            R.id.tab_notice -> {
                NoticeListFragment.newInstance()
            }
            R.id.tab_mine -> {
                MeTabFragment.createInstance(tabId)
            }
            else -> {
                LayoutFragment.newInstance()
            }
        }
    }

    /**
     * FragmentPagerAdapter names and reuses its fragments by this id, so a tab keeps its fragment
     * even if its position changes.
     */
    override fun getItemId(position: Int): Long {
        return tabIdArray[position].toLong()
    }
}
