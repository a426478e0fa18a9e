/*
 * Shows a swipe-to-refresh list of recommended topics under a skip banner and supplies the
 * ApplyTopicCallback values for ApplyTopicHelper. loadData fetches topics into the adapter and
 * records whether the load completed, and onResume schedules another refresh until one has
 * succeeded. Apply taps arrive over RxBus, are matched by hashId, and set selectedTopic, which the
 * callback getters read.
 */
package com.dorveria.handshake.feature.recommend.topic

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.Topic
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorSubscriber
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.model.event.CountEvent
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper

class RecommendTopicFragment : FDSwipeRefreshListFragment<RecommendTopicAdapter>(), BackPressHandler, ApplyTopicHelper.ApplyTopicCallback {
    /**
     * Set only by bindTopic; while it is null, every getter that reads it returns null.
     */
    private var selectedTopic: Topic? = null

    private val applyTopicHelper = ApplyTopicHelper(this)

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the fragment.
     */
    private val handler = Handler()

    /**
     * Starts a refresh; onDestroy removes it so it cannot fire after the fragment is destroyed.
     */
    private val hideRunnable = Runnable {
        startRefresh()
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        setupSkipBanner()
    }

    override fun createAdapter(): RecommendTopicAdapter {
        return RecommendTopicAdapter(hashId)
    }

    fun isLoadMoreEnabled(): Boolean {
        return false
    }

    fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_list_swipe_refresh_recommend
    }

    override fun registerEvents() {
        super.registerEvents()

        // Events whose instanceKey differs from this fragment's hashId are dropped, so taps in
        // another instance's list leave this selection alone.
        addSubscription(
            bindToLifecycle(RxBus.toObservable(TopicApplyEvent::class.java)).filter { topicEventRxBus ->
                topicEventRxBus.instanceKey == hashId
            }.subscribe({ topicEventRxBus ->
                bindTopic(topicEventRxBus.topic)
            }, ErrorSubscriber())
        )
    }

    override fun getTopicId(): String? = selectedTopic?.id

    override fun getTopicName(): String? = selectedTopic?.title

    fun getTopicDescription(): String? = selectedTopic?.description

    /** No invite code, maverick source or booking applies to a recommended topic. */
    override fun getTopicTitle(): String? = null

    override fun getSourceId(): String? = null

    override fun isCancelling(): Boolean = false

    /**
     * ApplyTopicHelper receives the selected topic's startTime here, not its id.
     */
    override fun getMaskedBallId(): String? = selectedTopic?.startTime

    fun isPullToRefreshEnabled(): Boolean {
        return true
    }

    override fun loadData() {
        loadTopics()
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes every back press, so the default back handling never runs after
        // popToRoot.
        popToRoot()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(hideRunnable)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        setMode("refresh")
        lifecycle.addObserver(applyTopicHelper)
    }

    override fun onResume() {
        super.onResume()

        // Refreshes only until data has loaded once.
        if (!lastRefreshSucceeded) {
            scheduleRefresh()
        }
    }

    private fun setupSkipBanner() {
        setTitle("猜你喜欢这些局，去聊聊看？")
        setActionText("跳过")
        (backButton as? ImageView)?.setImageResource(0)
        setActionOnClick(View.OnClickListener { popToRoot() })
        setDividerVisibility(View.GONE)
    }

    private fun scheduleRefresh() {
        // Example: a resume at time t with no successful load yet triggers startRefresh at t + 300
        // ms.
        handler.postDelayed(
            hideRunnable,
            300
        )
    }

    private fun loadTopics() {
        // A Throwable records failure, the argument-less callbacks record success and call
        // stopLoading, and received topics replace the adapter's list.
        addSubscription(
            bindToLifecycle(RecommendTopicApi.fetchTopics()).doOnError(object : rx.functions.Action1<Throwable> {
                override fun call(throwable: Throwable) {
                    setLastRefreshSucceeded(false)
                }
            }).doOnCompleted(object : rx.functions.Action0 {
                override fun call() {
                    setLastRefreshSucceeded(true)
                }
            }).doAfterTerminate(object : rx.functions.Action0 {
                override fun call() {
                    stopLoading()
                }
            }).subscribe(object : rx.functions.Action1<List<Topic>> {
                override fun call(items: List<Topic>) {
                    // If the adapter is null, the received list is dropped.
                    adapter?.setTopics(items)
                }
            }, ErrorHandler(this))
        )
    }

    private fun bindTopic(topic: Topic?) {
        // Selections that arrive while an application is in progress are ignored, so the callback
        // getters keep reporting the topic being applied.
        if (applyTopicHelper.isApplying()) return
        selectedTopic = topic
        // Each accepted selection posts a CountEvent tagged with this fragment's hashId.
        RxBus.post(CountEvent(hashId))
    }

    companion object Factory {

        fun newInstance(): RecommendTopicFragment {
            return RecommendTopicFragment()
        }
    }
}
