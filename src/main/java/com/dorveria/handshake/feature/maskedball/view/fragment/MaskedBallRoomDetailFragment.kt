/*
 * Shows a masked-ball topic room as a swipe-refresh list and, when an applicationId is present,
 * adds bottom buttons for publishing into the topic and for starting a say-hello. onReadArguments
 * restores a MaskedBallRoomDetailDataHelper from Gson JSON saved by onSaveState, or creates a new
 * one, and builds the toolbar and member helpers. onRefresh fetches topic, application and room
 * detail together and writes them into the data helper. updateUi then pushes that state to the
 * toolbar, the member helper, the bottom buttons and the adapter, which shares the same helper.
 * onResume schedules a refresh after 300 ms until one succeeds, and FoldTopicInfoEvent carrying
 * this fragment's hashId flips the fold state.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.square.model.ApplicationAssociate
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository
import com.dorveria.handshake.feature.maskedball.model.chat.setFloatingButtonStyle
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.FoldTopicInfoEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.RoomDetailAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.ChatRoomDetailToolbarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper
import com.dorveria.handshake.feature.square.view.fragment.PublishFragment
import rx.Observable
import java.util.concurrent.TimeUnit

class MaskedBallRoomDetailFragment : FDSwipeRefreshListFragment<RoomDetailAdapter>(),
        MaskedBallActionHelper.PageInfo {

    /**
     * Assigned in onReadArguments; every later use depends on that having run, because reading an
     * unset lateinit throws.
     */
    private lateinit var dataHelper: MaskedBallRoomDetailDataHelper

    private var topicId: String? = null
    private var applicationId: String? = null

    private var publishButton: AppCompatTextView? = null
    private var sayHelloButton: AppCompatTextView? = null

    private var toolbarHelper: ChatRoomDetailToolbarHelper? = null
    private var memberHelper: MaskedBallActionHelper? = null

    // 没有applicationId时返回true
    private fun setupPlaceholderClicks(): Boolean {
        // An empty string counts the same as null, so "" hides the bottom area and skips its click
        // listeners just as a missing id does.
        return applicationId.isNullOrEmpty()
    }

    private fun onLoadingChanged() {
        val relatedTopicId = dataHelper.getTopicId()
        // Uses the topic id held by the data helper, not the topicId argument; if that id is still
        // empty, or there is no applicationId, a click does nothing.
        if (relatedTopicId.isNullOrEmpty() || applicationId.isNullOrEmpty()) {
            return
        }

        // The !! cannot throw here, because the guard above already returned on a null or empty
        // applicationId.
        val fragment = PublishFragment.build(
                applicationAssociate = ApplicationAssociate(applicationId!!, relatedTopicId),
                source = "chat_detail_dynamics"
        )
        fragment.postShowEvent()
    }

    /**
     * 点击按钮拉起打招呼
     */
    private fun openSayHello() {
        // When isInTalkingPeriod() is false, only the toast is shown. With no applicationId,
        // nothing happens at all.
        if (dataHelper.isInTalkingPeriod()) {
            applicationId?.let {
                val fragment = SayHelloFragment.newInstance(it,
                        true)
                fragment.postShowEvent()
            }
        } else {
            showShortToast("连麦24小时之后，不能再打招呼了哦")
        }
    }

    private fun updateUi() {
        val data = dataHelper
        // The second flag is true only when an applicationId exists.
        toolbarHelper?.updateMoreButton(data.isDataLoaded(),
                !setupPlaceholderClicks(), data.shouldShowMembers, data.isTalking)

        val topic = data.topicDetail
        memberHelper?.setChatInfo(topicId = topic?.id, topicName = topic?.name,
                startTime = topic?.dateStarted,
                targetId = applicationId, defaultPageType = data.getApplicationStatus())

        refreshViews()
    }

    private fun updateBottomViews() {
        if (setupPlaceholderClicks()) {
            // 没有applicationId时底部不展示
            return
        }

        publishButton?.visibility = View.VISIBLE

        sayHelloButton?.let { view ->
            if (dataHelper.hasOtherMembers()) {
                view.visibility = View.VISIBLE
                view.setFloatingButtonStyle(dataHelper.isInTalkingPeriod())
            } else {
                view.visibility = View.GONE
            }
        }
        // This runs on every updateUi, so the tracking call repeats after each successful fetch.
        SensorsTracker.trackEvent(
                publishButton,
                tracker,
                hashMapOf<String, Any?>(
                        "element_content" to "在该主题发帖",
                        "room_id" to dataHelper.roomDetail?.room?.id
                ))
    }

    /**
     * @see refreshViews()
     */
    private fun refreshState() {
        adapter.refresh()
    }

    private fun refreshViews() {
        // The bottom buttons are updated first, then the adapter, which reads the same dataHelper.
        updateBottomViews()
        refreshState()
    }

    override fun onRefresh() {
        val topicId = topicId
        // With no topic id there is nothing to fetch, so stopLoading ends the loading state that
        // the refresh started.
        if (topicId.isNullOrEmpty()) {
            stopLoading()
            return
        }

        // The flag is set true when the fetch delivers a result and reset on error, so onResume
        // retries after a failure. doOnTerminate stops loading on both paths.
        addSubscription(bindToLifecycle(MaskedBallRepository.instance.fetchTopicInfoWithApplicant(topicId, applicationId))
                .doOnError { isRefreshDataSuccessfully = false }
                .doOnNext { isRefreshDataSuccessfully = true }
                .doOnTerminate { stopLoading() }
                .subscribe({ result ->
                    dataHelper.topicDetail = result.topicDetail?.value
                    // Each part of the result is optional; a missing part sets its helper field to
                    // null rather than keeping the previous value.
                    dataHelper.application = result.applicationDetail?.value
                    dataHelper.roomDetail = result.roomDetail?.value
                    updateUi()

                    // Tracking runs after updateUi, so the page event uses the application status
                    // that was just stored.
                    trackDetail(dataHelper.topicDetail, dataHelper.getApplicationStatus())
                }, HttpErrorToastHandler(this)))
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        memberHelper?.bindEvents()

        addSubscription(bindToLifecycle(RxBus.observe(FoldTopicInfoEvent::class.java)
                .filter {
                    // Matching on hashId limits the event to this fragment instance; the adapter
                    // receives the same hashId in createAdapter.
                    it.eventFilter == hashId
                })
                .subscribe({
                    // The flag is toggled, not set, so two events restore the original state; only
                    // the adapter is refreshed, not the bottom buttons.
                    dataHelper.isFolded = !dataHelper.isFolded
                    refreshState()
                }, IgnoreThrowableAction()))
    }

    private fun trackDetail(topic: TopicDetail2?, appStatus: String?) {
        // With no topic, no page event is sent at all.
        topic ?: return
        tracker.pageName = "局介绍"
        tracker.pageType = appStatus
        // scene is assigned only for guide topics; for other topics it keeps whatever value the
        // tracker already holds.
        if (topic.topicType == "guide") {
            tracker.scene = "quick_enroll"
        }
        tracker.topicId = topic.id
        tracker.topicName = topic.name
        tracker.startTime = topic.dateStarted
        tracker.chatDuration = topic.duration
        tracker.topicSort = topic.crowdType
        tracker.track()
    }

    override fun onResume() {
        super.onResume()
        // A refresh is retried on every resume until one succeeds, with a 300 ms delay passed
        // through bindToLifecycle before refreshData.
        if (isRefreshDataSuccessfully != true) {
            // 没有数据则加载数据
            addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({
                        refreshData()
                    }, IgnoreThrowableAction()))
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        toolbarHelper?.initView()
        onPostSetup()

        // When restored state says data was loaded, the UI is rebuilt from the restored helper
        // without waiting for a new fetch.
        if (isRefreshDataSuccessfully == true) {
            updateUi()
        }

    }

    override fun createAdapter(): RoomDetailAdapter {
        return RoomDetailAdapter(hashId, dataHelper)
    }

    override fun getLayoutId(): Int {
        return R.layout.f_frag_maskedball_room_detail
    }

    /**
     * 初始化点击相关的placeholder
     */
    private fun onPostSetup() {
        // Both buttons are looked up regardless, but listeners are attached only when an
        // applicationId exists.
        publishButton = findViewById(R.id.button_fixed1) as AppCompatTextView?

        publishButton?.let { view ->
            if (!setupPlaceholderClicks()) {
                view.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, v: View?) {
                        onLoadingChanged()
                    }
                })
            }

        }
        sayHelloButton = findViewById(R.id.button_fixed2) as AppCompatTextView?
        sayHelloButton?.let { view ->
            if (!setupPlaceholderClicks()) {
                view.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, v: View?) {
                        openSayHello()
                    }
                })
            }
        }
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)

        setRefreshMode("refresh")

        // The ids come from the fragment's own bundle, while the restore flag and helper JSON come
        // from the bundle parameter passed in.
        topicId = this.arguments?.getString(ARG_TOPIC_ID)
        applicationId = this.arguments?.getString(ARG_APPLICATION_ID)
        // With no bundle or key the flag is false, so a fresh fragment fetches on its first
        // resume.
        isRefreshDataSuccessfully = arguments?.getBoolean(RETRIEVE_DATA_STATE_KEY) ?: false

        arguments?.getString(DATA_HELPER)?.let {
            // Restores the helper serialized by onSaveState; on a fresh open the key is absent and
            // a new helper is created below.
            dataHelper = Gson().fromJson(it, MaskedBallRoomDetailDataHelper::class.java)
        }
        if (!this::dataHelper.isInitialized) {
            dataHelper = MaskedBallRoomDetailDataHelper()

            // With no applicationId, a newly created helper starts unfolded.
            if (setupPlaceholderClicks()) {
                dataHelper.isFolded = false
            }
        }
        
        // Registered only after the helper is final, so the instance that observes the lifecycle
        // is the restored or new one actually in use.
        lifecycle.addObserver(dataHelper)

        toolbarHelper = ChatRoomDetailToolbarHelper(this)
        memberHelper = MaskedBallActionHelper(this, pageFrom = "GroupMembersFragment")
    }

    /**
     * The PageInfo answers used by MaskedBallActionHelper are read straight from the data helper.
     */
    override fun getPageType(): String? {
        return dataHelper.getApplicationStatus()
    }

    override fun canApplyAgain(): Boolean {
        return dataHelper.isEnded
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)

        if (outState != null) {
            outState.putBoolean(RETRIEVE_DATA_STATE_KEY, isRefreshDataSuccessfully)

            // The whole helper is saved as JSON, so every field it holds must round-trip through
            // Gson for restoring to work.
            val json = Gson().toJson(dataHelper)
            outState.putString(DATA_HELPER, json)
        }
    }

    companion object {
        /**
         * Only the two id keys are set by newInstance; the other two are written in onSaveState
         * and read back in onReadArguments.
         */
        private const val ARG_TOPIC_ID = "param_topic_id"
        private const val ARG_APPLICATION_ID = "param_application_id"

        private const val RETRIEVE_DATA_STATE_KEY = "retrieve_data_state_key"
        private const val DATA_HELPER = "data-helper"

        fun newInstance(
                topicId: String,
                applicationId: String? = null,
                viewId: String? = null,
                viewName: String? = null,
                pageName: String? = null
        ): MaskedBallRoomDetailFragment {
            return MaskedBallRoomDetailFragment().apply {
                arguments = SensorsBundles.buildFrom(
                        viewId,
                        null,
                        null,
                        pageName,
                        viewName,
                        null
                ).apply {
                    putString(ARG_TOPIC_ID, topicId)
                    // applicationId is stored only when given, so a missing one reads back as null
                    // and the bottom buttons stay hidden.
                    if (applicationId != null) {
                        putString(ARG_APPLICATION_ID, applicationId)
                    }
                }
            }
        }
    }

}
