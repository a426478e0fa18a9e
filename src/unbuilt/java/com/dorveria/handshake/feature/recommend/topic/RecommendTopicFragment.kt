package com.dorveria.handshake.feature.recommend.topic

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.Topic
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.rx.subscriber.ErrorSubscriber
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper

class RecommendTopicFragment : FDSwipeRefreshListFragment<RecommendTopicAdapter>(), BackPressHandler, ApplyTopicHelper.Callback {
    private var selectedTopic: Topic? = null

    private val applyTopicHelper = ApplyTopicHelper(this)

    private val handler = Handler()

    /**
     * Runs the delayed refresh posted by scheduleRefresh.
     */
    private val hideRunnable = Runnable {
        startRefresh()
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        setupSkipBanner()
    }

    override fun createAdapter(): RecommendTopicAdapter {
        return RecommendTopicAdapter(getInstanceKey())
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_list_swipe_refresh_recommend
    }

    override fun subscribeToTopicEvents() {
        super.subscribeToTopicEvents()

        // Only events carrying this fragment's instance key are handled, because the adapter was
        // created with the same key.
        addSubscription(
            bindToLifecycle(RxBus.toObservable(TopicApplyEvent::class.java)).filter { topicEventRxBus ->
                topicEventRxBus.instanceKey == getInstanceKey()
            }.subscribe({ topicEventRxBus ->
                bindTopic(topicEventRxBus.topic)
            }, ErrorSubscriber())
        )
    }

    /**
     * Read by ApplyTopicHelper while applying; null until a topic has been chosen.
     */
    override fun getTopicId(): String? = selectedTopic?.id

    override fun getTopicTitle(): String? = selectedTopic?.title

    override fun getTopicDescription(): String? = selectedTopic?.description

    override fun isPullToRefreshEnabled(): Boolean {
        return true
    }

    override fun loadData() {
        loadTopics()
    }

    /**
     * Returning true consumes the back press after the page is closed.
     */
    override fun onBackPressed(): Boolean {
        closePage()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending refresh so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(hideRunnable)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)

        setPageTag("refresh")
        lifecycle.addObserver(applyTopicHelper)
    }

    override fun onResume() {
        super.onResume()

        // Also true when hasLoadedData() returns null; refreshes only until data has loaded once.
        if (hasLoadedData() != true) {
            scheduleRefresh()
        }
    }

    private fun setupSkipBanner() {
        setToolbarTitle("猜你喜欢这些局，去聊聊看？")
        rightTextView?.text = "跳过"
        setNavigationIcon(0)
        setRightTextClickListener(View.OnClickListener { closePage() })
        toolbarDivider?.visibility = View.GONE
    }

    private fun scheduleRefresh() {
        handler.postDelayed(
            hideRunnable,
            300
        )
    }

    private fun loadTopics() {
        // A Throwable records failure, the argument-less callbacks record success and call
        // finishLoading, and received topics replace the adapter's list.
        addSubscription(
            bindToLifecycle(RecommendTopicApi.fetchTopics()).doOnError(object : rx.functions.Action1<Throwable> {
                override fun call(throwable: Throwable) {
                    setLoadSuccess(false)
                }
            }).doOnCompleted(object : rx.functions.Action0 {
                override fun call() {
                    setLoadSuccess(true)
                }
            }).doAfterTerminate(object : rx.functions.Action0 {
                override fun call() {
                    finishLoading()
                }
            }).subscribe(object : rx.functions.Action1<List<Topic>> {
                override fun call(items: List<Topic>) {
                    listAdapter?.setTopics(items)
                }
            }, ErrorHandler(this))
        )
    }

    private fun bindTopic(topic: Topic?) {
        // Taps during an apply are dropped, so selectedTopic cannot change while the helper reads
        // it.
        if (applyTopicHelper.isApplying()) return
        selectedTopic = topic
        applyTopicHelper.applyTopic()
    }

    companion object Factory {

        fun newInstance(): RecommendTopicFragment {
            return RecommendTopicFragment()
        }
    }
}
