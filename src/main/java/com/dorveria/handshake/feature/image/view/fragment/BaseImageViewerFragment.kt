/*
 * Provides the shared pager screen for viewing images. onInitViews looks up a container, a
 * page-indicator text and a HackProblematicViewPager from image_viewer_fragment, and clearViews
 * drops them again. Subclasses set the adapter through getViewPager and read the position with
 * currentPage and pageCount, which fall back to 0 while the views are absent. A page-change
 * listener keeps the "n/total" indicator current, and the transition animations are fixed for all
 * subclasses.
 */
package com.dorveria.handshake.feature.image.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.image.view.customview.HackProblematicViewPager

/**
 * 查看图片
 */
open class BaseImageViewerFragment : FDFragment() {

    private var container: RelativeLayout? = null
    private var pageIndicator: TextView? = null
    private var viewPager: HackProblematicViewPager? = null

    companion object

    /**
     * 当前索引：从0开始
     */
    protected fun currentPage() = viewPager?.currentItem ?: 0

    /**
     * 页数
     */
    protected fun pageCount() = viewPager?.adapter?.count ?: 0

    /**
     * 当前 viewPager 实例
     */
    protected fun getViewPager() = viewPager

    protected fun updateIndicator() {
        // Shows the 1-based page over the total, e.g. item 2 of 5 reads "3/5"; with no pager it
        // reads "1/0".
        pageIndicator?.text = "${currentPage() + 1}/${pageCount()}"
    }

    protected fun updateVisibility() {
        // The container holding the indicator is hidden when there is at most one page, which
        // includes the case where no adapter is set yet.
        container?.visibility = if (pageCount() > 1) View.VISIBLE else View.GONE
    }

    /**
     * 设置viewPager监听器
     */
    private fun setupPageListener() {
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateIndicator()
            }
        })
    }

    /**
     * 初始化视图
     */
    override fun onInitViews(inState: Bundle?) {
        super.onInitViews(inState)
        container = findView(R.id.rl_image_viewer_container) as RelativeLayout?
        updateVisibility()
        pageIndicator = findView(R.id.tv_image_viewer_page_indicator) as TextView?
        viewPager = findView(R.id.vp_image_viewer_pager) as HackProblematicViewPager?

        setupPageListener()
    }

    /**
     * 清空视图
     */
    override fun clearViews() {
        super.clearViews()
        // Dropping the references lets the views be collected while the fragment outlives its
        // view; the getters then return 0 or null.
        container = null
        pageIndicator = null
        viewPager = null
    }

    /**
     * fragment 过渡动画
     */
    final override fun getAnimationAttrs(): IntArray {
        return intArrayOf(R.anim.activity_scale_in_scale_out,
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in)
    }

    override fun getLayoutId() = R.layout.image_viewer_fragment
}
