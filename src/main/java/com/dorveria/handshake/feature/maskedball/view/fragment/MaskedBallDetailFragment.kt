/*
 * Shows the detail page for one topic as a list, filled from a single fetch of that topic's info
 * for the current application. onReadArguments must run first: it reads the ids, creates the
 * shared MaskedBallDetailDataHelper and the helpers, and registers several of them on the
 * lifecycle. loadDetail copies each fetch result into the data helper, which the adapter, bottom
 * bar and apply helper also read, and then redraws the views and reports page tracking. The first
 * fetch starts shortly after resume, and RxBus events from other screens start later fetches or
 * refresh the list.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.holder.EmptyHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository
import com.dorveria.handshake.feature.maskedball.model.datahelper.CollectTopicHelper
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as TopicStatusChangedEvent
import com.dorveria.handshake.feature.maskedball.model.event.UpdateWebViewEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallDetailAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatRoomDetailToolbarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallDetailBottomBarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallDetailOutlookTestPopupHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.WebViewViewHolder.OnPageFinishedCallback
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.feature.outlook.event.TestPartCompletedEvent
import rx.Observable
import java.util.concurrent.TimeUnit

class MaskedBallDetailFragment : MaskedBallListFragment<MaskedBallDetailAdapter>(),
    OnPageFinishedCallback, CollectTopicHelper.CollectTopicCallback {

    /**
     * Set in onReadArguments and shared with the adapter, bottom bar and apply helper, so any read
     * before that call throws.
     */
    lateinit var dataHelper: MaskedBallDetailDataHelper
    /**
     * Becomes true when a fetch completes and false when one fails; it decides whether onResume
     * schedules a fetch and whether onInitViews redraws at once.
     */
    private var isLoaded = false
    /**
     * Set to null in clearViews, which turns the later bindEvents and setChatInfo calls into
     * no-ops.
     */
    private var detailHelper: MaskedBallActionHelper? = null
    private var toolbarHelper: ChatRoomDetailToolbarHelper? = null
    private lateinit var bottomBarHelper: MaskedBallDetailBottomBarHelper
    private var outlookTestPopupHelper: MaskedBallDetailOutlookTestPopupHelper? = null
    private lateinit var chatNewsJsInterfaceHelper: TopicGroupJsInterface

    private var topicId: String? = null
    private var applicationId: String? = null
    private var sourceId: String? = null

    override fun setupAdapter() {
        // Share is shown when no test topic name is configured or it differs from the loaded
        // topic's name; if the online config is null, topicRule is null and share stays on.
        val topicRule = AppOnlineConfigHelper.getOnlineConfig()?.testTopicName
        toolbarHelper?.updateMoreButton(
            dataHelper.isDataLoaded(),
            dataHelper.isQuit(),
            showShare = topicRule.isNullOrEmpty() || topicRule != dataHelper.getTopicName()
        )
    }

    override fun clearViews() {
        super.clearViews()
        detailHelper = null
        // The observer is removed before the reference is dropped, so the lifecycle stops calling
        // back into the old popup helper.
        outlookTestPopupHelper?.also {
            lifecycle.removeObserver(it)
        }
        outlookTestPopupHelper = null
    }

    override fun onReset() {
        super.onReset()
        // Pairs with bindViews in onInitViews.
        bottomBarHelper.unbindViews()
    }

    override fun getClassName(): String {
        // The topic id makes the name differ per topic; with no arguments the suffix reads "null".
        return "${MaskedBallDetailFragment::class.java.name}@topic:" +
                "${arguments?.getString("topic-id")}"
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        detailHelper?.bindEvents()

        addSubscription(
            bindToLifecycle(RxBus.observe(TopicStatusChangedEvent::class.java)).subscribe(
                {
                    // Chat is switched off before the refetch so it stays off while the new data
                    // loads.
                    setChatEnabled(false)

                    refreshData2()
                },
                IgnoreThrowableAction()
            )
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(EmptyHolder::class.java)).subscribe(
                {
                    setChatEnabled(false)

                    refreshData2()
                },
                IgnoreThrowableAction()
            )
        )

        // 仅当登录来源是本页面时开启聊天
        addSubscription(
            bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java)).subscribe(
                {
                    // Any other login source title turns chat off.
                    setChatEnabled(it.title == "login_source_masked_ball_detail_fragment")

                    refreshData2()
                },
                IgnoreThrowableAction()
            )
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(TestPartCompletedEvent::class.java)).subscribe(
                {
                    // Refetches without changing the chat state.
                    refreshData2()
                },
                IgnoreThrowableAction()
            )
        )

        // 只处理发给当前父页面的事件
        addSubscription(
            bindToLifecycle(RxBus.observe(UpdateWebViewEvent::class.java))
                .filter {
                    // A parent that is not a BaseFragment, or no parent at all, drops every event;
                    // otherwise both the parent's hash id and the page id must match.
                    return@filter (parentFragment as? BaseFragment)?.let { baseFragment ->
                        baseFragment.getHashId() == it.date && sourceId == it.pageId
                    } ?: false
                }
                .subscribe(
                    {
                        reloadOnAppear()
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    override fun onResume() {
        super.onResume()

        // Loading waits 300 ms after resume. Once a fetch has completed, later resumes skip this,
        // and bindToLifecycle drops the timer if the lifecycle ends first.
        if (!isLoaded) {
            // A resume that comes before any fetch has completed adds one more timer, so several
            // quick resumes can start several fetches.
            addSubscription(
                bindToLifecycle(
                    Observable.timer(
                        300,
                        TimeUnit.MILLISECONDS
                    )
                ).subscribe(
                    {
                        onRefresh()
                    },
                    IgnoreThrowableAction()
                )
            )
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh, the resume timer and every bus event all lead to this one fetch.
        refreshData2()
    }

    // 加载数据
    private fun loadDetail() {
        // With no topic id nothing is fetched and isLoaded stays false, so each resume schedules
        // another attempt.
        if (topicId.isNullOrEmpty()) {
            return
        }

        addSubscription(
            bindToLifecycle(
                MaskedBallRepository.fetchTopicInfoForUser(
                    topicId = topicId!!, userId = applicationId
                )
            )
                .doOnError {
                    // A failure clears the flag so the next resume tries again; the error itself
                    // goes to HttpErrorToastHandler.
                    isLoaded = false
                }
                .doOnCompleted {
                    isLoaded = true
                }
                .doOnCompleted {
                    // In this chain loading stops only on completion.
                    stopLoading()
                }
                .subscribe(
                    {
                        // isLoaded is read here inside onNext, while doOnCompleted only sets it
                        // when the stream ends.
                        setHasMore(isLoaded)

                        // Each field is overwritten on every result, with null when that part is
                        // missing.
                        dataHelper.topicDetail = it.topicDetail?.value
                        dataHelper.application = it.applicationDetail?.value

                        dataHelper.topicApplyMembers = it.appliedMembers?.value?.toMutableList()
                        // A failed collect state keeps the earlier value, including one set
                        // through setCollected.
                        if (it.topicCollectState?.isSuccess == true) {
                            dataHelper.isCollected = it.topicCollectState?.value
                        }

                        checkEmptyState()
                        // The room id may be null when the topic has no latest application.
                        chatNewsJsInterfaceHelper.listenRoom(dataHelper.topicDetail?.latestApplicationId)

                        // The data helper is filled first because the redraw, the tracking and the
                        // placeholder setup all read from it.
                        refreshViews()

                        applyShareInfo()

                        setupPlaceholderClick()
                    },
                    HttpErrorToastHandler(this)
                )
        )
    }

    // 没有话题详情时收起列表
    private fun checkEmptyState() {
        // A null detail collapses the list, which reloadOnAppear later treats as not expanded.
        if (dataHelper.topicDetail == null) {
            // collapse
            adapter?.expanded = false
        }
    }

    // 上报页面统计信息
    private fun applyShareInfo() {
        tracker.also {
            it.pageName = "局介绍"
            it.pageType = dataHelper.getApplicationStatus()

            // When an application exists, its topic supplies the id, name, start time and
            // duration; otherwise they come from the topic detail.
            if (dataHelper.hasApplication()) { // 有报名信息情况下
                dataHelper.application?.topic?.apply {
                    it.topicId = id
                    it.topicName = name
                    it.startTime = dateStarted
                    it.contentId = duration?.toString()
                }
            } else {
                dataHelper.topicDetail?.apply {
                    it.topicId = id
                    it.topicName = name
                    it.startTime = dateStarted
                    it.contentId = duration?.toString()
                }
            }

            // Rank score and content name always come from the topic detail, whatever branch ran
            // above.
            it.rankScore = dataHelper.topicDetail?.label
            it.contentName = dataHelper.topicDetail?.adminAccount?.nickname
            // Sent once for every successful result, after all fields are set.
            it.track()
        }

    }

    // 刷新数据
    private fun refreshData2() {
        loadDetail()
    }

    // 刷新列表
    private fun refreshList() {
        // Before the view exists, or after it is gone, nothing is refreshed.
        if (recyclerView != null) {
            adapter?.refreshItems()
        }
    }

    // 列表不在加载中时重新加载
    private fun reloadOnAppear() {
        if (recyclerView == null) {
            return
        }

        adapter?.also {
            // Only a collapsed list is refreshed; an expanded one is left as it is.
            if (!it.expanded) {
                setupListeners()
            }
        }
    }

    override fun onLoadingChanged() {
        // The bottom bar gets null when there is no adapter.
        bottomBarHelper.updateState(adapter?.expanded)
    }

    // 把话题和报名信息同步给 MaskedBallActionHelper
    override fun setupPlaceholder() {
        // Sends the current topic and application fields, which are null until a fetch has filled
        // them.
        detailHelper?.setChatInfo(
            null,
            dataHelper.topicDetail?.id,
            dataHelper.application?.id,
            topicName = dataHelper.topicDetail?.name,
            inviteText = dataHelper.topicDetail?.intro,
            startTime = dataHelper.topicDetail?.dateStarted,
            extraParam = dataHelper.topicDetail?.templateType,
            topicSort = dataHelper.topicDetail?.crowdType,
            defaultPageType = dataHelper.application?.status,
            isOnline = true
        )
    }

    override fun setupListeners() {
        if (recyclerView == null) {
            return
        }

        // setupListeners does nothing more than refresh the adapter, and only while the list view
        // exists.
        adapter?.refreshItems()
    }

    // 收藏结果回调
    override fun setCollected(collected: Boolean) {
        // The next successful fetch with a collect state overwrites this value.
        dataHelper.isCollected = collected
        refreshList()
    }

    override fun getIsCollected(): Boolean? = dataHelper.isCollected

    override fun getTemplateId(): String? = dataHelper.topicDetail?.templateId

    override fun getTopicId(): String? = topicId

    override fun getDetailDataHelper(): MaskedBallDetailDataHelper = dataHelper

    /**
     * Needs dataHelper and chatNewsJsInterfaceHelper, so it must run after onReadArguments.
     */
    override fun createAdapter(): MaskedBallDetailAdapter =
        MaskedBallDetailAdapter(
            dataHelper, getHashId(), this, chatNewsJsInterfaceHelper
        )

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)

        setRefreshMode("refresh")

        // Created before the adapter, which receives it in createAdapter.
        chatNewsJsInterfaceHelper = TopicGroupJsInterface(this)

        // These keys match the ones newInstance writes; a missing key leaves the id null.
        this.arguments?.also {
            topicId = it.getString("topic-id")
            applicationId = it.getString("application-id")
        }

        // Data
        this.dataHelper = MaskedBallDetailDataHelper()

        // Action
        this.detailHelper = MaskedBallActionHelper(this, "MaskedBallDetailFragment")

        // Toolbar
        toolbarHelper = ChatRoomDetailToolbarHelper(this@MaskedBallDetailFragment, false)

        // Kept both as a local and as a field so clearViews can remove the same instance.
        val popupHelper = MaskedBallDetailOutlookTestPopupHelper()
        outlookTestPopupHelper = popupHelper

        dataHelper.also {
            lifecycle.addObserver(it)
        }

        lifecycle.addObserver(popupHelper)

        // No field keeps this helper or ApplyTopicHelper; the lifecycle holds the only reference
        // here.
        lifecycle.addObserver(
            CollectTopicHelper()
        )

        // The trackFrom value is passed to the bottom bar helper along with the shared data
        // helper.
        bottomBarHelper = MaskedBallDetailBottomBarHelper(dataHelper, trackFrom).also {
            lifecycle.addObserver(it)
        }

        lifecycle.addObserver(
            ApplyTopicHelper(dataHelper)
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_chat_room_detail

    override fun onInitViews(arguments: Bundle?) {
        super.onInitViews(arguments)

        // 页面初始化渲染
        toolbarHelper?.initView()

        // 测试弹窗检查
        outlookTestPopupHelper?.addScrollListener()

        bottomBarHelper.bindViews()

        // When a fetch finished before the views were recreated, they are drawn from the data
        // helper at once.
        if (isLoaded) {
            refreshViews()
        }
    }

    override fun onPageReady() {
        // A finished page load expands the list, syncs the bottom bar with that state and
        // refreshes the items.
        adapter?.expanded = true
        bottomBarHelper.updateState(adapter?.expanded)
        setupListeners()
    }

    companion object {

        fun newInstance(
            topicId: String,
            applicationId: String? = null,
            sourcePlat: String? = null,
            sourceName: String? = null,
            previousName: String? = null,
            previousId: String? = null
        ): MaskedBallDetailFragment {
            val fragment = MaskedBallDetailFragment()
            // Source arguments go into the bundle, with two nulls for the last parameters, and the
            // two ids are added under the keys onReadArguments reads.
            SensorsBundles.buildFrom(
                sourcePlat, sourceName, previousName, previousId,
                null, null
            ).also {
                it.putString("topic-id", topicId)
                it.putString("application-id", applicationId)
                fragment.arguments = it
            }
            return fragment
        }

    }

}
