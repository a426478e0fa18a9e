package com.dorveria.handshake.friend.ui.mapping

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorveria.handshake.feature.main.view.fragment.LayoutFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendGreetListFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendListFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.OthersFriendGreetListFragment as OthersGreetListFragment

class MyFriendPagerAdapter(fm: FragmentManager, private val userId: String?) : FragmentPagerAdapter(fm) {
    private val titles = arrayOf("我的爪友", "我递爪的", "向我递爪的")

    /**
     * Three titles give three pages, so getItem only ever needs positions 0 to 2.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        // Any position outside 0 to 2 falls back to a fragment from LayoutFragment's factory.
        when (position) {
            0 -> return MyFriendListFragment.newInstance(userId)
            1 -> return MyFriendGreetListFragment.newInstance()
            2 -> return OthersGreetListFragment.newInstance(userId)
            else -> return LayoutFragment.FACTORY.create()
        }
    }
}
