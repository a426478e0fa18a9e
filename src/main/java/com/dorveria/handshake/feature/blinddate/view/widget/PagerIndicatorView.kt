/*
 * Shows one dot per page of a ViewPager2 in a horizontal row and marks the dot of the current page
 * as selected. setupWithViewPager attaches a page-change callback and, through setPagerAdapter, an
 * adapter data observer. Both paths end in updateDots or setSelectedDot, which share
 * selectedIndex. updateDots adds or removes dots to match the adapter's item count and hides the
 * whole view when there are fewer than two pages. refreshAdapter must be called when the pager's
 * adapter is replaced after setup, because nothing here notices that on its own.
 */
package com.dorveria.handshake.feature.blinddate.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorveria.handshake.R

class PagerIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : androidx.appcompat.widget.LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * The pager and adapter currently hooked up; adapter can differ from viewPager.adapter until
     * refreshAdapter or setupWithViewPager runs again.
     */
    private var viewPager: ViewPager2? = null
    /**
     * The listener and the observer are created on first use and then reused for every later pager
     * or adapter.
     */
    private var pageChangeListener: ViewPager2.OnPageChangeCallback? = null
    private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    private var adapterObserver: AdapterObserver? = null

    /**
     * Index of the dot marked selected, or -1 when none is.
     */
    private var selectedIndex: Int = -1

    private var dotResId: Int = 0
    private var dotSpacing: Int = 0

    init {
        orientation = LinearLayoutCompat.HORIZONTAL

        // The default style supplies icon and spacing when the layout sets neither, and the
        // TypedArray has to be recycled once read.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.GiftsPagerIndicatorView, 0, R.style.Widget_Zaih_GiftsPagerIndicatorView)
        // Both default to 0.
        dotResId = typedArray.getResourceId(R.styleable.GiftsPagerIndicatorView_giftsPageIndicatorIcon, 0)
        dotSpacing = typedArray.getDimensionPixelOffset(R.styleable.GiftsPagerIndicatorView_giftsPageIndicatorIconSpacing, 0)
        typedArray.recycle()
    }

    /**
     * Rebinds to the pager's current adapter; when there is no pager or no adapter it does
     * nothing, so it never clears existing dots.
     */
    fun refreshAdapter() {
        val adapter = viewPager?.adapter
        if (adapter != null) {
            setPagerAdapter(adapter)
        }
    }

    /**
     * Detaches from the previous pager first, so callbacks from an old pager can no longer move
     * these dots; passing null unhooks everything and hides the view.
     */
    fun setupWithViewPager(viewPager: ViewPager2?) {
        if (this.viewPager != null) {
            val listener = pageChangeListener
            if (listener != null) {
                this.viewPager!!.unregisterOnPageChangeCallback(listener)
            }
            val observer = adapterObserver
            if (observer != null) {
                this.adapter?.unregisterAdapterDataObserver(observer)
                // Clearing the field here keeps setPagerAdapter from unregistering the observer a
                // second time.
                this.adapter = null
            }
        }

        if (viewPager != null) {
            this.viewPager = viewPager
            // Reusing one listener works because it was unregistered from the previous pager
            // above, so calling this twice with the same pager does not stack callbacks.
            val listener = pageChangeListener ?: createPageChangeListener().also { pageChangeListener = it }
            viewPager.registerOnPageChangeCallback(listener)
            val adapter = viewPager.adapter
            if (adapter != null) {
                setPagerAdapter(adapter)
            } else {
                setPagerAdapter(null)
            }
        } else {
            this.viewPager = null
            setPagerAdapter(null)
        }
    }

    /**
     * Unregisters before registering, because RecyclerView's observable throws
     * IllegalStateException when one observer is registered twice, as refreshAdapter passing the
     * same adapter again would otherwise cause.
     */
    private fun setPagerAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) {
        val oldAdapter = this.adapter
        val observer = adapterObserver
        if ((oldAdapter != null) && (observer != null)) {
            oldAdapter.unregisterAdapterDataObserver(observer)
        }

        this.adapter = adapter
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer ?: AdapterObserver().also { adapterObserver = it })
        }
        updateDots()
    }

    /**
     * Growing example: with 0 dots, 3 pages and the pager on page 0, dots 0, 1 and 2 are added and
     * dot 0 is selected. Shrinking example: with 5 dots, selectedIndex 4 and 3 pages, dots 4 and 3
     * are removed and the selection moves to dot 2.
     */
    private fun updateDots() {
        val pager = this.viewPager
        val adapter = this.adapter
        if ((pager == null) || (adapter == null)) {
            removeAllViews()
            // Resetting to -1 matters, because a stale index would equal the pager position later
            // and make setSelectedDot skip marking the new dot.
            selectedIndex = -1
            visibility = View.GONE
            return
        } else {
            val count = adapter.itemCount
            if (count <= 1) {
                removeAllViews()
                selectedIndex = -1
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE

                // This local copy counts up as dots are added, so each createDot call gets its own
                // index; the property is read as this.childCount below.
                var childCount = childCount
                val pagerPosition = pager.currentItem
                if (count == childCount) {
                    if (pagerPosition != selectedIndex) {
                        setSelectedDot(pagerPosition)
                    }
                } else if (count > childCount) {
                    while (childCount < count) {
                        addView(createDot(childCount))
                        childCount++
                    }
                    if (pagerPosition != selectedIndex) {
                        setSelectedDot(pagerPosition)
                    }
                } else {
                    for (i in (childCount - 1) downTo count) {
                        removeViewAt(i)
                    }
                    if (selectedIndex >= this.childCount) {
                        setSelectedDot(this.childCount - 1)
                    }
                }
            }
        }
    }

    /**
     * Returns early when there are no dots or the position is already selected. A position beyond
     * the last dot is still stored, but getChildAt returns null for it, so no dot gets marked.
     */
    private fun setSelectedDot(position: Int) {
        if (childCount <= 0) {
            return
        }

        if (selectedIndex == position) {
            return
        }

        if (selectedIndex != -1) {
            val child = getChildAt(selectedIndex)
            if (child != null) {
                child.isSelected = false
                // requestLayout lets the dot be measured again after its selected state changes.
                child.requestLayout()
            }
        }

        selectedIndex = position

        if (selectedIndex != -1) {
            val child = getChildAt(selectedIndex)
            if (child != null) {
                child.isSelected = true
                child.requestLayout()
            }
        }
    }

    private fun createDot(index: Int): ImageView {
        val view = ImageView(context)
        val linearLayoutParams = getChildLayoutParamsForIndex(index)
        view.layoutParams =  linearLayoutParams
        view.setImageResource(dotResId)
        return view
    }

    /**
     * Only dots after the first get a start margin, so spacing sits between dots: 3 dots with
     * spacing 8 px give 16 px of gaps.
     */
    private fun getChildLayoutParamsForIndex(index: Int): ViewGroup.MarginLayoutParams {
        val params: ViewGroup.MarginLayoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (index > 0) {
            params.marginStart = dotSpacing
        }
        return params
    }

    private fun createPageChangeListener(): ViewPager2.OnPageChangeCallback {
        return object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Do nothing
            }

            override fun onPageSelected(position: Int) {
                setSelectedDot(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Do nothing
            }
        }
    }

    /**
     * Inserts and removes change the page count, so they rebuild the dots; range changes and moves
     * keep the count, so they are ignored.
     */
    private inner class AdapterObserver : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            updateDots()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            // Do nothing
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            // Do nothing
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            // Do nothing
        }
    }
}
