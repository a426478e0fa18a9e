/*
 * Draws a horizontal row of page icons that follows PagerGridLayoutManager page callbacks.
 * setupWithViewPager registers this view as the page listener. After that, onPageSizeChanged adds
 * or removes icon children to match the page count, and onPageSelect marks one child selected. The
 * icon drawable and the spacing come from styled attributes read once at construction. Both
 * itemCount and selectedIndex start at -1.
 */
package com.dorveria.handshake.feature.gift.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.gcssloop.widget.PagerGridLayoutManager
import com.dorveria.handshake.R

class AudioRoomGiftIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayoutCompat(context, attrs, defStyleAttr), PagerGridLayoutManager.PageListener {

    private var pagerLayoutManager: PagerGridLayoutManager? = null

    /**
     * -1 means no child is selected; any other value is a child index.
     */
    private var selectedIndex: Int = -1
    private var itemCount: Int = -1

    private var iconResId: Int = 0
    private var iconSpacing: Int = 0

    init {
        orientation = HORIZONTAL
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.GiftsPagerIndicatorView, 0,
                R.style.Widget_Zaih_GiftsPagerIndicatorView)
        iconResId = a.getResourceId(R.styleable.GiftsPagerIndicatorView_giftsPageIndicatorIcon, 0)
        iconSpacing = a.getDimensionPixelOffset(R.styleable.GiftsPagerIndicatorView_giftsPageIndicatorIconSpacing, 0)
        a.recycle()
    }

    /**
     * Makes childCount equal itemCount and hides the whole row when there is at most one page. For
     * example, going from 5 pages to 3 removes children 4 and 3, and if child 4 was selected,
     * child 2 becomes selected.
     */
    private fun updateIndicators() {
        if (itemCount <= 1) {
            removeAllViews()
            // The children are gone, so the selection is reset to keep the index from pointing at
            // nothing.
            selectedIndex = -1
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        var currentChildCount = childCount
        if (itemCount == currentChildCount) {
            return
        } else if (itemCount > currentChildCount) {
            while (currentChildCount < itemCount) {
                val indicatorIconView = createIndicatorIcon(currentChildCount)
                addView(indicatorIconView)
                currentChildCount++
            }
        } else {
            // Removing from the end backwards keeps the lower indices valid while the loop runs.
            for (i in currentChildCount - 1 downTo itemCount) {
                removeViewAt(i)
            }
            // The old selected child is already removed, so getChildAt returns null for it and
            // only the new last child gets marked.
            if (selectedIndex >= childCount) {
                selectIndex(childCount - 1)
            }
        }
    }

    private fun selectIndex(index: Int) {
        // Returns early when there are no children or the index is already selected. The index is
        // not checked against childCount; getChildAt gives null outside the range, so nothing is
        // marked then.
        if (childCount <= 0 || selectedIndex == index) {
            return
        }

        // 取消原选中的 item
        if (selectedIndex != -1) {
            getChildAt(selectedIndex)?.run {
                isSelected = false
                requestLayout()
            }
        }

        // 记录并显示新的选中 item
        selectedIndex = index
        if (selectedIndex != -1) {
            getChildAt(selectedIndex)?.run {
                isSelected = true
                requestLayout()
            }
        }
    }

    override fun onPageSelect(position: Int) {
        selectIndex(position)
    }

    override fun onPageSizeChanged(pageCount: Int) {
        itemCount = pageCount
        updateIndicators()
    }

    /**
     * Detaches from the previous manager before attaching to the new one, so only one manager
     * drives this view; null just detaches.
     */
    fun setupWithViewPager(layoutManager: PagerGridLayoutManager?) {
        // 移除原有的监听
        pagerLayoutManager?.setPageListener(null)
        // 添加新的监听
        layoutManager?.setPageListener(this)
        pagerLayoutManager = layoutManager
    }

    private fun createIndicatorIcon(index: Int): ImageView {
        return ImageView(context).apply {
            val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Only icons after the first get a start margin, so the spacing falls between icons
            // and not before the first.
            if (index > 0) {
                lp.marginStart = iconSpacing
            }
            layoutParams = lp

            setImageResource(iconResId)
        }
    }
}
