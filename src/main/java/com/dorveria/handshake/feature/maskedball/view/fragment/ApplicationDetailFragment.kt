/*
 * Shows one party application's detail page as a swipe-refresh list backed by an
 * ApplicationDetailDataHelper. onReadArguments must run first: it restores that helper from saved
 * JSON or builds it from the topic and application ids, and creates the JS interface and lifecycle
 * helpers that createAdapter and the event handlers use. A refresh loads topic info and members
 * through MaskedBallRepository. It binds the result into the helper, then re-applies the empty
 * state, share info and adapter rows. Event bus subscriptions, each matched by topic id,
 * application id or page id, start reloads, fold toggles, cancellation and sign-in countdown
 * updates.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.biggroupchat.view.dialogfragment.NewUserAppliedGuideDialog
import com.dorveria.handshake.feature.biggroupchat.view.fragment.BigGroupChatDetailFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.MatchHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.SignInHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.datahelper.ApplicationDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.CancelJoinPartyEvent
import com.dorveria.handshake.feature.maskedball.model.event.FoldTopicInfoEvent
import com.dorveria.handshake.feature.maskedball.model.event.IdHolder
import com.dorveria.handshake.feature.maskedball.model.event.NoticeSignInEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender as ChatMessageApi
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository
import com.dorveria.handshake.feature.maskedball.view.adapter.ApplicationDetailAdapter
import com.dorveria.handshake.feature.maskedball.view.dialog.reported.ApplySucessGuideDialog
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow
import com.dorveria.handshake.feature.maskedball.view.viewholder.WebViewViewHolder
import com.dorveria.handshake.feature.outlook.event.TestPartCompletedEvent
import com.dorveria.handshake.feature.visitor.RandomListenHelper
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.calendar.CalendarEventHelper
import com.dorveria.handshake.journal.request.JournalKey
import com.dorveria.handshake.holder.EmptyHolder
import com.dorveria.handshake.network.model.webview.StringValue as WebViewEvent
import java.util.HashMap
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Acts as the web view holder's page-finished callback through onPageReady, and as a back-press
 * handler that hands navigation to BackStackManager.
 */
class ApplicationDetailFragment :
    FDSwipeRefreshListFragment<ApplicationDetailAdapter>(),
    WebViewViewHolder.OnPageFinishedCallback,
    BackPressHandler {

    /**
     * Drops the three helpers. onReadArguments creates them again, and every use goes through ?.
     * so the gap in between is tolerated.
     */
    override fun onReset() {
        super.onReset()
        shareHelper = null
        signInHelper = null
        matchHelper = null
    }

    private var emptyLayout: ConstraintLayout? = null
    private var moreButton: ImageView? = null
    private var titleView6: TextView? = null

    /**
     * Assigned only in onReadArguments; createAdapter, onSaveState and every subscription read it,
     * so they all depend on that call having run first.
     */
    private lateinit var dataHelper: ApplicationDetailDataHelper
    /**
     * Becomes true when a load completes and false when one fails. While false, onResume schedules
     * another refresh; when true, onInitViews rebinds the loaded data without fetching.
     */
    private var hasLoaded: Boolean = false
    /**
     * View type of the first visible adapter row, recomputed on every scroll callback and used
     * only to choose the title text.
     */
    private var firstItemType: ApplicationDetailAdapter.ItemViewType? = null
    private var shareHelper: MaskedBallActionHelper? = null
    private var signInHelper: SignInHelper? = null
    private var matchHelper: MatchHelper? = null
    private lateinit var chatNewsJsInterfaceHelper: TopicGroupJsInterface

    /**
     * Makes the inviter toast show at most once per fragment instance, even though every
     * successful load calls handleInviterInfo.
     */
    private var inviterInfoHandled: Boolean = false  // 邀请者信息已经处理

    /**
     * Latest millisUntilFinished received from NoticeSignInEvent, 0 until the first event. It is
     * passed to the more menu and checked by the new-user guide timer.
     */
    private var elapsedMillis: Long = 0

    /**
     * Runs after each successful load. If the "inviter_info_key" argument is absent the flag stays
     * false, so later loads simply check again.
     */
    private fun handleInviterInfo() {
        if (inviterInfoHandled) {
            return
        }
        val inviterInfo = arguments?.getString("inviter_info_key")
        if (inviterInfo != null) {
            // 处理邀请者信息
            inviterInfoHandled = true
            showToast(inviterInfo)
        }
    }

    private fun updateEmptyState() {
        // topicDetail stays null until bindMaskedBallInfo supplies one, so before the first load
        // the empty layout shows instead of the list.
        val topic = dataHelper.topicDetail
        if (topic == null) {
            emptyLayout?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            emptyLayout?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    /**
     * The type must be recomputed before updateTitleText reads firstItemType.
     */
    private fun refreshTitleState() {
        firstItemType = getFirstVisibleItemType()
        updateTitleText()
    }

    private var giftAnimationView: LottieAnimationView? = null  // 新人专享礼物动画

    private fun updateGiftVisibility() {
        // Re-evaluated at view setup and again after observeUserUpdate stores a fresh account, so
        // the gift appears as soon as the account flag changes.
        if (UserSession.isAccountFlagTwo()) {
            giftAnimationView?.visibility = View.VISIBLE
        } else {
            giftAnimationView?.visibility = View.GONE
        }
    }

    private fun bindShareInfo() {
        // Each value comes from applicationDetail and is null before a load, so calling this early
        // passes all nulls. The first argument is always null and isOnline is always true.
        shareHelper?.setChatInfo(
            null,
            topicId = dataHelper.applicationDetail?.topic?.id,
            targetId = dataHelper.applicationDetail?.id,
            roomId = dataHelper.applicationDetail?.roomId,
            topicName = dataHelper.applicationDetail?.topic?.name,
            topicSort = dataHelper.applicationDetail?.topic?.crowdType,
            inviteText = dataHelper.applicationDetail?.topic?.intro,
            startTime = dataHelper.applicationDetail?.topic?.dateStarted,
            chatDuration = dataHelper.applicationDetail?.topic?.duration,
            defaultPageType = dataHelper.applicationDetail?.status,
            isOnline = true
        )
    }

    private fun refreshAdapterItems() {
        // Only rebuilds rows once the list view exists, so calls made before onInitViews do
        // nothing.
        recyclerView?.let {
            adapter?.refresh()
        }
    }

    // 更新标题文本
    private fun updateTitleText() {
        // Nothing to update until setupPlaceholderClicks has bound the title view.
        val titleView = titleView6 ?: return
        // The toolbar title is blank while the application-name row is the first visible row, and
        // shows the topic name once that row has scrolled off. For example, at the top of the list
        // the title is "", and after scrolling down it shows the topic name.
        titleView.text = if (firstItemType == ApplicationDetailAdapter.ItemViewType.APPLICATION_NAME) {
            ""
        } else {
            dataHelper.applicationDetail?.topic?.name
        }
    }

    private fun setupScrollListener2() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Handler() binds to the looper of the current thread, so the recompute runs as a
                // later message instead of inside the scroll callback itself.
                Handler().post {
                    refreshTitleState()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                refreshTitleState()
            }
        })
    }

    /**
     * Fetches the account again on the io scheduler and stores it in UserSession. Gift visibility
     * and the new-user guide check then run against the new account. Errors are ignored, and the
     * call is tied to the fragment lifecycle.
     */
    private fun observeUserUpdate() {
        addSubscription(
            bindToLifecycle(
                RetrofitClient.getInstance()
                    .create(AccountApi::class.java)
                    .getAccount(null)
                    .subscribeOn(Schedulers.io())
            ).subscribe(Action1<UserDetail> { account ->
                UserSession.setAccount(account)
                updateGiftVisibility()
                showNewUserGuide()
            }, IgnoreThrowableAction())
        )
    }

    /**
     * Visibility first, then share data, then rows, all read from the helper that was just bound.
     */
    private fun refreshContent() {
        updateEmptyState()
        bindShareInfo()
        refreshAdapterItems()
    }

    /**
     * Returns null when the list view is missing, the layout manager is not linear, the adapter is
     * a different type, or the position is out of range. An empty list reports NO_POSITION (-1),
     * which the range check rejects.
     */
    private fun getFirstVisibleItemType(): ApplicationDetailAdapter.ItemViewType? {

        var ret: ApplicationDetailAdapter.ItemViewType? = null

        val recyclerView = recyclerView ?: return ret
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val position = layoutManager?.findFirstVisibleItemPosition()
        if (position != null) {
            val adapter = recyclerView.adapter as? ApplicationDetailAdapter
            if (adapter != null) {
                val itemCount = adapter.itemCount
                if (position in 0 until itemCount) {
                    val itemInfo = adapter.getItemInfo(position)
                    ret = itemInfo?.viewType
                }
            }
        }

        return ret
    }

    /**
     * Needs dataHelper and chatNewsJsInterfaceHelper, both of which are lateinit and set in
     * onReadArguments.
     */
    override fun createAdapter(): ApplicationDetailAdapter {
        return ApplicationDetailAdapter(
            dataHelper,
            getPageId(),
            this,
            chatNewsJsInterfaceHelper,
        )
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        // Serializes the whole data helper with Gson under "data-helper", the same key
        // onReadArguments reads back.
        outState?.putString("data-helper", Gson().toJson(dataHelper))
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)

        setRefreshMode("refresh")

        // A serialized helper in the bundle takes priority over rebuilding one from ids.
        arguments?.getString("data-helper")?.let {
            dataHelper = Gson().fromJson(it, ApplicationDetailDataHelper::class.java)
        }
        // Without saved state, builds a fresh helper from "topic-id" and "application-id" in the
        // fragment's own arguments, the keys newInstance writes.
        if (!::dataHelper.isInitialized) {
            val helper = ApplicationDetailDataHelper()
            this.arguments?.let {
                helper.topicId = it.getString("topic-id")
                helper.applicationId = it.getString("application-id")
            }
            dataHelper = helper
        }
        // Registered whichever path produced the helper, so it follows the fragment lifecycle in
        // both cases.
        lifecycle.addObserver(dataHelper)

        chatNewsJsInterfaceHelper = TopicGroupJsInterface(this)

        this.signInHelper = SignInHelper()
        lifecycle.addObserver(signInHelper!!)

        this.matchHelper = MatchHelper()
        lifecycle.addObserver(this.matchHelper!!)

        // The helper instance is not kept in a field; only the lifecycle holds it.
        lifecycle.addObserver(RandomListenHelper())

        shareHelper = MaskedBallActionHelper(this, "ApplicationDetailFragment")

        // One-time guide gated by a preference flag. The flag is set right after posting, so later
        // openings skip the dialog.
        if (!PrefsStore.getBoolean("invite_friend_apply_guide")) {
            (ApplySucessGuideDialog()).postEmptyEvent()
            PrefsStore.putBoolean("invite_friend_apply_guide", true)
        }
    }

    /**
     * Called when a web view row finishes loading. It switches the adapter to full-detail mode and
     * rebuilds the rows.
     */
    override fun onPageReady() {
        adapter?.setFullDetail(true)
        refreshAdapterItems()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_application_detail
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // Inside ApplicationDetailFragment2 the host's bar is the one bar.
        if (parentFragment != null) { toolbar?.visibility = View.GONE; setDividerVisibility(View.GONE) }

        emptyLayout = findViewById(R.id.page_view_root)

        setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground2))

        // When views are recreated after a completed load, the existing data is shown again
        // without a new fetch.
        if (hasLoaded) {
            refreshContent()
        }

        setupPlaceholderClicks()

        setupScrollListener2()

        // 新人专享礼物
        giftAnimationView = findViewById<LottieAnimationView>(R.id.view_gift)
        giftAnimationView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {

                // Records the click with a fixed element text before the gift page opens.
                trackConfirmedClick("\u65b0\u4eba\u798f\u5229\u5927\u793c\u5305")

                // This alias is the same value the WebViewEvent filter matches, so an event
                // carrying it makes the fragment reload the account.
                BrowserFragment.newInstance(
                    WebUrlBuilder.buildGiftUrl(),
                    alias = "waiting_sign_in_newbie_privilege_gift",
                ).postShowEvent()
            }
        })
        // Applied once at setup with the cached account; observeUserUpdate applies it again later.
        updateGiftVisibility()
        showNewUserGuide()
    }

    private fun setupPlaceholderClicks() {
        // Binds the title view used by updateTitleText and shows the more button, which is visible
        // in every case.
        titleView6 = findViewById(R.id.text_view_title_2)
        moreButton = findViewById(R.id.image_view_more)
        moreButton?.visibility = View.VISIBLE
        moreButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                context?.let {
                    // The menu receives the helper and elapsedMillis as they are at the moment of
                    // the click.
                    MoreMenuPopWindow(getPageId(), it, eventParams = tracker).showApplicationDetailMenu(
                        v,
                        dataHelper, elapsedMillis,
                    )
                }
            }
        })
    }

    override fun onRefresh() {
        onLoadingChanged()
    }

    /**
     * The load path shared by swipe refresh, the resume timer and several bus events.
     */
    private fun onLoadingChanged() {
        val topicId = dataHelper.topicId
        // Without a topic id there is nothing to load; stopRefreshing ends the refresh indicator so
        // it does not stay on.
        if (topicId.isNullOrEmpty()) {
            stopRefreshing()
            return
        }
        // applicationId can be null here; only the topic id is required.
        addSubscription(
            bindToLifecycle(MaskedBallRepository.fetchTopicInfoWithMembers(topicId, dataHelper.applicationId))
                .doOnError(Action1<Throwable> {
                    hasLoaded = false
                })
                .doOnCompleted(Action0 {
                    hasLoaded = true
                })
                .doAfterTerminate(Action0 {
                    // Runs after either an error or completion, so the refresh indicator stops in
                    // both cases.
                    stopRefreshing()
                })
                .subscribe(Action1<MaskedBallRepository.MaskedBallInfo> { data ->
                    setHasMore(hasLoaded)
                    // The helper is bound first because the JS interface, content refresh,
                    // tracking and inviter handling all read the new values from it.
                    dataHelper.bindMaskedBallInfo(data)
                    chatNewsJsInterfaceHelper.bind(dataHelper.topicDetail?.latestApplicationId)
                    refreshContent()
                    updatePageInfo()
                    handleInviterInfo()
                }, HttpErrorToastHandler(this))
        )
    }

    /**
     * Fills the page tracker from the loaded application and fires a track on every successful
     * load. contentId is the duration's toString(), for example 90 becomes "90"; it is null when
     * no duration is loaded.
     */
    private fun updatePageInfo() {
        val pageInfo = this.tracker
        pageInfo.pageName = "\u5c40\u4ecb\u7ecd"
        pageInfo.pageType = dataHelper.applicationDetail?.status
        pageInfo.topicId = dataHelper.applicationDetail?.topic?.id
        pageInfo.topicName = dataHelper.applicationDetail?.topic?.name
        pageInfo.startTime = dataHelper.applicationDetail?.topic?.dateStarted
        pageInfo.contentId = dataHelper.applicationDetail?.topic?.duration?.toString()
        pageInfo.track()
    }

    override fun getClassName(): String {
        // For example, topic id 42 gives "...ApplicationDetailFragment@topic:42"; a missing id
        // gives "@topic:null".
        return ApplicationDetailFragment::class.java.name + "@topic:" + arguments?.getString("topic-id")
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        shareHelper?.bindEvents()

        // Matches when the event's topic id or application id is non-empty and equal to this
        // page's value. An event carrying only a matching application id still triggers the
        // handler.
        addSubscription(
            bindToLifecycle(RxBus.observe(PairWithFlag::class.java))
                .filter(Func1<PairWithFlag, Boolean> { event ->
                    (!event.topicId.isNullOrEmpty() && event.topicId == dataHelper.topicId) ||
                            (!event.applicationId.isNullOrEmpty() && event.applicationId == dataHelper.applicationId)
                })
                .subscribe(Action1<PairWithFlag> {
                    refreshData()
                }, IgnoreThrowableAction())
        )

        // Fires only for a non-empty id equal to this page's application id.
        addSubscription(
            bindToLifecycle(RxBus.observe(IdHolder::class.java))
                .filter(Func1<IdHolder, Boolean> { event ->
                    !event.id.isNullOrEmpty() && event.id == dataHelper.applicationId
                })
                .subscribe(Action1<IdHolder> {
                    val helper = dataHelper
                    // Sends the chat message and opens the group chat only when topic id,
                    // application id and chatId are all present. refreshData runs either way.
                    if (!helper.topicId.isNullOrEmpty() && !helper.applicationId.isNullOrEmpty() &&
                        !helper.applicationDetail?.chatId.isNullOrEmpty()
                    ) {
                        val partyId = helper.applicationDetail?.chatId!!
                        sendChatMessage(partyId, helper.memberLite?.nickname)

                        val topicId = helper.topicId!!
                        val applicationId = helper.applicationId!!

                        BigGroupChatDetailFragment.newInstance(
                            topicId,
                            applicationId,
                            helper.applicationDetail?.chatId!!
                        ).postShowEvent()
                    }
                    refreshData()
                }, IgnoreThrowableAction())
        )

        // No filter, so every EmptyHolder event reloads this page.
        addSubscription(
            bindToLifecycle(RxBus.observe(EmptyHolder::class.java))
                .subscribe(Action1<EmptyHolder> {
                    onRefresh()
                }, IgnoreThrowableAction())
        )

        // Also unfiltered: each completed test part triggers a reload.
        addSubscription(
            bindToLifecycle(RxBus.observe(TestPartCompletedEvent::class.java))
                .subscribe(Action1<TestPartCompletedEvent> {
                    onRefresh()
                }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(
                RxBus
                    .observe(FoldTopicInfoEvent::class.java)
                    .filter(Func1<FoldTopicInfoEvent, Boolean> {
                        it.pageId == getPageId()
                    })
            ).subscribe(Action1<FoldTopicInfoEvent> {
                // Flips the fold state for events addressed to this page id only; the rows are
                // then rebuilt to show the new state.
                val unfolded = !dataHelper.isFold
                dataHelper.isFold = unfolded
                refreshAdapterItems()
            }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(
                RxBus
                    .observe(CancelJoinPartyEvent::class.java)
                    .filter(Func1<CancelJoinPartyEvent, Boolean> {
                        it.pageId == getPageId()
                    })
            ).subscribe(Action1<CancelJoinPartyEvent> {
                // With no application id there is nothing to cancel, so the event is ignored.
                val applicationId = dataHelper.applicationId
                if (applicationId != null) {
                    cancelApplication(applicationId = applicationId)
                }
            }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(
                RxBus
                    .observe(NoticeSignInEvent::class.java)
                    .filter(Func1<NoticeSignInEvent, Boolean> {
                        it.eventFilter == getPageId()
                    })
            ).subscribe(Action1<NoticeSignInEvent> {
                // Stored even before a load, but the helpers are only updated once
                // applicationDetail exists.
                elapsedMillis = it.millisUntilFinished

                val partyApplication = dataHelper.applicationDetail
                if (partyApplication != null) {
                    signInHelper?.update(partyApplication, it.millisUntilFinished)
                    matchHelper?.update(partyApplication, dataHelper.memberLite, it.millisUntilFinished)
                }
            }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(JournalKey::class.java))
                .subscribe(Action1<JournalKey> {
                    // No id filter; any JournalKey event marks the journal on this page.
                    dataHelper.hasMarkedJournal = true
                    refreshAdapterItems()
                }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(WebViewEvent::class.java))
                .filter(Func1<WebViewEvent, Boolean> {
                    // Only the gift page's alias triggers the account reload.
                    it.getValue() == "waiting_sign_in_newbie_privilege_gift"
                })
                .subscribe(Action1<WebViewEvent> {
                    observeUserUpdate()
                }, IgnoreThrowableAction())
        )
    }

    /**
     * The result of BackStackManager.popBackStack, called with this topic's id and name and
     * closeCurrent set to true, is returned as whether the press was handled.
     */
    override fun onBackPressed(): Boolean {
        val id = dataHelper.topicId
        val title = dataHelper.applicationDetail?.topic?.name
        return BackStackManager.popBackStack(id, title, closeCurrent = true)
    }

    override fun onResume() {
        super.onResume()
        // Every resume before a completed load schedules another refresh 300 ms later. Once a load
        // completes, resumes no longer schedule one.
        if (!hasLoaded) {
            addSubscription(
                bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe(Action1<Long> {
                        onRefresh()
                    }, IgnoreThrowableAction())
            )
        }
    }

    private fun showNewUserGuide() {

        val now = System.currentTimeMillis()
        val createTime = DateUtils.parseIsoTimeNoMillis(UserSession.getAccount()?.dateCreated)
        // A user counts as new during the first 24 h, which is 86,400,000 ms. For example, an
        // account created 3 h ago qualifies, and one created 25 h ago does not. A creation date
        // that cannot be parsed never qualifies.
        val isNewUserInFirstDay = createTime != null && (now - createTime < 24 * 60 * 60 * 1000L)

        if (!UserSession.isAccountFlagTwo() &&
            !PrefsStore.getBoolean("has_shown_new_user_waiting_sign_in_guide_dialog") &&
            isNewUserInFirstDay
        ) {
            addSubscription(
                bindToLifecycle(Observable.timer(20L, TimeUnit.SECONDS))
                    .subscribe(Action1<Long> {
                        // Checked 20 s after scheduling. elapsedMillis 300,000 gives 300 and shows
                        // the dialog; 299,999 gives 299 and does not.
                        if (elapsedMillis / 1000 >= 300) {
                            NewUserAppliedGuideDialog.newInstance(
                                remainingSeconds = elapsedMillis,
                                topicId = dataHelper.topicId,
                                topicName = dataHelper.topicDetail?.name).postEmptyEvent()
                        }
                    }, IgnoreThrowableAction())
            )
        }
    }

    /**
     * Acts only on a result whose ok is true: it posts PairWithFlag, shows a toast, removes
     * calendar events matched by topic name and start time, then closes the page. Any other result
     * does nothing, and errors go to HttpErrorToastHandler.
     */
    private fun cancelApplication(applicationId: String) {
        addSubscription(
            bindToLifecycle(MaskedBallApi.cancelApplication(applicationId, "normal"))
                .subscribe(Action1<OkFlag> {
                    if (it?.ok == true) {
                        RxBus.post(PairWithFlag(second = applicationId))
                        showToast("\u53d6\u6d88\u62a5\u540d\u6210\u529f")

                        val activity = this.context
                        if (activity != null) {
                            val name = dataHelper.topicDetail
                            if (name != null) {
                                val tag = name.name
                                val startTime = DateUtils.parseIsoTimeNoMillis(name.dateStarted)
                                // The calendar cleanup needs both a non-empty topic name and a
                                // start time that parses; otherwise it is skipped.
                                if (!tag.isNullOrEmpty() && startTime != null) {
                                    CalendarEventHelper.deleteEventsByTopic(activity,
                                        tag,
                                        startTime)
                                }
                            }
                        }

                        finishFragment()
                    }
                }, HttpErrorToastHandler(this))
        )
    }

    /**
     * page_type is always "confirmed"; the caller passes only the element text.
     */
    private fun trackConfirmedClick(elementContent: String) {
        val property = HashMap<String, Any>()
        property["element_content"] = elementContent
        property["page_type"] = "confirmed"
        SensorsTracker.trackPageClick("\u5c40\u4ecb\u7ecd", property)
    }

    private fun sendChatMessage(partyId: String, nickname: String?) {
        // The text is the nickname, or an empty string when it is null, followed by a fixed
        // suffix. The result and any error are discarded.
        ChatMessageApi.sendTextMessage(partyId, nickname.orEmpty() + "\u5df2\u7b7e\u5230")
            .subscribe(Action1<Boolean> { }, IgnoreThrowableAction())
    }

    companion object {

        /**
         * Puts the tracking arguments from SensorsBundles into the bundle, then adds the ids that
         * onReadArguments and getClassName read.
         */
        fun newInstance(
            topicId: String,
            applicationId: String? = null,
            fromModule: String? = null,
            fromChannel: String? = null,
            fromFourth: String? = null,
            topicIds: String? = null,
            inviterInfo: String? = null, // 邀请者信息
        ): ApplicationDetailFragment {

            val fragment = ApplicationDetailFragment()

            val args: Bundle = SensorsBundles.buildFrom(
                fromModule, fromChannel,
                null, topicIds, fromFourth, null)

            args.putString("topic-id", topicId)
            args.putString("application-id", applicationId)
            // The key is written only when inviter info is given, so handleInviterInfo reads null
            // otherwise and shows no toast.
            if (inviterInfo != null) {
                args.putString("inviter_info_key", inviterInfo)
            }
            fragment.arguments = args

            return fragment

        }

    }

}
