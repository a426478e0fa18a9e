/*
 * Draws a horizontal row of indicator icons, one per page of a ViewPager's adapter, and marks the
 * current page's icon as selected. setupWithViewPager attaches page-change and adapter-change
 * listeners to the pager, and setPagerAdapter moves a single data observer to whichever adapter is
 * current. An adapter swap or a data change rebuilds the icons, and a page selection moves the
 * highlight. The listener and observer objects are created once and reused, so later calls can
 * remove exactly the instances that were added.
 */
package com.dorveria.handshake.feature.gift.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.R

class GiftsPagerIndicatorView : LinearLayoutCompat {

    /**
     * Pager currently attached; its listeners are removed before another pager is attached or when
     * null is passed.
     */
    private var viewPager: ViewPager? = null
    /**
     * Created lazily and kept, so the same instance can be detached from the old pager and
     * attached to the new one.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var adapterChangeListener: AdapterChangeListener? = null

    /**
     * Adapter that the data observer is registered on; it is replaced whenever the attached
     * pager's adapter changes.
     */
    private var pagerAdapter: PagerAdapter? = null
    private var dataSetObserver: DataSetObserver? = null

    // Index of the highlighted indicator, -1 when none
    private var selectedIndex = -1

    /**
     * Drawable for each indicator and gap between neighbouring icons in pixels, both read once
     * from the theme attributes.
     */
    private var itemResId = 0
    private var itemSpacing = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        // Icons are laid out side by side, left to right.
        orientation = LinearLayoutCompat.HORIZONTAL

        // Both default to 0 when absent.
        val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.GiftsPagerIndicatorView, 0, R.style.Widget_Zaih_GiftsPagerIndicatorView)
        itemResId = typedArray.getResourceId(R.styleable.GiftsPagerIndicatorView_giftsPageIndicatorIcon, 0)
        itemSpacing = typedArray.getDimensionPixelOffset(R.styleable.GiftsPagerIndicatorView_giftsPageIndicatorIconSpacing, 0)
        // The TypedArray is released once both values are read.
        typedArray.recycle()
    }

    private fun createPageChangeListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            /**
             * Only a settled page selection moves the highlight; scroll progress and scroll-state
             * callbacks are ignored.
             */
            override fun onPageSelected(position: Int) {
                updateSelection(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
    }

    private fun createIndicatorView(position: Int): ImageView {
        val indicator = ImageView(context)
        val lp = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The margin goes only before icons after the first, so n icons have n-1 gaps; for
        // example, 3 pages with 8px spacing give 16px of gaps.
        if (position > 0) {
            lp.marginStart = itemSpacing
        }
        indicator.layoutParams = lp
        indicator.setImageResource(itemResId)
        return indicator
    }

    private fun rebuildIndicators() {
        // The old icons are gone, so the index is cleared first; otherwise updateSelection would
        // try to deselect a child that may no longer exist.
        removeAllViews()
        selectedIndex = -1

        val adapter = pagerAdapter
        if (adapter != null) {
            val count = adapter.count
            for (i in 0 until count) {
                addView(createIndicatorView(i))
            }

            val viewPager = viewPager
            if (viewPager != null && count > 0) {
                val curItem = viewPager.currentItem
                // The pager's current item is highlighted only when it indexes an existing icon.
                if (curItem != selectedIndex && curItem < childCount) {
                    updateSelection(curItem)
                }
            }
        }
    }

    /**
     * The observer is taken off the old adapter before the swap so the old adapter no longer
     * triggers rebuilds; a null adapter leaves the row empty after the rebuild.
     */
    private fun setPagerAdapter(adapter: PagerAdapter?) {
        val currentAdapter = pagerAdapter
        if (currentAdapter != null && dataSetObserver != null) {
            currentAdapter.unregisterDataSetObserver(dataSetObserver!!)
        }

        pagerAdapter = adapter

        if (adapter != null) {
            if (dataSetObserver == null) {
                dataSetObserver = AdapterDataObserver()
            }
            adapter.registerDataSetObserver(dataSetObserver!!)
        }

        rebuildIndicators()
    }

    /**
     * Detaches from any previous pager first, then attaches to the new one; passing null clears
     * the pager and the adapter.
     */
    fun setupWithViewPager(viewPager: ViewPager?) {
        if (this.viewPager != null) {
            if (pageChangeListener != null) {
                this.viewPager!!.removeOnPageChangeListener(pageChangeListener!!)
            }
            if (adapterChangeListener != null) {
                this.viewPager!!.removeOnAdapterChangeListener(adapterChangeListener!!)
            }
        }

        if (viewPager != null) {
            this.viewPager = viewPager

            if (pageChangeListener == null) {
                pageChangeListener = createPageChangeListener()
            }
            viewPager.addOnPageChangeListener(pageChangeListener!!)

            val adapter = viewPager.adapter
            // When the pager has no adapter yet, the adapter-change listener registered below
            // picks it up once one is set.
            if (adapter != null) {
                setPagerAdapter(adapter)
            }

            if (adapterChangeListener == null) {
                adapterChangeListener = AdapterChangeListener()
            }
            viewPager.addOnAdapterChangeListener(adapterChangeListener!!)
        } else {
            this.viewPager = null
            setPagerAdapter(null)
        }
    }

    /**
     * Clears the flag on the previously selected icon, then sets it on the icon at position; -1
     * leaves no icon selected.
     */
    private fun updateSelection(position: Int) {
        if (selectedIndex != -1) {
            val selectedChild = getChildAt(selectedIndex)
            selectedChild.isSelected = false
            selectedChild.requestLayout()
        }

        selectedIndex = position

        if (position != -1) {
            val selectedChild = getChildAt(selectedIndex)
            selectedChild.isSelected = true
            selectedChild.requestLayout()
        }
    }

    private inner class AdapterChangeListener : ViewPager.OnAdapterChangeListener {
        override fun onAdapterChanged(viewPager: ViewPager,
                oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
            // Reacts only to adapter changes on the pager currently attached.
            if (this@GiftsPagerIndicatorView.viewPager == viewPager) {
                setPagerAdapter(newAdapter)
            }
        }
    }

    private inner class AdapterDataObserver : DataSetObserver() {
        /**
         * A data change and an invalidation both rebuild the whole row from the adapter's current
         * count.
         */
        override fun onChanged() {
            rebuildIndicators()
        }

        override fun onInvalidated() {
            rebuildIndicators()
        }
    }

}
