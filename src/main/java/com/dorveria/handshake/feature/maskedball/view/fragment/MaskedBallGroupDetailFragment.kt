/*
 * Shows the detail page for a group of topics: it gets the group's topic list from the arguments
 * or the network, selects a topic, loads that topic's detail, and then refreshes the list adapter,
 * toolbar, bottom bar and date indicator. All page state lives in one
 * MaskedBallGroupDetailDataHelper, which is restored from saved JSON or built from the arguments,
 * and is shared with the helpers and the adapter. Control runs onRefresh → loadTopicGroups (until
 * the list has loaded) → setTopicList → loadDetail, which writes the results back into the data
 * helper. RxBus events, most of them filtered by this page's hash id, re-run refresh, switch the
 * selected tab or update the toolbar title. onReadArguments must run before any other callback,
 * because it initializes the lateinit fields that the other methods use.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallGroupDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.event.TimeChangedEvent
import com.dorveria.handshake.feature.maskedball.model.event.TimeSelectListExpandStateChangedEvent
import com.dorveria.handshake.feature.maskedball.model.event.TimeTabPositionChangedEvent
import com.dorveria.handshake.feature.maskedball.model.event.UpdateTopicTitleEvent
import com.dorveria.handshake.feature.maskedball.model.event.UpdateWebViewEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallDetailAdapter2
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatRoomDetailToolbarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.DateIndicatorListViewHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallDetailBottomBarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallDetailOutlookTestPopupHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.WebViewViewHolder
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.feature.outlook.event.TestPartCompletedEvent
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.model4.TopicGroup
import com.dorveria.handshake.model5.FlashTalkStatus
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MaskedBallGroupDetailFragment :
    MaskedBallListFragment<MaskedBallDetailAdapter2>(),
    WebViewViewHolder.OnPageFinishedCallback,
    CollectTopicHelper.CollectTopicCallback {
    // 局的组合列表是否已加载
    private var loaded = false
    /**
     * Set true when a detail stream completes and false when it fails; together with loaded it
     * decides setHasMore on the next detail result.
     */
    private var groupLoaded = false

    // 页面的数据仓库
    private lateinit var dataHelper: MaskedBallGroupDetailDataHelper

    /**
     * Compared with UpdateWebViewEvent.date so that only web-view updates for this source reach
     * reloadIfIdle.
     */
    private var sourceKey: String? = null

    /**
     * The nullable helpers are created in onReadArguments and cleared in onReset, which is why
     * every use goes through a safe call.
     */
    private var toolbarHelper: ChatRoomDetailToolbarHelper? = null

    // 页面的底部操作栏helper bottomBarHelper
    private lateinit var bottomBarHelper: MaskedBallDetailBottomBarHelper

    private var detailHelper: MaskedBallActionHelper? = null

    private var collectTopicHelper: CollectTopicHelper? = null

    private var applyTopicHelper: ApplyTopicHelper? = null

    private var outlookTestPopupHelper: MaskedBallDetailOutlookTestPopupHelper? = null
    /**
     * Created in onReadArguments; it is handed to the adapter as the item callback and is told
     * which room to listen to in updateHeaderVisibility.
     */
    private lateinit var chatNewsJsInterfaceHelper: TopicGroupJsInterface
    /**
     * Built together with the fragment; it receives the data helper in onReadArguments, its views
     * in onInitViews, and is released in clearViews.
     */
    private val dateIndicatorHelper = DateIndicatorListViewHelper(this)

    override fun onResume() {
        super.onResume()
        // retrieveSuccess is null until a detail load succeeds, so both never-loaded and failed
        // states schedule a refresh 300 ms later.
        if (dataHelper.retrieveSuccess != true) {
            scheduleDelayedRefresh()
        }
    }

    override fun onRefresh() {
        val topicId = dataHelper.getTopicId()
        // Once the group list has loaded and a topic is selected, only the detail is reloaded;
        // otherwise the list is fetched again, and that request goes on to load the detail itself.
        if (loaded && !topicId.isNullOrEmpty()) {
            loadDetail(topicId)
        } else {
            loadTopicGroups()
        }
    }

    override fun getDetailDataHelper(): MaskedBallDetailDataHelper = dataHelper

    // 页面的底部操作栏helper 父类-展开、收载状态
    override fun onLoadingChanged() {
        // A null adapter passes null as the expanded state.
        bottomBarHelper.updateState(adapter?.isExpanded)
    }

    // 输入 数据仓库->  输出 数据占位->UI
    override fun setupPlaceholder() {
        // Does nothing after onReset has cleared detailHelper.
        val helper = detailHelper ?: return
        // The topic title is what gets passed as hostId below.
        val openId = dataHelper.getTopicTitle()
        val topicDetail = dataHelper.topicDetail
        val topicId = topicDetail?.id
        val applicationDetail = dataHelper.application
        val applicationId = applicationDetail?.id
        helper.setChatInfo(
            hostId = openId,
            topicId = topicId,
            targetId = applicationId,
            topicName = topicDetail?.name,
            startTime = topicDetail?.dateStarted,
            defaultPageType = applicationDetail?.status,
            chatDuration = topicDetail?.duration,
            extraParam = topicDetail?.iconUrl,
            topicSort = topicDetail?.crowdType,
            isOnline = true
        )
    }

    // 展开列表，并刷新底部操作栏与列表
    override fun onPageReady() {
        adapter?.isExpanded = true
        // Read back from the adapter, so a null adapter yields null for the bottom bar.
        val isBottomExpanded = adapter?.isExpanded
        // 页面的底部操作栏helper 子类-展开、收载状态
        bottomBarHelper.updateState(isBottomExpanded)

        // Refreshes the adapter items now that the list is expanded.
        setupListeners()
    }

    // 恢复或创建数据仓库，并初始化各helper
    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        setRefreshMode("refresh")
        // newInstance keeps sourceKey in the analytics bundle's start-time slot.
        sourceKey = SensorsBundles.getFromStartTime(arguments)
        // State saved by onSaveState takes priority; when it is present, the isInitialized check
        // below keeps it and skips rebuilding from arguments.
        savedInstanceState?.getString("data-helper")?.let {
            dataHelper = Gson().fromJson(it, MaskedBallGroupDetailDataHelper::class.java)
        }
        dataHelper = if (!this::dataHelper.isInitialized) {
            val dataHelper = MaskedBallGroupDetailDataHelper()
            arguments?.run {
                val groupName = getString("topic_group_name")
                groupName?.let { dataHelper.groupName = it }
                // The invitation is stored as topicCodeNew; its topicCode is sent with the
                // group-list request, and its friend and inviter ids go to tracking.
                val invitationJson =
                    getString("invitation_key")
                invitationJson?.let {
                    val invitationInfo = Gson().fromJson(it, FlashTalkStatus::class.java)
                    dataHelper.topicCodeNew = invitationInfo
                }
            }
            dataHelper
        } else {
            dataHelper
        }
        // The data helper is registered as a lifecycle observer whether it was restored or newly
        // built.
        lifecycle.addObserver(dataHelper)

        chatNewsJsInterfaceHelper =
            TopicGroupJsInterface(this)

        detailHelper =
            MaskedBallActionHelper(this, "MaskedBallGroupDetailFragment")
        toolbarHelper = ChatRoomDetailToolbarHelper(this)
        outlookTestPopupHelper = MaskedBallDetailOutlookTestPopupHelper().also {
            lifecycle.addObserver(it)
        }

        // The date indicator must receive the data helper before onInitViews calls initView on it.
        dateIndicatorHelper.setDataHelper(dataHelper)

        // 页面的"关注"收藏helper collectTopicHelper
        collectTopicHelper = CollectTopicHelper().also { lifecycle.addObserver(it) }

        // bottomBarHelper is lateinit, so it must be created here before onInitViews binds its
        // views.
        bottomBarHelper = MaskedBallDetailBottomBarHelper(dataHelper, trackFrom)
        lifecycle.addObserver(bottomBarHelper)

        // 页面的"报名"配置helper
        applyTopicHelper = ApplyTopicHelper(dataHelper).also { lifecycle.addObserver(it) }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        if (outState != null) {
            // Saved under the same "data-helper" key that onReadArguments reads back.
            val json = Gson().toJson(dataHelper)
            outState.putString("data-helper", json)
        }
    }

    // 初始化view
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        toolbarHelper?.initView()
        outlookTestPopupHelper?.addScrollListener()
        bottomBarHelper.bindViews()
        dateIndicatorHelper.initView(rootView)

        // After restoring from saved state with a successful earlier load, the header is shown at
        // once instead of waiting for a new request.
        if (dataHelper.retrieveSuccess == true) {
            updateHeaderVisibility()
        }
    }

    // 更新toolbar按钮，测试用的局组合单独处理
    override fun setupAdapter() {
        // The last flag is false only when a test group name is configured and equals this group's
        // name. For example, testTopicName "A" with groupName "A" gives false, while an empty
        // config or "B" gives true.
        val config = AppOnlineConfigHelper.getFeatureConfig()
        val testGroupName = config?.testTopicName
        toolbarHelper?.updateMoreButton(
            true,
            false,
            false,
            testGroupName.isNullOrEmpty() || testGroupName != dataHelper.groupName
        )
    }

    override fun clearViews() {
        super.clearViews()
        bottomBarHelper.unbindViews()
        dateIndicatorHelper.release()
    }

    /**
     * The nullable helpers are removed as observers and cleared. bottomBarHelper stays assigned
     * and is only unregistered, and the isInitialized guard avoids an exception if onReadArguments
     * never ran.
     */
    override fun onReset() {
        super.onReset()
        detailHelper = null
        outlookTestPopupHelper?.let { helper -> lifecycle.removeObserver(helper) }
        outlookTestPopupHelper = null
        collectTopicHelper?.let { helper -> lifecycle.removeObserver(helper) }
        collectTopicHelper = null
        applyTopicHelper?.let { helper -> lifecycle.removeObserver(helper) }
        applyTopicHelper = null
        if (this::bottomBarHelper.isInitialized) {
            lifecycle.removeObserver(bottomBarHelper)
        }
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        detailHelper?.bindEvents()
        // Both PairWithFlag and EmptyHolder disable chat and run a full refresh.
        val subscription = bindToLifecycle(RxBus.observe(PairWithFlag::class.java))
            .subscribe(
                { event ->
                    setChatEnabled(false)
                    onRefresh()
                },
                IgnoreThrowableAction()
            )
        addSubscription(subscription)
        val subscription2 = bindToLifecycle(RxBus.observe(EmptyHolder::class.java))
            .subscribe(
                { event ->
                    setChatEnabled(false)
                    onRefresh()
                },
                IgnoreThrowableAction()
            )
        addSubscription(subscription2)
        // 登录消息
        val subscription3 = bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
            .subscribe(
                { event ->
                    setChatEnabled(event.title == "login_source_masked_ball_detail_fragment")
                    onRefresh()
                },
                IgnoreThrowableAction()
            )
        addSubscription(subscription3)
        val subscription4 = bindToLifecycle(RxBus.observe(TestPartCompletedEvent::class.java))
            .subscribe(
                { event -> onRefresh() },
                IgnoreThrowableAction()
            )
        addSubscription(subscription4)
        // 时间轴改变消息
        val subscription5 = bindToLifecycle(RxBus.observe(TimeChangedEvent::class.java))
            .filter { event -> event.pageId == getHashId() }
            .subscribe(
                { event ->
                    applyInvite(event.tabPosition, event.topicId)
                },
                IgnoreThrowableAction()
            )
        addSubscription(subscription5)
        // Passes only when the parent is a BaseFragment whose hash id matches the event's pageId
        // and sourceKey equals the event's date.
        val subscription6 = bindToLifecycle(RxBus.observe(UpdateWebViewEvent::class.java))
            .filter { event ->
                val parent = parentFragment
                val baseFragment: BaseFragment? = ((parent as? BaseFragment))
                baseFragment != null && baseFragment.getHashId() == event.pageId && sourceKey == event.date
            }
            .subscribe(
                { event ->
                    reloadIfIdle()
                },
                IgnoreThrowableAction()
            )
        addSubscription(subscription6)
        // 日期菜单展开、收起消息 ->刷新列表
        val subscription7 = bindToLifecycle(RxBus.observe(TimeSelectListExpandStateChangedEvent::class.java))
            .subscribe(
                { event ->
                    val expanded = event.isExpand ?: return@subscribe
                    dataHelper.topicDateList?.get(event.eventFilter)
                        ?.isExpand = expanded.not()
                    setupListeners()
                },
                IgnoreThrowableAction()
            )
        addSubscription(subscription7)
        // 时间轴选定消息
        val subscription8 = bindToLifecycle(RxBus.observe(TimeTabPositionChangedEvent::class.java))
            .filter { event -> event.pageId == getHashId() }
            .subscribe(
                { event ->
                    applyInvite(event.position, null)
                },
                IgnoreThrowableAction()
            )
        addSubscription(subscription8)
        // toolbar标题更新消息
        val subscription9 = bindToLifecycle(RxBus.observe(UpdateTopicTitleEvent::class.java))
            .filter { event -> getHashId() == event.pageId }
            .subscribe(
                { event ->
                    toolbarHelper?.setTitle(event.title)
                },
                IgnoreThrowableAction()
            )
        addSubscription(subscription9)
    }

    // 切换选中的局，必要时提示邀请人，再加载详情
    private fun applyInvite(tabPosition: Int, topicId: String?) {
        // selectTab updates the selection first, so the following checks and getTopicId see the
        // new tab.
        dataHelper.selectTab(tabPosition, topicId)
        if (dataHelper.isMatchedOtherTopic()) {
            // When the selection matched a topic other than the one invited to, the inviter's
            // display nickname is formatted into a toast; without invitationInfo, no toast is
            // shown.
            dataHelper.invitationInfo?.let { with(dataHelper) { it.getDisplayNickname() } }?.let { key ->
                showShortToast(String.format(getString(R.string.masked_ball_inviter_toast), key))
            }
        }
        // No detail request is made when the selected tab has no topic id.
        dataHelper.getTopicId()?.let { loadDetail(it) }
    }

    // 加载局详情
    private fun loadDetail(topicId: String) {
        // The invited topic name goes along with the id. doOnUnsubscribe stops the loading
        // indicator after completion, after an error or when the lifecycle ends.
        val subscription = bindToLifecycle(
            MaskedBallRepository.instance.fetchTopicInfoByLocation(
                topicId,
                dataHelper.getInvitedTopicName()
            )
        )
            .doOnError { groupLoaded = false }
            .doOnCompleted { groupLoaded = true }
            .doOnUnsubscribe { stopLoading() }
            .subscribe(
                { maskedBallInfo ->
                    this.setHasMore(groupLoaded || loaded)
                    // These three fields are always overwritten, with null when the response lacks
                    // that part.
                    dataHelper.topicDetail = maskedBallInfo.topicDetail?.value
                    dataHelper.application = maskedBallInfo.applicationDetail?.value
                    dataHelper.topicApplyMembers =
                        maskedBallInfo.appliedMembers?.value?.toMutableList()
                    // Only successful parts overwrite stored values; a failed collect-state or
                    // inviter part keeps the previous collect state or inviter.
                    maskedBallInfo.topicCollectState?.takeIf { it.isSuccess }?.let {
                        dataHelper.isCollected = it.value
                    }
                    maskedBallInfo.inviter?.takeIf { it.isSuccess }?.let {
                        dataHelper.invitationInfo = it.value
                    }
                    // Marking success stops onResume from scheduling further delayed refreshes.
                    dataHelper.retrieveSuccess = true
                    // The order matters: the list collapses first if there is no detail, then the
                    // header, tracking and placeholder click are updated from the new data.
                    updateLoadingState()
                    updateHeaderVisibility()
                    fillShareInfo()
                    setupPlaceholderClick()
                },
                HttpErrorToastHandler(this)
            )
        addSubscription(subscription)
    }

    // 加载局组合列表
    private fun loadTopicGroups() {
        // loaded ends up true only after a successful completion, which is the condition onRefresh
        // uses to skip this request next time.
        val subscription = bindToLifecycle(createTopicGroupIdObservable())
            .doOnError { loaded = false }
            .doOnCompleted { loaded = true }
            .subscribe(
                { topicGroups ->
                    dataHelper.setTopicList(topicGroups)
                    val id = dataHelper.getTopicId()
                    // Without a selected topic no detail request follows, so this branch must
                    // refresh the views and stop loading itself.
                    if (!id.isNullOrEmpty()) {
                        loadDetail(id)
                    } else {
                        refreshViews()
                        stopLoading()
                    }
                },
                object : HttpErrorToastHandler(context) {
                    override fun call(th: Throwable) {
                        super.call(th)
                        stopLoading()
                    }
                }
            )
        addSubscription(subscription)
    }

    private fun scheduleDelayedRefresh() {
        // bindToLifecycle drops the timer if the lifecycle ends before the 300 ms pass.
        val subscription = bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
            .subscribe({ refreshData() }, IgnoreThrowableAction())
        addSubscription(subscription)
    }

    // 请求组合的列表
    private fun createTopicGroupIdObservable(): Observable<List<TopicGroup>> {
        val host = arguments
        // A non-empty list passed in the arguments is emitted directly, and the return inside run
        // leaves the function. A missing key or an empty list falls through to the network
        // request.
        host?.getString("topic_group_id_list_key")
            ?.let {
                Gson().fromJson<List<TopicGroup>>(
                    it,
                    object : TypeToken<List<TopicGroup>>() {}.type
                )
            }
            ?.takeIf { it.isNotEmpty() }
            ?.run { return Observable.just(this) }
        val topicApi = RetrofitClient.getInstance()
            .create(TopicApi2::class.java)
        val groupName = dataHelper.groupName
        val topicCode = dataHelper.topicCodeNew?.topicCode
        // The request is made on the io scheduler with the group name and the invitation's topic
        // code, which may be null.
        return topicApi.getTopicGroups(null, groupName, topicCode)
            .subscribeOn(Schedulers.io())
    }

    private fun updateLoadingState() {
        // A response without topic detail collapses the list.
        if (dataHelper.topicDetail == null) {
            adapter?.isExpanded = false
        }
    }

    private fun updateHeaderVisibility() {
        // The latest application id may be null and is passed as is.
        val latestId = dataHelper.topicDetail?.latestApplicationId
        chatNewsJsInterfaceHelper.listenRoom(latestId)
        refreshViews()
        dateIndicatorHelper.scheduleRefresh()
    }

    private fun fillShareInfo() {
        tracker.let {
            it.pageName = "局聚合介绍"
            it.topicName = dataHelper.groupName
            val topicCode = dataHelper.topicCodeNew
            // Friend and inviter ids are tracked only when the page was opened with an invitation.
            topicCode?.let { code ->
                it.friendId = code.friendId
                it.inviterId = code.inviterId
            }
            val topicDetail = dataHelper.topicDetail
            it.templateType = topicDetail?.templateType
            it.ownerId = topicDetail?.adminAccount?.userId
            it.track()
        }
    }

    // 列表已绑定时刷新收藏状态
    private fun refreshAdapterItems() {
        // Skipped while no RecyclerView is attached.
        if (recyclerView != null) {
            adapter?.refreshCollectState()
        }
    }

    // 列表未展开时才刷新列表
    private fun reloadIfIdle() {
        // Reloads on web-view updates only while the list is attached and collapsed.
        if (recyclerView != null) {
            val adapter = adapter
            if (adapter != null && !adapter.isExpanded) {
                setupListeners()
            }
        }
    }

    override fun setupListeners() {
        if (recyclerView != null) {
            adapter?.refreshItems()
        }
    }

    /**
     * Stores the collect state first so that refreshCollectState reads the new value.
     */
    override fun setCollected(isCollected: Boolean) {
        dataHelper.isCollected = isCollected
        refreshAdapterItems()
    }

    /**
     * Builds the list adapter around the shared data helper, with this page's hash id as its flag
     * and the JS interface as its item callback.
     */
    override fun setupCloseButton(): MaskedBallDetailAdapter2? {
        return MaskedBallDetailAdapter2(
            fragment = this,
            dataHelper = dataHelper,
            flag = getHashId(),
            itemCallback = chatNewsJsInterfaceHelper
        )
    }

    /**
     * Tells the base class to refresh when the page starts, which enters onRefresh.
     */
    override fun isRefreshOnStart() = true

    override fun getLayoutId() = R.layout.fragment_masked_ball_group_detail

    /**
     * The group name serves as the template id.
     */
    override fun getTemplateId() = dataHelper.groupName

    override fun getTopicId() = dataHelper.getTopicId()

    override fun getIsCollected() = dataHelper.isCollected

    companion object {
        fun newInstance(topicGroupName: String,
                        topicIdList: List<TopicGroup>? = null,
                        invitationInfo: FlashTalkStatus? = null,
                        sectionId: String? = null,
                        openId: String? = null,
                        monthDate: String? = null,
                        sourceKey: String? = null,
                        detailId: String? = null
        ): MaskedBallGroupDetailFragment {
            val fragment = MaskedBallGroupDetailFragment()
            // sourceKey goes into the position that onReadArguments reads back with
            // getFromStartTime.
            val arguments = SensorsBundles.buildFromAll(
                sectionId,
                openId,
                detailId,
                null,
                monthDate,
                null,
                sourceKey
            )

            with(arguments) {
                // These keys are the ones onReadArguments and createTopicGroupIdObservable read;
                // the list and the invitation are stored as Gson JSON only when they are non-null.
                putString("topic_group_name", topicGroupName)
                if (topicIdList != null) {
                    val json = Gson().toJson(topicIdList)
                    putString("topic_group_id_list_key", json)
                }
                if (invitationInfo != null) {
                    val json = Gson().toJson(invitationInfo)
                    putString("invitation_key", json)
                }
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
