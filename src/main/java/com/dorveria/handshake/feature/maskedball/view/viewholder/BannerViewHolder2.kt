/*
 * Shows the room data's home banners in a looping ViewPager with a row of dots beneath. bindData
 * wraps a BannerPagerAdapter for the model in a LoopPagerAdapter and rebuilds the dots. From then
 * on, the page change listener keeps isScrolling and currentPosition current and rebuilds the dots
 * on each selected page. onAttach uses isScrolling to decide whether to advance one page each time
 * the item is shown again, and createIndicator maps currentPosition through the loop adapter's
 * toRealPosition to pick the selected dot.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.Banner
import com.dorveria.handshake.common.html.DisplayUtils.dp2px
import com.dorveria.handshake.common.adapter.ViewPagerScroller
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData as BannerDataHelper
import com.dorveria.handshake.feature.maskedball.view.adapter.HomepageBannerPagerAdapter as BannerPagerAdapter
import com.dorveria.handshake.feature.maskedball.view.adapter.InfinitePagerAdapter as LoopPagerAdapter

class BannerViewHolder2(view: View, private val model: BannerDataHelper?) : BannerViewHolder<Banner>(view) {

    /**
     * True from the first non-idle scroll state until the pager is idle again; onAttach skips its
     * page step while it is set.
     */
    private var isScrolling = false

    /**
     * Pager position of the selected page, which can differ from the banner index; createIndicator
     * converts it with toRealPosition, and bindData resets it to 0.
     */
    private var currentPosition = 0

    private val viewPager = findViewById<ViewPager>(R.id.vp_banner)

    private val indicatorLayout = findViewById<android.widget.LinearLayout>(R.id.ll_indicator)

    /**
     * One LayoutParams instance is shared by every dot; its 1.85dp side margins put 3.7dp between
     * neighbouring dots.
     */
    private val indicatorParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        val defaultPadding = dp2px(1.85f)
        setMargins(defaultPadding, 0, defaultPadding, 0)
    }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            isScrolling = state != ViewPager.SCROLL_STATE_IDLE
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            currentPosition = position
            updateIndicators()
        }
    }

    init {
        viewPager?.let {
            val scroller = ViewPagerScroller(itemView.context)
            scroller.setScrollDuration(1000)
            scroller.attachToPager(it)
            it.addOnPageChangeListener(pageChangeListener)
        }
    }

    /**
     * Null when the pager is missing or its adapter is not a LoopPagerAdapter, in which case
     * createIndicator marks no dot as selected.
     */
    private fun pagerAdapter(): LoopPagerAdapter<*>? {
        return viewPager?.adapter as? LoopPagerAdapter<*>
    }

    private fun updateIndicators() {
        // With one item or none, the row is hidden and its
        // old dots are left in place.
        var isGroupExpandVisible = View.GONE
        indicatorLayout?.run {
            val count = getItemCount()
            if (count > 1) {
                isGroupExpandVisible = View.VISIBLE
                removeAllViews()
                for (i in 0 until count) {
                    addView(createIndicator(context, indicatorParams, i))
                }
            }
            visibility = isGroupExpandVisible
        }
    }

    /**
     * 0 when the model or its banner list is null, which hides the dots and stops onAttach from
     * paging.
     */
    override fun getItemCount(): Int {
        return model?.getHomeBanners()?.size ?: 0
    }

    override fun onAttach() {
        super.onAttach()
        if (isScrolling) return
        // Move on to the next page when the item is shown again
        itemView.post {
            if (getItemCount() > 1) {
                // Steps one past the current page, e.g. from 4 to 5, animated by the scroller
                // given a 1000 ms duration in init.
                val nextItem = (viewPager?.currentItem ?: 0) + 1
                viewPager?.setCurrentItem(nextItem, true)
            }
        }
    }

    fun bindData() {
        startAutoScroll()
        model?.run {
            // A new adapter is created on every bind; with a null model the old adapter stays.
            viewPager?.adapter = LoopPagerAdapter(BannerPagerAdapter(this))
        }
        currentPosition = 0
        updateIndicators()
        stopAutoScroll()
    }

    private fun createIndicator(
        context: Context,
        params: LinearLayout.LayoutParams,
        index: Int
    ): ImageView {
        val indicator = ImageView(context)
        indicator.setImageDrawable(
            ResourcesCompat.getDrawable(
                indicator.resources, R.drawable.indicator_selector, null
            )
        )
        indicator.layoutParams = params
        val adapter = pagerAdapter()
        indicator.isSelected = adapter != null && index == adapter.toRealPosition(currentPosition)
        return indicator
    }
}
