/*
 * Shows a two-page image guide in a ViewPager, logs the page view, and requests the guide's A/B
 * group on each resume until one request completes, passing the result to AbTestGroupLogger. An
 * IntPair event carrying this fragment's hashId and 0 arms auto-scrolling. setupCloseButton runs
 * both on that event and on each resume. Only the first call that finds the fragment armed,
 * resumed and visible can schedule a jump to the last page two seconds later. pager is bound in
 * onInitViews and cleared in clearViews.
 */
package com.dorveria.handshake.guide

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.R
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.start.view.adapter.GuidePagerAdapter
import com.dorveria.handshake.ids.IntPair
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper
import java.util.concurrent.TimeUnit

/** 引导页
 *
 */
class GuideFragment : FDFragment() {

    private val pageResIds = intArrayOf(
            R.drawable.guide_page_1,
            R.drawable.guide_page_2
    )
    /**
     * Only the matching RxBus event sets this, and nothing here resets it.
     */
    private var canAutoScroll = false
    /**
     * Set before the page check, so the jump is tried at most once; if the pager is not on page 0
     * at that moment, no jump ever happens.
     */
    private var autoScrollPending = false
    private var pager: ViewPager? = null
    /**
     * Set only when a request completes; an error leaves it false, so the next resume asks again.
     */
    private var guideShown = false

    /**
     * 基础设置
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_guide
    }

    override fun clearViews() {
        super.clearViews()

        pager = null
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Only events addressed to this instance with second 0 arm scrolling; for example,
        // (hashId, 1) is ignored.
        addSubscription(bindToLifecycle(RxBus.observe(IntPair::class.java))
                .filter(rx.functions.Func1<IntPair, Boolean> { it.first == hashId && it.second == 0 })
                .subscribe({
                    canAutoScroll = true
                    setupCloseButton()
                }, IgnoreThrowableAction()))
    }

    /**
     * 获取引导页 AB 分组，并尝试自动翻页
     */
    override fun onResume() {
        super.onResume()

        if (!guideShown) {
            bindToLifecycle(RetrofitClient.getInstance().create<AccountApi>(AccountApi::class.java)
                    .getAbTestGroup(null, "syGuide", SensorsAnalyticsHelper.getInstance().getAnonymousId2())
                    .subscribeOn(rx.schedulers.Schedulers.io()))
                    .doOnCompleted(rx.functions.Action0 { guideShown = true })
                    .subscribe(AbTestGroupLogger, IgnoreThrowableAction())
                    .run { addSubscription(this) }
        }

        // Repeated here because the arming event may arrive while the fragment is not yet resumed
        // or visible.
        setupCloseButton()
    }

    /**
     * 满足条件时自动翻到最后一页
     */
    private fun setupCloseButton() {
        if (autoScrollPending || !isResumed || !isVisible || !canAutoScroll) {
            return
        }

        autoScrollPending = true

        // 2s 后跳转到最后一页
        if (pager?.currentItem == 0) {
            // With two pages the target is index 1, scrolled with animation; pager is read again
            // when the timer fires, so a cleared view does nothing.
            addSubscription(bindToLifecycle(rx.Observable.timer(2L, TimeUnit.SECONDS))
                    .subscribe({ pager?.setCurrentItem(pageResIds.size - 1, true) },
                            IgnoreThrowableAction()))
        }
    }

    /**
     * 页面打点
     */
    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)

        tracker.pageName = "引导"
        tracker.track()
    }

    /**
     * 初始化控件
     */
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        pager = findViewById(R.id.pager) as ViewPager?
        pager?.apply {
            // For two pages the limit is 1, which keeps the other page alive while swiping.
            offscreenPageLimit = pageResIds.size - 1
            adapter = GuidePagerAdapter(this@GuideFragment, pageResIds)
        }
    }

    companion object {
        public fun newInstance(): GuideFragment {
            return GuideFragment()
        }
    }
}
