/*
 * Loads the home list from six remote sources in parallel, keeps the results in one
 * MaskedBallRoomData instance and draws them through MaskedBallHomeAdapter. onRefresh zips the
 * sources into a single LoadResult. Each source raises its own loaded flag on success, lowers it
 * on error and turns the error into null, so one failure does not cancel the others.
 * applyLoadResult then copies into dataHelper only the parts whose flag is up, so failed sources
 * keep their earlier data, and a refresh counts as complete only when all six succeeded. Many
 * RxBus listeners, bound to the lifecycle in onInitSubscriptions, reload, redraw or navigate,
 * while onReadArguments creates or restores dataHelper from the JSON written by onSaveState and
 * assigns the lateinit helpers.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.Banner
import com.dorveria.handshake.boards.model.GuideConfig
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.ListResult
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.ListMarker
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.location.LocationHelper
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.bar.utils.BarDetail
import com.dorveria.handshake.feature.bar.view.fragment.SingletonHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.homepage.view.IndicatorListViewHelper
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.BannerRouter
import com.dorveria.handshake.feature.maskedball.controller.helper.HomePageTimingRefreshHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.model.MaskedBallView
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallNavigator
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.maskedball.model.chat.fetchLocationData
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.feature.maskedball.model.event.EmptyMarkerB
import com.dorveria.handshake.feature.maskedball.model.event.IdHolder
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventF
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventH
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventL
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventM
import com.dorveria.handshake.feature.maskedball.model.event.TextViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.UseSpeakCardSuccessEvent
import com.dorveria.handshake.feature.maskedball.model.event.ValueHolderEvent
import com.dorveria.handshake.feature.maskedball.model.remote.fetchFlashTalkV3List
import com.dorveria.handshake.feature.maskedball.model.remote.fetchFlashTalkV3Status
import com.dorveria.handshake.feature.maskedball.model.remote.fetchFlashTalkWaiting
import com.dorveria.handshake.feature.maskedball.model.remote.fetchMentorBoards
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallHomeAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.BarMessagesListener
import com.dorveria.handshake.feature.maskedball.view.helper.EmptyHolder
import com.dorveria.handshake.feature.maskedball.view.helper.EnterPopupChatStationHelper
import com.dorveria.handshake.feature.maskedball.view.helper.IntHolder
import com.dorveria.handshake.feature.maskedball.view.helper.JoinBarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallUtil
import com.dorveria.handshake.feature.maskedball.view.helper.ObjectHolder
import com.dorveria.handshake.feature.maskedball.view.popwindow.EntranceGuidePopupHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallPositionHolder
import com.dorveria.handshake.feature.outlook.event.EmptyOutlookEvent
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookFragment
import com.dorveria.handshake.feature.visitor.ListenBlindDateRoomHelper
import com.dorveria.handshake.feature.visitor.ListenRoomHelper
import com.dorveria.handshake.feature.visitor.ListenTopicHelper
import com.dorveria.handshake.feature.visitor.fetchFilteredMembers
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.groupchat.model.ChatEmptyMarker
import com.dorveria.handshake.groupchat.model.ChatPlaceholder
import com.dorveria.handshake.resource.holder.TabDefaults
import com.dorveria.handshake.resource.holder.TabPositionValue
import com.dorveria.handshake.resource.holder.TabRangeValue
import com.dorveria.handshake.ids.IdsPlaceholder
import com.dorveria.handshake.journal.request.JournalId
import com.dorveria.handshake.journal.request.JournalKey
import com.dorveria.handshake.module.location.EmptyModelOne
import com.dorveria.handshake.module.flashbus.helper.event.EnterChatEvent
import com.dorveria.handshake.location.LocationHelper as GKLocationHelper
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.topic.feed.TopicFeedItem
import com.dorveria.handshake.topic.feed.TopicFeedRepository
import com.dorveria.handshake.update.UpdateMarker
import com.dorveria.handshake.network.model.webview.StringValue
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model4.LabelGroup
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.model5.RoomInfo
import com.dorveria.handshake.model5.TestItem
import com.dorveria.handshake.model5.TopicLabel
import java.lang.reflect.Type
import java.util.HashMap
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class HomeMaskedBallListFragment :
    FDSwipeRefreshListFragment<MaskedBallHomeAdapter>(),
    MaskedBallView {


    /**
     * Tab this page belongs to, read from the "tab-id" argument and compared with
     * TabRangeValue.maxValue so that tab events meant for other tabs are skipped.
     */
    private var tabId: Int? = null
    /**
     * Bound in initView and set to null in clearViews; every use goes through a safe call, so
     * visibility updates made while the view is gone do nothing.
     */
    private var guideAnimationView: LottieAnimationView? = null
    /**
     * The model that the adapter, indicatorHelper and popup read. It is created or restored in
     * onReadArguments, can also be created lazily by getPageState, and is saved to the instance
     * state as JSON.
     */
    private var dataHelper: MaskedBallRoomData? = null
    /**
     * True only when the last completed refresh had all six sources succeed; it gates the retry in
     * onResume, drives setHasMore and is kept across recreation.
     */
    private var refreshedLastTime = false
    /**
     * Copied into dataHelper after every create or restore, so the argument wins over a restored
     * value.
     */
    private var viewedGuideOutOfApp = false
    /**
     * These six flags record whether the latest request of each source succeeded: topicsRequested
     * for fetchMentorBoards, guestsLoaded for fetchFlashTalkWaiting, topicsLoaded for the topic
     * feed, answerLoaded for fetchLocationData, cardsLoaded for fetchFlashTalkV3List and
     * stationsLoaded for fetchFilteredMembers. They are set in doOnNext or cleared in doOnError
     * before the zip combiners run, so applyLoadResult sees the values of the current refresh;
     * they are not saved with the instance state.
     */
    private var topicsRequested = false
    private var guestsLoaded = false
    private var topicsLoaded = false
    private var answerLoaded = false
    private var cardsLoaded = false
    private var stationsLoaded = false

    /**
     * Created in onReadArguments, shown from the TextViewHolder event, dismissed on
     * PlaceholderEventL and reset in clearViews.
     */
    private var popWindow: EntranceGuidePopupHelper? = null

    /**
     * Gets dataHelper in onReadArguments, its views in initView and its bus events at the end of
     * onInitSubscriptions, and is released in clearViews.
     */
    private val indicatorHelper: IndicatorListViewHelper =
        IndicatorListViewHelper(this)

    /**
     * Assigned in onReadArguments; refreshes read the first page with getTopicList while
     * onLoadMore appends pages from fetchTopicFeed. Reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var retrieveTopicsHelper: TopicFeedRepository

    /**
     * Created in onReadArguments and registered as a lifecycle observer; the EnterChatEvent
     * listener passes the event's source to it.
     */
    private lateinit var enterPopupChatStationHelper: EnterPopupChatStationHelper

    /**
     * Routes the chat-status reminder by totalPartyCount. Exactly one party opens that party's
     * application through MaskedBallHelper.loadApplication with the "home_chatstatus_remind"
     * source, two or more post a show event for a new MaskedBallFragment, and zero or a negative
     * count does nothing.
     */
    private fun remindChatStatus() {
        val dataHelper = this.dataHelper ?: return
        when (dataHelper.totalPartyCount) {
            1 -> {
                // If getSoleParty returns null despite a count of 1, nothing is opened.
                val partInfo = dataHelper.getSoleParty()
                if (partInfo != null) {
                    MaskedBallHelper.loadApplication(
                        this,
                        partInfo.id,
                        partInfo.status,
                        "home_chatstatus_remind"
                    )
                }
            }
            in 2..Int.MAX_VALUE -> {
                MaskedBallFragment.create().postShowEvent()
            }
        }
    }

    /**
     * Retries from onResume only when the previous refresh was incomplete. A zero-delay timer runs
     * refreshData from the timer's emission instead of inline, and the lifecycle binding drops it
     * if the fragment goes away first; errors are ignored.
     */
    private fun scheduleRefresh() {
        if (refreshedLastTime.not()) {
            addSubscription(
                bindToLifecycle(Observable.timer(0L, TimeUnit.MILLISECONDS))
                    .subscribe(
                        { refreshData() },
                        IgnoreThrowableAction()
                    )
            )
        }
    }

    /**
     * Resolves the location pair first and then requests the first topic page with its two values.
     * A failed location request fails this whole stream, which onRefresh turns into a null topic
     * list.
     */
    private fun retrieveTopicsObservable(): Observable<List<TopicFeedItem>> {
        return GKLocationHelper.retrieveLocation()
            .flatMap { retrieveTopicsHelper.getTopicList(it.first, it.second) }
    }

    private fun zipHomeData(): Observable<LoadResult> {
        // doOnNext runs before ListZipper receives the value, so guestsLoaded already reflects
        // this refresh when applyLoadResult reads it; on error the flag drops and
        // NullOnGuestsError emits null instead of the list.
        val guestsObservable = fetchFlashTalkWaiting()
            .doOnNext(Action1<Any?> {
                guestsLoaded = true
            })
            .doOnError(Action1<Throwable> { guestsLoaded = false })
            .onErrorReturn(NullOnGuestsError)
        val cardsObservable = fetchFlashTalkV3List()
            .doOnNext(Action1<Any?> {
                cardsLoaded = true
            })
            .doOnError(Action1<Throwable> { cardsLoaded = false })
            .onErrorReturn(NullOnCardsError)
        // Emits one LoadResult holding guests and cards once both requests have emitted; because
        // both map errors to null, a failure in one still lets the pair through.
        return Observable.zip(guestsObservable, cardsObservable, ListZipper)
    }

    /**
     * Jumps without animation to the adapter's section start, aligned to the top with offset 0. A
     * null adapter gives -1, and any negative index skips the scroll; it runs for
     * MaskedBallPositionHolder events carrying this fragment's hashId.
     */
    private fun scrollToSavedPosition() {
        val sectionStartIndex = adapter?.findSectionStartIndex() ?: -1
        if (sectionStartIndex >= 0) {
            (recyclerView?.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(sectionStartIndex, 0)
        }
    }

    /**
     * Smoothly scrolls to the row just above the adapter's fixed entry, for example to position 4
     * when the entry sits at 5; with no adapter it returns without scrolling.
     */
    private fun scrollToPreviousPosition() {
        val fixedIndex = adapter?.findFixedEntryIndex() ?: return
        recyclerView ?.smoothScrollToPosition(fixedIndex - 1)
    }

    /**
     * Sends a screen event with the home page name literal; it runs in onReadArguments and
     * whenever TabRangeValue reports this tab.
     */
    private fun initScreenTracking() {
        SensorsEventParams().apply {
            pageName = "首页"
        }.track()
    }

    private fun checkHelperStatus() {
        if (dataHelper?.hasShownListenEntranceGuide == true) {
        }
    }

    /**
     * Shows the guide animation only when UserSession.isAccountFlagTwo is true; it is re-evaluated
     * after logins, account reloads, finished loads and view creation.
     */
    private fun updateGuideVisibility() {
        guideAnimationView ?.visibility = if (UserSession.isAccountFlagTwo()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Skips redrawing while recyclerView is null, so bus events that arrive without a view only
     * change dataHelper.
     */
    private fun refreshAdapter() {
        if (recyclerView == null) {
            return
        }
        adapter?.refresh()
    }

    /**
     * Fetches the account through AccountApi on the io scheduler, stores it with
     * UserSession.setAccount and re-evaluates the guide animation, which depends on an account
     * flag; errors are ignored.
     */
    private fun subscribeLocationEvent() {
        val retrofit = RetrofitClient.getInstance()
        val accountApi = retrofit.create(AccountApi::class.java)
        val observable = accountApi
            .getAccount(null)
            .subscribeOn(Schedulers.io())
        addSubscription(bindToLifecycle(observable).subscribe(
            {
                UserSession.setAccount(it)
                updateGuideVisibility()
            },
            IgnoreThrowableAction()
        ))
    }

    /**
     * Marks data as retrieved and redraws when at least one source succeeded; if all six failed
     * there is no redraw here. The indicator is rebuilt only when the topic feed loaded, while
     * guide visibility is updated in every case.
     */
    private fun finishDataLoad() {
        if (topicsRequested || guestsLoaded || topicsLoaded || answerLoaded
            || cardsLoaded || stationsLoaded) {
            dataHelper ?.haveRetrievedData = true
            refreshAdapter()
        }
        if (topicsLoaded) {
            indicatorHelper.rebuildItems(true)
        }

        updateGuideVisibility()
    }

    /**
     * Releases view-bound state: the popup is reset, indicatorHelper releases its views, and the
     * guide reference is cleared so later visibility updates become no-ops.
     */
    override fun clearViews() {
        super.clearViews()
        popWindow ?.reset()
        indicatorHelper.release()

        guideAnimationView = null
    }

    /**
     * Registers the page's bus listeners; each one here is bound to the lifecycle, kept with
     * addSubscription and sends its errors to IgnoreThrowableAction.
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        // The login source is handled first, since it can mark the character test shown and open
        // its page, and then the guide and the data are refreshed.
        addSubscription(bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
            .subscribe({
                handleLoginSource(it.title)
                updateGuideVisibility()
                refreshData()
            }, IgnoreThrowableAction())
        )

        // Clears the cached model and redraws before reloading, so old content is not shown while
        // the new requests run.
        addSubscription(bindToLifecycle(RxBus.observe(TitleArgs::class.java))
            .subscribe({
                dataHelper?.clear()
                refreshAdapter()
                updateGuideVisibility()
                refreshData()
            }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(PairWithFlag::class.java))
            .subscribe({ handleGuideEvent(it) }, IgnoreThrowableAction()))

        // Passes only when the parent's hashId equals minValue and this fragment's tabId equals
        // maxValue; a parent that isn't a BaseFragment contributes a null hashId to the
        // comparison.
        addSubscription(bindToLifecycle(RxBus.observe(TabRangeValue::class.java))
            .filter(Func1<TabRangeValue, Boolean> {
                (parentFragment as? BaseFragment)?.hashId == it.minValue && tabId == it.maxValue
            })
            .subscribe({
                checkHelperStatus()
                initScreenTracking()
            }, IgnoreThrowableAction()))

        // Persists that the guide banner has been shown, then redraws the list.
        addSubscription(bindToLifecycle(RxBus.observe(EmptyMarkerB::class.java))
            .subscribe({
                    PrefsStore.putBoolean(
                        "has_shown_guide_banner", true
                    )
                    refreshAdapter()
                },
                IgnoreThrowableAction()
            )
        )

        addSubscription(bindToLifecycle(RxBus.observe(IdHolder::class.java))
            .subscribe({ refreshData() }, IgnoreThrowableAction()))

        // Starts locating only when setupPlaceholderClicks passes, handing the activity to
        // LocationHelper before starting.
        addSubscription(
            bindToLifecycle(RxBus.observe(UpdateMarker::class.java))
            .subscribe(
                {
                    if (setupPlaceholderClicks()) {
                        LocationHelper.setActivity(activity)
                        LocationHelper.startLocating()
                    }
                },
                IgnoreThrowableAction()
            )
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(EmptyModelOne::class.java))
            .subscribe(LocateCompleteAction, IgnoreThrowableAction())
        )

        // Toggles the begin-soon list: map computes the new state with null counted as collapsed,
        // doOnNext stores it and the subscriber redraws. Example: null becomes true, then false,
        // then true.
        addSubscription(bindToLifecycle(RxBus.observe(PlaceholderEventF::class.java))
            .map(Func1<PlaceholderEventF, Boolean> { dataHelper ?.isBeginSoonListExpanded != true })
            .doOnNext(Action1<Boolean> { dataHelper ?.isBeginSoonListExpanded = it })
            .subscribe({ refreshAdapter() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(PlaceholderEventM::class.java))
            .subscribe({ remindChatStatus() }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(JournalKey::class.java))
            .subscribe({ resetPlaceholder() }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(JournalId::class.java))
            .subscribe({ resetPlaceholder() }, IgnoreThrowableAction()))

        // Reloads the character-test banner without opening its page, since showPage defaults to
        // false.
        addSubscription(bindToLifecycle(RxBus.observe(EmptyOutlookEvent::class.java))
            .subscribe({
                fetchWorldViewTest()
            }, IgnoreThrowableAction()))

        // The radio station entrance names the station type it opens ("mindset" or "truth").
        addSubscription(bindToLifecycle(RxBus.observe(EnterChatEvent::class.java))
            .subscribe({ enterPopupChatStationHelper.enterStation(it.from) }, IgnoreThrowableAction()))

        // Hands the entry value and the current model to MaskedBallNavigator.
        addSubscription(bindToLifecycle(RxBus.observe(ValueHolderEvent::class.java))
            .subscribe({ MaskedBallNavigator.navigateFromHomeEntry(this, it.value, dataHelper) }, IgnoreThrowableAction()))

        // Opens the cached test banner's page with the "home_worldview_test" source only when a
        // banner was loaded and both its id and name are non-empty; otherwise the event does
        // nothing.
        addSubscription(bindToLifecycle(RxBus.observe(PlaceholderEventH::class.java))
            .subscribe({
                dataHelper?.newTestBanner?.let { banner ->
                    if (!banner.id.isNullOrEmpty() && !banner.name.isNullOrEmpty()) {
                        OutlookFragment
                            .newInstance(banner.id, banner.name, banner.isAnsweredOnce, "home_worldview_test")
                            .postShowEvent()

                    }
                }
            }, IgnoreThrowableAction()))

        // The popup is anchored to the event's text view, once that row is on screen (a row is
        // bound before it is attached). With no view, no popup is shown.
        addSubscription(bindToLifecycle(RxBus.observe(TextViewHolder::class.java))
            .subscribe({
                it.textView?.let { textView ->
                    textView.post { popWindow?.tryShow(textView, this, dataHelper) }
                }
            }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(PlaceholderEventL::class.java))
            .subscribe({ popWindow?.dismissPopup() }, IgnoreThrowableAction()))

        // Unlike the TabRangeValue listener, this one matches on the parent's hashId alone and
        // filters before the lifecycle binding is applied.
        addSubscription(bindToLifecycle(RxBus.observe(TabPositionValue::class.java)
            .filter(Func1<TabPositionValue, Boolean> { (parentFragment as? BaseFragment)?.hashId == it.value }))
            .subscribe({ checkHelperStatus() }, IgnoreThrowableAction()))

        // The helper check needs the privacy policy flag, while locating uses the same gate as the
        // UpdateMarker listener.
        addSubscription(
            bindToLifecycle(RxBus.observe(IdsPlaceholder::class.java))
            .subscribe(
                {
                    if (PrefsStore.getBoolean("is_privacy_policy_confirmed")) {
                        checkHelperStatus()
                    }
                    if (setupPlaceholderClicks()) {
                        LocationHelper.setActivity(activity)
                        LocationHelper.startLocating()
                    }
                },
                IgnoreThrowableAction()
            )
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(UseSpeakCardSuccessEvent::class.java))
            .subscribe({ refreshData() }, IgnoreThrowableAction())
        )

        // ChatEmptyMarker and ChatPlaceholder switch enableListenEntranceGuide off and on; only
        // switching it on is followed by checkHelperStatus.
        addSubscription(
            bindToLifecycle(RxBus.observe(ChatEmptyMarker::class.java))
            .subscribe({ dataHelper?.enableListenEntranceGuide = false }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(ChatPlaceholder::class.java))
            .subscribe(
                {
                    dataHelper?.enableListenEntranceGuide = true
                    checkHelperStatus()
                },
                IgnoreThrowableAction()
            )
        )

        // Only the "newbie_privilege_gift" value gets through, after which the account is
        // reloaded.
        addSubscription(
            bindToLifecycle(RxBus.observe(StringValue::class.java))
            .filter(NewbiePrivilegeGiftFilter)
            .subscribe({
                subscribeLocationEvent()
            }, IgnoreThrowableAction()))

        // Adds the event's count to the bar entry's unread count through setErrorVisibility.
        addSubscription(
            bindToLifecycle(RxBus.observe(IntHolder::class.java))
            .subscribe({ setErrorVisibility(it.value) }, IgnoreThrowableAction())
        )

        // Clears the bar entry's unread count.
        addSubscription(
            bindToLifecycle(RxBus.observe(
                ObjectHolder::class.java
            ))
            .subscribe({ clearTopicSelection() }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(
                MaskedBallUtil::class.java
            ))
            .subscribe({ scrollToPreviousPosition() }, IgnoreThrowableAction())
        )

        // EmptyHolder and SingletonHolder both trigger a plain reload.
        addSubscription(
            bindToLifecycle(RxBus.observe(
                EmptyHolder::class.java
            ))
            .subscribe({ refreshData() }, IgnoreThrowableAction())
        )

        addSubscription(
            bindToLifecycle(RxBus.observe(
                SingletonHolder::class.java
            ))
            .subscribe({ refreshData() }, IgnoreThrowableAction())
        )

        // Matches the fragment's own hashId, not the parent's, so only this page scrolls back to
        // its saved section.
        addSubscription(
            bindToLifecycle(RxBus.observe(
                MaskedBallPositionHolder::class.java
            ))
            .filter(Func1<MaskedBallPositionHolder, Boolean> { hashId == it.pageId })
            .subscribe({ scrollToSavedPosition() }, IgnoreThrowableAction())
        )

        // The indicator helper's listeners are added after the fragment's own.
        indicatorHelper.subscribeEvents()
    }

    /**
     * A visible page retries the refresh here when the last one was incomplete; a page that isn't
     * visible skips it.
     */
    override fun onResume() {
        super.onResume()
        if (this.isVisible) {
            scheduleRefresh()
        }
    }

    /**
     * Fetches the next topic page for the current location and appends it to the cached feed;
     * stopLoading runs after success or failure and request errors go to HttpErrorToastHandler. It
     * changes none of the loaded flags and does not call setHasMore.
     */
    override fun onLoadMore() {
        addSubscription(bindToLifecycle(GKLocationHelper.retrieveLocation()
            .flatMap { retrieveTopicsHelper.fetchTopicFeed(it.first, it.second) })
            .doAfterTerminate(
                Action0 { stopLoading() }
            )
            .subscribe(
                {
                    // A null or empty page appends nothing and shows the maskedball_latlng_error
                    // toast.
                    if (it.isNullOrEmpty().not()) {
                        // If topicFeedList is still null, for example because no refresh has
                        // brought topics yet, the page is dropped silently.
                        dataHelper?.topicFeedList ?.addAll(it)
                        refreshAdapter()
                    } else {
                        showShortToast(resources.getString(R.string.maskedball_latlng_error))
                    }
                },
                HttpErrorToastHandler(this)
            ))
    }

    /**
     * Runs one full home load: first a one-time automatic locate, then the character-test banner
     * for logged-in users, then the six-source zip that feeds applyLoadResult.
     */
    override fun onRefresh() {
        if (setupPlaceholderClicks()) {
            // IS_FIRST_LOGIN defaults to true, so a missing key counts as the first login; it is
            // cleared only when setupPlaceholderClicks passed, so a first refresh made while
            // location is off or the tab is hidden tries again next time.
            if (PrefsStore.getBoolean("IS_FIRST_LOGIN", true)) {
                PrefsStore.putBoolean("IS_FIRST_LOGIN", false)
                LocationHelper.setActivity(activity)
                LocationHelper.startLocating()
            }
        }
        // The character-test entrance opens the test this banner names.
        if (UserSession.isLoggedIn()) {
            fetchWorldViewTest()
        }

        // Observable.zip waits for one item from each of the six sources and merges them with
        // LoadResultCombiner; since every source replaces its error with null, one failed request
        // does not fail the zip.
        addSubscription(
            bindToLifecycle(
            Observable.zip(

                zipHomeData(),

                retrieveTopicsObservable()
                    .doOnNext(Action1<Any?> {
                        topicsLoaded = true
                    })
                    .doOnError(Action1<Throwable> {
                        topicsLoaded = false
                    })
                    .onErrorReturn(NullOnTopicsError),

                fetchLocationData()
                    .doOnNext(Action1<Any?> {
                        answerLoaded = true
                    })
                    .doOnError(
                        Action1<Throwable> {
                            answerLoaded = false
                        }
                    ).onErrorReturn(NullOnAnswerError),

                fetchMentorBoards()
                    .map(FirstTopicIdMapper)
                    .doOnNext(Action1<Any?> {
                        topicsRequested = true
                    })
                    .doOnError(Action1<Throwable> {
                        topicsRequested = false
                    })
                    .onErrorReturn(NullOnFirstTopicIdError),

                fetchFilteredMembers()
                    .doOnNext(Action1<Any?> {
                        stationsLoaded = true
                    })
                    .doOnError(Action1<Throwable> {
                        stationsLoaded = false
                    })
                    .onErrorReturn(NullOnStationsError),

                LoadResultCombiner))
            .doAfterTerminate(Action0 {
                stopLoading()
                RxBus.post(TabDefaults())
            })
            .subscribe(
                { applyLoadResult(it) },
                HttpErrorToastHandler(this)
            ))
    }

    /**
     * Redraws the list and rebuilds the indicator items from the cached data without any request.
     */
    override fun refresh() {
        refreshAdapter()
        indicatorHelper.rebuildItems(true)
    }

    /**
     * Builds the list adapter over the dataHelper instance current at that moment and this
     * fragment's hashId; later changes to that instance appear on refreshAdapter.
     */
    override fun setupCloseButton(): MaskedBallHomeAdapter {
        return MaskedBallHomeAdapter(dataHelper, hashId, SA_APP_VIEW_SCREEN_HELPER)
    }

    override fun getLayoutId() = R.layout.fragment_maskedball_list

    private fun resetPlaceholder() {
    }

    private fun applyBoardData(
        dataHelper: MaskedBallRoomData,
        ballInfo: GuideConfig?,
        members: List<Banner>?
    ) {
        // Like the other fields, banners are written only when a load brought them.
        if (members != null) {
            dataHelper.setHomeBanners(ballInfo, members)
        }
    }

    /**
     * Marks the guide banner shown only when the event's flag is set and the stored group is not
     * "B"; a missing group reads as "B". Example: flag true with group "A" stores true, flag true
     * with no stored group stores nothing. A reload follows in every case.
     */
    private fun handleGuideEvent(e: PairWithFlag) {
        if (e.isFlag
            && PrefsStore.getString("sy_guide_ab_test_group", "B") != "B") {
            PrefsStore.putBoolean("has_shown_guide_banner", true)
        }
        refreshData()
    }

    /**
     * Only the "login_source_world_views_entrance" source acts: it records that the character test
     * was shown and fetches the banner with showPage true, so the test page opens once a banner
     * with id and name arrives; other sources, including null, do nothing.
     */
    private fun handleLoginSource(source: String?) {
        when (source) {
            "login_source_world_views_entrance" -> {
                PrefsStore.putBoolean("has_shown_character_test", true)
                fetchWorldViewTest(true)
            }
        }
    }

    /**
     * Applies one refresh: refreshedLastTime and load-more become true only if all six sources
     * succeeded, and each flagged part of the model is overwritten only when its flag is set.
     * Example: if only fetchFilteredMembers fails, listenChannelRoomList keeps its old rooms,
     * refreshedLastTime is false and the next visible onResume retries.
     */
    private fun applyLoadResult(result: LoadResult) {
        refreshedLastTime = onPostSetup()
        setHasMore(refreshedLastTime)
        val dataHelper = this.dataHelper
        if (dataHelper != null) {
            applyBoardData(dataHelper, result.ballInfo, result.members)
            if (guestsLoaded) {
                dataHelper.dataList = result.guests as? MutableList<RoomSessionInfo>
                // classifyParties runs right after dataList is replaced.
                dataHelper.classifyParties()
            }
            if (answerLoaded) {
                // A null answer while answerLoaded is true sets all three begin-soon fields to
                // null.
                dataHelper.beginSoonTopicList = result.answer?.data
                dataHelper.numBeginSoon = result.answer?.total
                dataHelper.tipsBeginSoon = result.answer?.tips
            }
            if (topicsRequested) {
                dataHelper.appTopSearchKeyword = result.title
            }
            if (stationsLoaded) {
                dataHelper.listenChannelRoomList = result.stations
            }
        }
        applyCardsAndTopics(result.cards, result.topics)
        finishDataLoad()
    }

    /**
     * Writes cards and topics each under its own flag; a null dataHelper skips both.
     */
    private fun applyCardsAndTopics(cards: List<TopicLabel>?, topics: List<TopicFeedItem>?) {
        val dataHelper = this.dataHelper ?: return
        if (cardsLoaded) {
            // Default to the first card when nothing has been selected yet
            if (dataHelper.selectedFilterName.isNullOrEmpty()) {
                dataHelper.selectedFilterName = cards?.firstOrNull()?.id
            }
            dataHelper.topicLabels = cards
        }
        if (topicsLoaded) {
            // toMutableList makes a fresh mutable copy that onLoadMore later extends with addAll;
            // null topics store null.
            dataHelper.topicFeedList = topics?.toMutableList()
        }
    }

    /**
     * All-or-nothing check: a single false flag, such as answerLoaded, makes the whole refresh
     * count as incomplete.
     */
    private fun onPostSetup(): Boolean {
        return topicsRequested && guestsLoaded && topicsLoaded && answerLoaded && cardsLoaded && stationsLoaded
    }

    /**
     * Gate for automatic locating: location must be enabled, the parent must be resumed and
     * visible, and it must be a HomeTabFragment whose setupCloseButton returns true; a missing or
     * different parent gives false.
     */
    private fun setupPlaceholderClicks(): Boolean {
        return GKLocationHelper.isLocationEnabled()
                && (parentFragment ?.isResumed == true)
                && (parentFragment ?.isVisible == true)
                && (parentFragment as? HomeTabFragment)?.setupCloseButton() == true
    }

    private fun createDataHelper(): MaskedBallRoomData {
        return MaskedBallRoomData()
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type at runtime so Gson can rebuild a
     * MaskedBallRoomData from the saved JSON.
     */
    private fun getDataHelperType(): Type {
        val type = object : TypeToken<MaskedBallRoomData?>() {

        }.type
        return type
    }

    /**
     * Clears the bar entry's unread count and redraws; without a bar entry nothing happens.
     */
    private fun clearTopicSelection() {
        dataHelper ?.homepageBarEntryInfo ?.let {
            it.unreadCount = null
            refreshAdapter()
        }
    }

    /**
     * Creates dataHelper on first use, so callers get a non-null ListMarker even before
     * onReadArguments has run.
     */
    override fun getPageState(): ListMarker {
        return dataHelper ?: createDataHelper().also { dataHelper = it }
    }

    /**
     * Saves the mode, the refresh-complete flag and the whole model as JSON; a null dataHelper is
     * written as the text "null", which onReadArguments turns back into a fresh helper.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        val gson = Gson()
        outState.putString("mode", mode)
        outState.putBoolean(KEY_REFRESHED_SUCCESSFULLY_LAST_TIME, refreshedLastTime)
        outState.putString(KEY_DATA_HELPER, gson.toJson(dataHelper))
    }

    /**
     * On a fresh start the mode is "both" and a new model is made; on restore the mode, flag and
     * model come from the bundle. It then registers the lifecycle observers, creates the popup and
     * topic repository and hands the model to indicatorHelper.
     */
    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, so tabId is null only when there are no
        // arguments.
        tabId = arguments?.getInt("tab-id")
        viewedGuideOutOfApp = arguments?.getBoolean("viewed-guide-out-of-app") ?: false

        if (savedInstanceState == null) {
            setMode("both")
            refreshedLastTime = false
            dataHelper = createDataHelper()
        } else {
            val gson = Gson()
            // A missing "mode" key falls back to "both", the same as a fresh start.
            mode = savedInstanceState.getString("mode", "both")
            refreshedLastTime = savedInstanceState.getBoolean(KEY_REFRESHED_SUCCESSFULLY_LAST_TIME, false)
            try {
                // Only JsonSyntaxException is caught; a missing key gives a null string, which
                // Gson returns as null, and the finally block then supplies a new helper.
                dataHelper = gson.fromJson(savedInstanceState.getString(KEY_DATA_HELPER), getDataHelperType())
            } catch (e: JsonSyntaxException) {

            } finally {
                // Fall back to a fresh helper when the saved state can't be restored
                if (dataHelper == null) {
                    dataHelper = createDataHelper()
                }
            }
        }

        // Set after create or restore so the argument value overrides whatever was restored.
        dataHelper?.viewedGuideOutOfApp = viewedGuideOutOfApp
        lifecycle.addObserver(HomePageTimingRefreshHelper())
        lifecycle.addObserver(BannerRouter)
        enterPopupChatStationHelper = EnterPopupChatStationHelper()
        lifecycle.addObserver(enterPopupChatStationHelper)

        initScreenTracking()

        indicatorHelper.setData(dataHelper)

        popWindow = EntranceGuidePopupHelper()
        retrieveTopicsHelper =
            TopicFeedRepository()

        lifecycle.addObserver(ListenRoomHelper("home_talking"))
        lifecycle.addObserver(ListenTopicHelper())
        lifecycle.addObserver(ListenBlindDateRoomHelper("home_talking"))
        lifecycle.addObserver(JoinBarHelper())
        lifecycle.addObserver(BarMessagesListener())
    }

    /**
     * Stores the loaded banner even when it is null, which clears an older one, and redraws; with
     * showPage true and a banner carrying id and name it also opens the test page with the "kp"
     * and "new" sources. Errors go to HttpErrorToastHandler.
     */
    private fun fetchWorldViewTest(showPage: Boolean = false) {
        addSubscription(
            bindToLifecycle(fetchFlashTalkV3Status())
                .subscribe(
                    {
                        dataHelper?.newTestBanner = it

                        if (showPage && it != null && !it.id.isNullOrEmpty() && !it.name.isNullOrEmpty()) {
                            OutlookFragment
                                .newInstance(
                                    it.id,
                                    it.name,
                                    it.isAnswered,
                                    "kp",
                                    "new"
                                )
                                .postShowEvent()
                        }

                        refreshAdapter()
                    },
                    HttpErrorToastHandler(this)
                )
        )
    }

    /**
     * Adds errorTimes to the bar entry's unread count, treating null as zero: null plus 2 gives 2,
     * and 3 plus 2 gives 5. Without a bar entry nothing changes.
     */
    private fun setErrorVisibility(errorTimes: Int) {
        val homepageBarEntryInfo = dataHelper?.homepageBarEntryInfo ?: return
        val times =
            if (homepageBarEntryInfo.unreadCount == null) errorTimes
            else homepageBarEntryInfo.unreadCount!! + errorTimes
        homepageBarEntryInfo.unreadCount = times
        refreshAdapter()
    }

    /**
     * Hides the avatar, colors the background, adds the begin-soon overlap decoration, lowers the
     * refresh spinner, binds indicatorHelper to rootView and wires the guide animation.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        view?.findViewById<ImageView>(R.id.ivAvatar)?.visibility = View.GONE

        setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_background))
        recyclerView ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                applyItemOffset(outRect, view, parent)
            }
        })
        refreshLayout ?.let {
            // Keeps the spinner's start offset and sets its end offset to the sum of two
            // dimensions, so a pull ends lower than the large spinner offset alone.
            it.setProgressViewOffset(
                false,
                it.progressViewStartOffset,
                it.resources.getDimensionPixelOffset(R.dimen.list_progress_spinner_offset_large)
                        + it.resources.getDimensionPixelOffset(R.dimen.home_swipe_refresh_distance_space)
            )
        }
        indicatorHelper.bindViews(rootView)

        guideAnimationView = view?.findViewById(R.id.guideAnimationView)
        guideAnimationView ?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                // The gift page opens only when UserSession.requireLogin returns true, while the
                // click is tracked either way.
                if (UserSession.requireLogin()) {
                    val url = WebUrlBuilder.buildGiftUrl()
                    BrowserFragment
                        .newInstance(
                            url,
                            fromCategory = "newbie_privilege_gift")
                        .postShowEvent()
                }

                val tagsMap = HashMap<String, Any?>()
                tagsMap["element_content"] = "新人福利大礼包"
                SensorsTracker.trackPageClick("首页", tagsMap)
            }
        })
        updateGuideVisibility()
    }


    /**
     * Gives begin-soon rows other than the last a negative bottom offset so the next row moves up
     * into them; every other row gets a top offset of 0. Example: if space_48_pt and space_30_pt
     * resolve to 48 and 30 pixels, bottom becomes -78.
     */
    private fun applyItemOffset(outRect: Rect, view: View, parent: RecyclerView) {
        val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager
        val paddingItem = view.resources.getDimensionPixelSize(R.dimen.space_48_pt)
        if (layoutManager is LinearLayoutManager) {
            val itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            val adapter = parent.adapter
            // With any other adapter type the item is null and the row falls to the else branch.
            val item =
                if (adapter is MaskedBallHomeAdapter) adapter.getItem(itemPosition) else null
            when (item ?.itemViewType) {
                MaskedBallHomeAdapter.ItemType.BEGIN_SOON_ITEM -> {
                    if (item != null && item.isLastItem.not()) {
                        outRect.bottom = -(paddingItem
                                + view.resources.getDimensionPixelSize(R.dimen.space_30_pt))
                    }
                }
                else -> outRect.top = 0
            }
        }
    }

    /**
     * Results of the requests made by one home page refresh.
     */
    internal class LoadResult (
                                   var ballInfo: GuideConfig? = null,
                                   var members: List<Banner>? = null,
                                   var guests: List<RoomSessionInfo>? = null,
                                   labelGroups: List<LabelGroup>? = null,
                                   var cards: List<TopicLabel>? = null,
                                   var topics: List<TopicFeedItem>? = null,
                                   barDetail: BarDetail? = null,
                                   var answer: ListResult<EventApplication>? = null,
                                   var title: String? = null, var stations: List<RoomInfo>? = null,
                                   testItem: TestItem? = null
    )

    /**
     * The two constants name the saved-state entries written in onSaveState and read in
     * onReadArguments.
     */
    companion object Factory {

        private const val KEY_DATA_HELPER = "data-helper"
        private const val KEY_REFRESHED_SUCCESSFULLY_LAST_TIME = "refresh-data-successfully-for-last-time"

        /**
         * Builds the analytics arguments from sensorsPageName and adds the tab id; a null
         * viewedGuideOutOfApp leaves its key out, and onReadArguments then reads false.
         */
        fun newInstance(tabId: Int, viewedGuideOutOfApp: Boolean?, sensorsPageName: String?): HomeMaskedBallListFragment {
            val arguments = SensorsBundles.buildFrom(
                sensorsPageName,
                null, null, null, null, null
            )
            arguments.putInt("tab-id", tabId)
            viewedGuideOutOfApp ?. let {
                arguments.putBoolean("viewed-guide-out-of-app", it)
            }

            val hasHomeTabArguments =
                HomeMaskedBallListFragment()

            hasHomeTabArguments.arguments = arguments

            return hasHomeTabArguments
        }
    }
}
