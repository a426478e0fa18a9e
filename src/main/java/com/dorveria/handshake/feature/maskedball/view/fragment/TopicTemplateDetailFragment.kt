/*
 * Shows a topic template's detail in a swipe-refresh list. The list is backed by one
 * TopicTemplateData that is either restored from saved JSON or created empty, and the adapter and
 * bottom helper both receive it. A refresh zips the detail request with the collect-state fetch;
 * on success, or on "topic_not_found", it fills the data and calls onTopicLoaded, which rejoins
 * the chat room and refreshes the views. Until a load succeeds, each onResume schedules a refresh
 * 300 ms later. The web view's onPageReady sets adapter.expanded, and the bottom bar is refreshed
 * only after that.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.google.gson.Gson
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.model4.EventInfo
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.datahelper.CollectTopicHelper
import com.dorveria.handshake.feature.maskedball.model.datahelper.TopicTemplateData
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.TopicTemplateDetailBottomHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.WebViewViewHolder
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 局的详情页 (topic 展示)
 */
class TopicTemplateDetailFragment :
        FDSwipeRefreshListFragment<MaskedBallAdapter>(),
        WebViewViewHolder.OnPageFinishedCallback, CollectTopicHelper.CollectTopicCallback {

    /**
     * Key for both the detail and the collect-state requests, and the value reported by
     * getTemplateId; it stays null when newInstance was given none.
     */
    private var templateName: String? = null

    /**
     * Must be assigned in onReadArguments before the bottom helper and adapter are built from it.
     */
    private lateinit var dataHelper: TopicTemplateData

    /**
     * Guards against overlapping detail requests and is cleared when the request terminates.
     */
    private var isGettingTemplateDetail = false

    private lateinit var topicTemplateDetailBottomHelper: TopicTemplateDetailBottomHelper

    private lateinit var chatNewsJsInterfaceHelper: TopicGroupJsInterface

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        refreshMode = "refresh"
        // Must be created before the restore branch below, because syncChatTopic uses it.
        chatNewsJsInterfaceHelper = TopicGroupJsInterface(this)
        templateName = arguments?.getString("template_name_key")

        // Restores the JSON written by onSaveState under the same key and rejoins the saved
        // topic's room right away.
        args?.getString("data-helper")?.let {
            dataHelper = Gson().fromJson(it, TopicTemplateData::class.java)
            syncChatTopic()
        }
        // On a first open there is no saved JSON, so an empty data object is used.
        if (!::dataHelper.isInitialized) {
            dataHelper = TopicTemplateData()
        }

        topicTemplateDetailBottomHelper = TopicTemplateDetailBottomHelper(dataHelper)
        // The bottom helper and a new CollectTopicHelper follow this fragment's lifecycle.
        lifecycle.addObserver(topicTemplateDetailBottomHelper)
        lifecycle.addObserver(CollectTopicHelper())
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        topicTemplateDetailBottomHelper.bindViews()
        // Data restored after an earlier successful load is shown at once, without a network call.
        if (dataHelper.retrieveSuccessful == true) {
            onTopicLoaded()
        }
    }

    override fun createAdapter(): MaskedBallAdapter {
        return MaskedBallAdapter(dataHelper, hashId, this, chatNewsJsInterfaceHelper)
    }

    override fun onResume() {
        super.onResume()
        // A null or false result means no load has succeeded yet, so a delayed refresh is
        // scheduled on every resume until one does.
        if (dataHelper.retrieveSuccessful != true) {
            setupPlaceholderClicks()
        }
    }

    override fun onRefresh() {
        getTopicDetail()
    }

    override fun onSaveState(args: Bundle?) {
        super.onSaveState(args)
        // The whole data object is saved so that onReadArguments can rebuild the screen without
        // refetching.
        args?.apply {
            val gson = Gson()
            putString("data-helper", gson.toJson(dataHelper))
        }
    }

    /**
     * Collect callback: the flag is stored for getIsCollected and the adapter redraws its collect
     * state.
     */
    override fun setCollected(isCollected: Boolean) {
        dataHelper.collected = isCollected
        hideLoading()
    }

    private fun syncChatTopic() {
        chatNewsJsInterfaceHelper.listenRoom(dataHelper.topicTemplate?.latestApplicationId)
    }

    private fun hideLoading() {
        // Before views exist or after they are cleared there is no list, so the adapter is left
        // alone.
        if (recyclerView == null) return
        adapter?.updateCollectState()
    }

    private fun updateTopicViews() {
        if (recyclerView != null) {
            adapter?.refreshItems()
        }
    }

    override fun onPageReady() {
        // Setting expanded lets pauseBottomHelper refresh the bottom bar on this pass and on later
        // loads.
        adapter?.expanded = true

        finishLoading()
    }

    private fun finishLoading() {
        pauseBottomHelper()
        updateTopicViews()
    }

    private fun pauseBottomHelper() {
        // Loads that finish before the page reports ready update only the list, not the bottom
        // bar.
        if (adapter?.expanded == true) {
            topicTemplateDetailBottomHelper.refreshView()
        }
    }

    private fun getTopicDetail() {
        // A refresh that arrives while a request is in flight is dropped, not queued.
        if (isGettingTemplateDetail) return

        isGettingTemplateDetail = true

        addSubscription(
                bindToLifecycle(Observable.zip(getTopicDetailObservable(), CollectTopicHelper.fetchCollectState(templateName)) { topic: EventInfo, collected: Boolean ->
                    Pair(topic, collected)
                })
                        .doOnTerminate {
                            // doOnTerminate runs on both completion and error, so the guard and
                            // the spinner are reset either way.
                            isGettingTemplateDetail = false
                            stopRefreshing()
                        }
                        .subscribe(
                                { pair: Pair<EventInfo, Boolean> ->
                                    run {
                                        // Marks the load as done and stores the topic and collect
                                        // state before views refresh, because onTopicLoaded reads
                                        // this data.
                                        dataHelper.retrieveSuccessful = true
                                        dataHelper.updateTemplate(pair.first, context)
                                        dataHelper.collected = pair.second
                                        onTopicLoaded()
                                        bindScheduleInfo()
                                    }
                                },
                                object : HttpErrorToastHandler(context) {
                                    override fun onHttpError(httpCode: Int, apiError: ApiError?) {
                                        // 局不存在时按加载成功处理, 展示空数据
                                        if (apiError?.code == "topic_not_found") {
                                            // Collect state is forced to false, and
                                            // bindScheduleInfo is skipped, so no page event is
                                            // tracked.
                                            dataHelper.retrieveSuccessful = true
                                            dataHelper.updateTemplate(null, context)
                                            dataHelper.collected = false
                                            onTopicLoaded()
                                        } else {
                                            // Other errors leave retrieveSuccessful unchanged, so
                                            // the next onResume tries again.
                                            super.onHttpError(httpCode, apiError)
                                        }
                                    }
                                }
                        )
        )
    }

    /**
     * 延迟 300 毫秒后刷新数据
     */
    private fun setupPlaceholderClicks() {
        // Timer errors are ignored, and the lifecycle binding ties the delayed refresh to this
        // fragment.
        addSubscription(
                bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                        .subscribe({ _ -> refreshData() }, IgnoreThrowableAction())
        )
    }

    /**
     * Only the template name is sent, with the first two parameters null; results come on the main
     * thread, so the subscriber can touch views and the data.
     */
    private fun getTopicDetailObservable() = RetrofitClient.getInstance().create(TopicApi2::class.java)
            .getSpecialTopicGroupDetail(null, null, templateName)
            .observeOn(AndroidSchedulers.mainThread())


    override fun getIsCollected(): Boolean? {
        return dataHelper.collected
    }

    override fun getTemplateId(): String? {
        return templateName
    }

    override fun getTopicId(): String? {
        // Null until a topic has loaded, and also after a "topic_not_found" response.
        return dataHelper.topicTemplate?.id
    }

    private fun onTopicLoaded() {
        // The room id can change with each load, so it is listened to again before the views
        // refresh.
        syncChatTopic()
        finishLoading()
    }

    override fun clearViews() {
        super.clearViews()
        // The bottom helper's views are cleared together with the list's.
        topicTemplateDetailBottomHelper.clearView()
    }

    private fun bindScheduleInfo() {
        // Fires the page event only after a successful detail fetch, using the loaded template's
        // id and name.
        tracker.pageName = "局介绍"
        tracker.pageType = "scheduling"
        tracker.templateId = dataHelper.topicTemplate?.id
        tracker.topicName = dataHelper.topicTemplate?.name
        tracker.track()

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_topic_template_detail
    }

    companion object FACTORY {
        fun newInstance(
                templateName: String? = null,
                category: String? = null,
                content: String? = null,
                order: String? = null,
                index: Int? = null
        ): TopicTemplateDetailFragment {
            val fragment = TopicTemplateDetailFragment()

            // The tracking arguments come from SensorsBundles; index is stored as a string, and
            // the template name is added only when it is non-null.
            val args = SensorsBundles.buildFrom(category, content, null, order, index?.toString(), null)

            if (templateName != null) args.putString("template_name_key", templateName)
            fragment.arguments = args
            return fragment
        }
    }
}
