/*
 * Shows the guide screen: a ViewPager whose pages come from a fixed list of drawables, filled
 * through GuidePagerAdapter, with a screen-view event recorded once data is initialised.
 */
package com.dorveria.handshake.feature.start.view.fragment

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.start.view.adapter.GuidePagerAdapter

class GuideFragment : FDFragment() {

    companion object {
        private val pageImages: IntArray = intArrayOf(R.drawable.image_guide_1, R.drawable.image_guide_2)

        fun newInstance(): GuideFragment = GuideFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_guide

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        screenViewHelper.setScreenName("引导")
        screenViewHelper.track()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ViewPager>(R.id.view_pager)?.apply {
            // With the two images here this is 1, so the page that is not on screen stays built
            // while swiping.
            offscreenPageLimit = pageImages.size - 1
            adapter = GuidePagerAdapter(this@GuideFragment, pageImages)
        }
    }
}
