/*
 * Shows gallery images full screen in a ViewPager2 for a parent picker fragment, sharing that
 * parent's GalleryViewModel. onReadArguments must run before onInitViews: it fetches the
 * ViewModel, which both the pager adapter and the send-button label need. It also observes the
 * selected count so the label refreshes on every change. The page callback refreshes the "n/total"
 * indicator, and an RxBus EventCode tagged with this fragment's hashId closes the screen.
 * clearViews and onReset remove the callback and the observer, so later view or lifecycle rounds
 * do not register them twice.
 */
package com.dorveria.handshake.feature.image.view.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.gallery.model.GalleryViewModel
import com.dorveria.handshake.gallery.request.EventCode
import com.dorveria.handshake.capture.switchmap.FullscreenImageAdapter

class FullscreenImageViewerFragment : FDFragment() {

    private var viewPager: ViewPager2? = null
    private var pageIndicator: TextView? = null
    private var sendButton: TextView? = null
    private var pageIndex: Int = 0
    private var viewModel: GalleryViewModel? = null

    private val currentPosition: Int?
        get() = viewPager?.currentItem
    private val itemCount: Int?
        get() = viewPager?.adapter?.itemCount

    private val sendCountObserver: Observer<Int> = Observer { refreshSendButton() }
    private val pageChangeListener: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                refreshPageIndicator()
            }
        }

    companion object {

        fun newInstance(pageIndex: Int) = FullscreenImageViewerFragment().apply {
            // The start page is kept only in this field and is applied once the pager is built.
            this.pageIndex = pageIndex
        }
    }

    private fun setupPager() {
        // Without a ViewModel (no parent fragment) the pager is never looked up, so the indicator
        // text is never set.
        viewModel?.let { model ->
            viewPager = findView(R.id.vp_fullscreen_image_viewer) as ViewPager2?
            viewPager?.let {
                // Keeps two pages on each side of the current one attached, so neighbouring images
                // are ready when swiping.
                it.offscreenPageLimit = 2
                // The callback is registered before the adapter and start page are set, so a jump
                // to a different pageIndex fires onPageSelected and fills in the indicator.
                it.registerOnPageChangeCallback(pageChangeListener)
                it.adapter = FullscreenImageAdapter(model, hashId)
                it.setCurrentItem(pageIndex, false)
            }
        }
    }

    /**
     * The text is cleared when there is no pager or adapter; otherwise position 2 of 10 items
     * reads "3/10".
     */
    private fun refreshPageIndicator() {
        pageIndicator?.let {
            val position = currentPosition
            if (position == null) {
                it.text = null
            } else {
                val count = itemCount
                if (count == null) {
                    it.text = null
                } else {
                    it.text = "${position + 1}/$count"
                }
            }
        }
    }

    private fun refreshSendButton() {
        // With no ViewModel or no limit the label is plain "发送"; with 2 selected out of a limit of
        // 9 it reads "发送(2/9)".
        val maxSelect = viewModel?.getMaxSelect()
        sendButton?.text = maxSelect?.let {
            val selectCount = viewModel?.getSelectedCount()
            "发送(${selectCount}/${maxSelect})"
        } ?: "发送"
    }

    /**
     * 获取父 Fragment 的 ViewModel 并观察选中数量
     */
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // The provider is scoped to the parent fragment, so this screen gets the same
        // GalleryViewModel instance the parent uses.
        viewModel = parentFragment?.run {
            ViewModelProvider(this)[GalleryViewModel::class.java]
        }
        // Observing with this fragment as the owner stops delivery when it is destroyed; onReset
        // removes the observer earlier.
        viewModel?.getSelectedCountLiveData()?.observe(this, sendCountObserver)
    }

    /**
     * 移除选中数量的观察者
     */
    override fun onReset() {
        super.onReset()
        viewModel?.getSelectedCountLiveData()?.removeObserver(sendCountObserver)
    }

    /**
     * 初始化视图
     */
    override fun onInitViews(inState: Bundle?) {
        super.onInitViews(inState)
        pageIndicator = findView(R.id.tv_fullscreen_image_viewer_page) as TextView?

        sendButton = findView(R.id.bt_fullscreen_image_viewer_send) as TextView?
        sendButton?.setOnClickListener {
            (parentFragment as? SelectImageFragment)?.setupCloseButton()
        }
        refreshSendButton()

        setupPager()
    }

    override fun clearViews() {
        super.clearViews()
        pageIndicator = null
        sendButton = null
        // The same callback object is reused for each new view, so it is unregistered here before
        // setupPager registers it on the next pager.
        viewPager?.unregisterOnPageChangeCallback(pageChangeListener)
        viewPager = null
    }

    /**
     * 初始化事件订阅
     */
    override fun onInitSubscriptions() {
        // The filter compares the event's count field with hashId, so only events raised for this
        // instance trigger goBack; errors go to IgnoreThrowableAction.
        super.onInitSubscriptions()

        // 收到属于本界面的 EventCode 时返回
        addSubscription(bindUntilDestroy(
                RxBus.observe(EventCode::class.java)
                        .filter { eventCode ->
                            // 判断事件是否发生在本界面从而决定是否过滤该事件
                            eventCode.count == this@FullscreenImageViewerFragment.hashId
                        })
                .subscribe({ this@FullscreenImageViewerFragment.goBack() }, IgnoreThrowableAction()))
    }

    override fun getLayoutId() = R.layout.image_viewer_fullscreen_fragment
}
