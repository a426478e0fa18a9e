/*
 * Shows the result of a newcomer test as a swipe-refresh list, with all screen state kept in one
 * OutlookDetail object that the adapter and helpers share. onReadArguments fills that object from
 * saved JSON or from the arguments built by newInstance, then onInitViews binds the buttons and
 * onResume or a bus event triggers onRefresh. onRefresh loads the room, topic and card code
 * through retrieveRoomForGuide, redraws the adapter and buttons, and reports analytics properties.
 * Button clicks mostly post RxBus events tagged with a hashId rather than acting directly, and
 * join outcomes return through JoinRoomHelper.JoinCallback.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles as SourceArguments
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.app.sensors.track.util.trackClick
import com.dorveria.handshake.model4.CardResult
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.handshake.feature.maskedball.model.event.CountEvent
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.NewUserFightSeatFailedDialog
import com.dorveria.handshake.feature.maskedball.view.fragment.ShowNewUserChatRoleFragment
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper
import com.dorveria.handshake.feature.outlook.JoinEvent
import com.dorveria.handshake.feature.outlook.JoinRoomHelper
import com.dorveria.handshake.feature.outlook.retrieveRoomForGuide
import com.dorveria.handshake.feature.outlook.event.OutlookFilterEvent
import com.dorveria.handshake.feature.outlook.event.RequestRetestOutlookEvent
import com.dorveria.handshake.feature.outlook.view.DividerDecoration
import com.dorveria.handshake.feature.outlook.view.OutlookResultLayout
import com.dorveria.handshake.feature.outlook.view.adapter.OutlookRoomAdapter
import com.dorveria.handshake.feature.outlook.view.model.OutlookDetail
import com.dorveria.handshake.feature.outlook.view.dialog.LeadToListenDialog
import com.dorveria.handshake.feature.visitor.ListenRoomGlobal
import com.dorveria.handshake.feature.visitor.SaTrackingParams
import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.model5.PartInfo
import com.dorveria.handshake.model5.RoomTopic

/**
 * Acts as the list screen, the back-press listener, the layout's result callback and the join
 * callback, so this one class receives every outside signal the screen reacts to.
 */
class OutlookResultFragment :
        FDSwipeRefreshListFragment<OutlookRoomAdapter>(),
        BackPressHandler,
        OutlookResultLayout.ResultCallback,
        JoinRoomHelper.JoinCallback {

    /**
     * Must be assigned in onReadArguments before setupCloseButton builds the adapter, because the
     * adapter is given this same instance and reads its later changes.
     */
    private lateinit var dataHelper: OutlookDetail

    /**
     * Built with this fragment in onReadArguments, and told which room to listen to after each
     * successful load.
     */
    private lateinit var chatNewsHelper: TopicGroupJsInterface

    private var homeView: TextView? = null

    private var joinButton: TextView? = null

    private var actionGroup: Group? = null

    private var bottomTipView: TextView? = null

    private var isRefreshing = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_outlook_result
    }

    /**
     * The adapter is handed dataHelper and chatNewsHelper, so both lateinit fields have to exist
     * by the time this runs.
     */
    override fun setupCloseButton(): OutlookRoomAdapter {
        return OutlookRoomAdapter(dataHelper, chatNewsHelper, SA_APP_VIEW_SCREEN_HELPER)
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        setRefreshMode("refresh")
        // Saved state wins, so after recreation the earlier load result, including
        // retrieveSuccess, is reused instead of being rebuilt from the arguments.
        bundle?.getString(DATA_HELPER)?.let { serialized ->
            dataHelper = Gson().fromJson(serialized, OutlookDetail::class.java)
        }
        // With no saved JSON, the object is rebuilt from the strings newInstance put into the
        // fragment's own arguments.
        if (!::dataHelper.isInitialized) {
            dataHelper = OutlookDetail()
            dataHelper.testTitle = arguments?.getString(KEY_TEST_TITLE)?.let { serialized ->
                Gson().fromJson(serialized, PartInfo::class.java)
            }
            // A TypeToken is needed because a plain List class would lose the MatchProgress
            // element type.
            dataHelper.matchedPersons = arguments?.getString(KEY_MATCHED_PERSON_LIST)?.let { serialized ->
                Gson().fromJson(serialized, object : TypeToken<List<MatchProgress>>() {}.type)
            }
        }
        // Both helpers follow this fragment's lifecycle, and ApplyTopicHelper works on the same
        // dataHelper instance.
        lifecycle.addObserver(ApplyTopicHelper(dataHelper))
        lifecycle.addObserver(JoinRoomHelper())
        chatNewsHelper = TopicGroupJsInterface(this)
        // Comes last because the page type is read from dataHelper.testTitle, which is only set
        // above.
        trackPageTitle()
    }

    private fun trackPageTitle() {
        SA_APP_VIEW_SCREEN_HELPER.pageName = "新手三观鉴定结果"
        SA_APP_VIEW_SCREEN_HELPER.pageType = dataHelper.testTitle?.title
    }

    override fun onSaveState(bundle: Bundle?) {
        super.onSaveState(bundle)
        // Storing the whole object keeps retrieveSuccess, which decides whether the screen redraws
        // at once or fetches again.
        bundle?.putString(DATA_HELPER, Gson().toJson(dataHelper))
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        bottomTipView = findViewById(R.id.view_bottom_tip)
        bottomTipView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                (parentFragment as? FDFragment)?.run {
                    // Inside run, hashId resolves to the parent fragment's id, so listeners for
                    // the parent's events handle the retest request.
                    RxBus.post(RequestRetestOutlookEvent(hashId))
                }
            }
        })

        (recyclerView as? OutlookResultLayout)?.callback = this
        recyclerView?.addItemDecoration(DividerDecoration(
                resources.getDimensionPixelOffset(R.dimen.space_12),
                ContextCompat.getColor(requireContext(), R.color.colorF3F4F6)
        ))
        bindViews()

        // retrieveSuccess is null before any load, false after a failed one and true after
        // success, so only a restored successful state draws at once.
        if (dataHelper.retrieveSuccess == true) {
            refreshAll()
        }
    }

    override fun onResume() {
        super.onResume()
        // Any state other than true triggers a load, so a failed load is retried on every resume.
        if (dataHelper.retrieveSuccess != true) {
            refreshData()
        }
    }

    private fun refreshAll() {
        refreshAdapter()
        refreshViews()
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Only filter events carrying this screen's hashId cause a reload, so other screens on the
        // bus are ignored.
        addSubscription(bindToLifecycle(RxBus.toObservable(OutlookFilterEvent::class.java))
                .filter { it.eventFilter == hashId }
                .subscribe({ refreshData() }, IgnoreThrowableAction()))
    }

    override fun onRefresh() {
        // The flag is set on completion or on error, and loading is stopped in both cases after
        // the stream ends.
        addSubscription(bindToLifecycle(retrieveRoomForGuide(isParentInFlow()))
                .doOnCompleted { dataHelper.retrieveSuccess = true }
                .doOnError { dataHelper.retrieveSuccess = false }
                .doAfterTerminate {
                    isRefreshing = false
                    stopLoading()
                }
                .subscribe({
                    // Every field is copied with safe calls, so a null result clears cardCode,
                    // room, topic and testRecommendCanListen instead of keeping old values.
                    dataHelper.cardCode = it?.cardCode
                    dataHelper.room = it?.user
                    dataHelper.topic = it?.topic
                    dataHelper.testRecommendCanListen = it?.room
                    chatNewsHelper.listenRoom(it?.displayName())
                    // Redraws first so the analytics below read the freshly copied fields.
                    refreshAll()
                    updateAnalyticsProperties()
                }
                , HttpErrorToastHandler(this)))
    }

    private fun updateAnalyticsProperties() {
        SA_APP_VIEW_SCREEN_HELPER.run {
            // Joinable results report the room's topic and room id. Otherwise the standalone topic
            // is reported, and roomId is cleared.
            if (dataHelper.isRoomNamed) {
                // Room-based properties read from room.topic, while the else branch reads the
                // standalone topic object.
                topicId = dataHelper.room?.topic?.id
                topicName = dataHelper.room?.topic?.name
                topicSort = dataHelper.room?.topic?.crowdType
                startTime = dataHelper.room?.topic?.dateStarted
                chatDuration = dataHelper.room?.topic?.duration
                roomId = dataHelper.room?.id
                contentType = "立即加入"
            } else {
                topicId = dataHelper.topic?.id
                topicName = dataHelper.topic?.name
                topicSort = dataHelper.topic?.crowdType
                startTime = dataHelper.topic?.dateStarted
                chatDuration = dataHelper.topic?.duration
                roomId = null
                contentType = "去报名"
            }
            // Sent only after all properties above are set, once per successful load.
            track()
        }
    }

    override fun onResultReady() {
        // Called by OutlookResultLayout; the adapter items are left as they are.
        refreshViews()
    }

    private fun bindViews() {
        actionGroup = findViewById(R.id.group_each_other)
        bindHomeButton()
        onLoadingChanged()
    }

    private fun onLoadingChanged() {
        // Binds the join button; its click branch follows the same isRoomNamed test that
        // updateButtons uses for the label, so the action matches the text shown.
        joinButton = findViewById(R.id.tv_join)
        joinButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                if (dataHelper.isRoomNamed) {
                    trackElementClick("立即加入")
                    // Ids are passed even when null, and the listener of JoinEvent is left to
                    // handle them.
                    RxBus.post(JoinEvent(
                            hashId,
                            dataHelper.room?.topic?.id,
                            dataHelper.room?.id,
                            dataHelper.cardCode
                    ))
                } else {
                    trackElementClick("立即报名")
                    // Without a joinable room the click asks for sign-up through CountEvent
                    // instead of joining.
                    RxBus.post(CountEvent(hashId))
                }
            }
        })
    }

    private fun bindHomeButton() {
        homeView = findViewById(R.id.tv_home)
        homeView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                trackElementClick("去首页")
                showLeadToListenDialog()
            }
        })
    }

    private fun showLeadToListenDialog() {
        // The dialog is offered only when a recommended room id exists; otherwise the home action
        // runs at once.
        if (!dataHelper.testRecommendCanListen?.room?.id.isNullOrEmpty()) {
            // Taken before the dialog opens, so the answer acts on the room that was shown.
            val roomId = dataHelper.testRecommendCanListen?.room?.id
            LeadToListenDialog.newInstance(dataHelper
                    .testRecommendCanListen?.room
                    ?.run { toChatRoleInfo(this) })
                    .observeResult()
                    .subscribe({ shouldListen ->
                        if (shouldListen) {
                            // Yes opens the listen guide, and no falls through to the plain home
                            // action; errors and completion of this subscription are ignored.
                            roomId?.run { showListenGuide(this) }
                        } else {
                            onPostSetup()
                        }
                    }, {}, {})
        } else {
            onPostSetup()
        }
    }

    private fun onPostSetup() {
        // Every home path ends here, except a listen attempt that stops at the login check.
        RxBus.post(ResIdHolder())
    }

    private fun showListenGuide(it: String) {
        // When requireLogin returns false the method returns without posting ResIdHolder.
        if (!UserSession.requireLogin()) {
            return
        }
        val params = SaTrackingParams.Builder().apply {
            setRoomId(it)
            // The screen's hashId is sent as the token, next to the room id and a fixed source
            // label.
            setToken(hashId.toString())
            setSaFrom("guide_back_to_listen")
        }

        // The lambda shows any message as a toast, posts ResIdHolder and returns true.
        ListenRoomGlobal.enterRoom(params.buildTopic()) {
            it.message?.let {
                showShortToast(it)
            }
            onPostSetup()
            return@enterRoom true
        }
    }

    private fun refreshViews() {
        updateButtons()
        updateTipVisibility()
    }

    override fun onBackPressed(): Boolean {
        trackElementClick("返回")
        // Only records the click; returning false leaves the back press to be handled elsewhere.
        return false
    }

    override fun onJoinSuccess(result: CardResult) {
        result?.run {
            val topicId = application?.topicId
            val applicationId = application?.id
            val parterResponse = application?.roomChatId
            val characterInfo = character
            // All three ids and the character must be present, or the role screen is skipped
            // without notice.
            if (topicId.isNullOrEmpty() || applicationId.isNullOrEmpty()
                    || parterResponse.isNullOrEmpty() || characterInfo == null) {
                return@run
            }
            ShowNewUserChatRoleFragment.newInstance(
                    topicId,
                    applicationId,
                    parterResponse,
                    characterInfo,
                    dataHelper.room?.let { toChatRoleInfo(it) }
            ).postShowEvent()
        }

    }

    private fun toChatRoleInfo(it: RoomTopic): SaTopic {
        // Fields go in the order id, name, duration, start time, crowd type, all read from the
        // nested topic.
        return SaTopic(it.topic?.id, it.topic?.name, it.topic?.duration, it.topic?.dateStarted, it.topic?.crowdType)
    }

    override fun onJoinError(id: String?) {
        // Shows the failure dialog with this screen's hashId and the id from the join helper.
        NewUserFightSeatFailedDialog.newInstance(this.hashId, id).show()
    }

    private fun trackElementClick(content: String) {
        val properties = HashMap<String, Any>()
        // Every click is sent with the same single property key, and only its text differs.
        properties["element_content"] = content
        SA_APP_VIEW_SCREEN_HELPER.trackClick(properties)
    }

    private fun updateButtons() {
        joinButton?.run {
            text = if (dataHelper.isRoomNamed) "立即加入" else "立即报名"
        }
        actionGroup?.run {
            // The action group follows setupPlaceholderClicks, so it hides when neither a room nor
            // an expanded topic is available.
            visibility = if (setupPlaceholderClicks()) View.VISIBLE else View.GONE
        }
    }

    private fun refreshAdapter() {
        (recyclerView?.adapter as? OutlookRoomAdapter)?.refreshItems()
    }

    private fun updateTipVisibility() {
        bottomTipView?.run {
            // The tip needs the same condition plus not being inside the guide flow, so guided
            // users never see it.
            visibility = if (setupPlaceholderClicks() && !isParentInFlow()) View.VISIBLE else View.GONE
        }
    }

    /**
     * 是否是流程化的一部分
     */
    private fun isParentInFlow(): Boolean {
        // True only when the parent is an OutlookFragment in guide mode; the same flag is passed
        // to retrieveRoomForGuide.
        return (parentFragment as? OutlookFragment)?.isGuideMode == true
    }

    private fun setupPlaceholderClicks(): Boolean {
        // For example, a named room gives true; otherwise topic id "t1" with an expanded adapter
        // gives true, and an empty topic id gives false whatever the adapter state.
        return dataHelper.isRoomNamed
                || (!dataHelper.topic?.id.isNullOrEmpty()
                && adapter?.expanded == true)
    }

    companion object {

        private const val KEY_TEST_TITLE = "test_title"

        private const val KEY_MATCHED_PERSON_LIST = "matched_person_list"

        /**
         * Key for the saved-state JSON; the two keys above are only for the arguments from
         * newInstance.
         */
        private const val DATA_HELPER = "data-helper"

        fun newInstance(
                testTitle: PartInfo?,
                matchedPersons: List<MatchProgress>?,
                sourceId: String?,
                sourcePage: String?,
                pageTitle: String?
        ): OutlookResultFragment {
            val fragment = OutlookResultFragment()
            val gson = Gson()
            // The source id, page and title go through SourceArguments, and the JSON strings are
            // added to the same bundle.
            fragment.arguments = SourceArguments.buildFrom(
                    sourceId,
                    sourcePage,
                    null,
                    null,
                    pageTitle,
                    null
            ).apply {
                // Gson writes a null value as the text "null", which fromJson reads back as null,
                // so missing inputs come back as null fields.
                putString(KEY_TEST_TITLE, gson.toJson(testTitle))
                putString(KEY_MATCHED_PERSON_LIST, gson.toJson(matchedPersons))
            }
            return fragment
        }

    }

}
