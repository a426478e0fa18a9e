/*
 * Drives a swipe-refresh list screen that shows the signed-in user's profile, waiting flash talks,
 * application list and balance, all held in one data helper that the adapter reads. A refresh zips
 * four network requests made on the IO scheduler into one combined result. It records a flag and
 * any error per request, copies the parts that arrived into the helper, then tells the adapter to
 * redraw. Bus subscriptions set up in onReady re-run that refresh, clear the helper, open screens
 * for menu rows or patch one visible row, and each ends with the fragment's destroy. The helper
 * and the loaded flag are saved to the state bundle as JSON and restored in onLoadState, which
 * also creates the helper; it is lateinit, so this has to happen before createAdapter reads it.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.balance.BalanceNetManager
import com.dorveria.handshake.wallet.api.WalletApi as BalanceApi
import com.dorveria.handshake.common.util.CombinedResult
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.util.rx.EventSubscriber
import com.dorveria.handshake.common.view.dialogfragment.ShareWXWebpageDialogFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.common.view.fragment.GKFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallChatHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.InvitationShareHelper as MaskedBallShareHelper
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationChosenEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.feature.maskedball.model.event.ConferenceStateEvent
import com.dorveria.handshake.feature.maskedball.view.fragment.MyChatContainerFragment
import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterMyMaskedBallItemViewHolder
import com.dorveria.handshake.feature.tucao.TucaoFragment
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.mentorflashtalkv2.api.ApplicationApi
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.api.service.UserService
import com.dorveria.handshake.model4.RoomSessionInfo as ApplicationLite
import com.dorveria.handshake.mentorflashtalkv2.model.ApplicationResponse
import com.dorveria.handshake.model4.UserDetail as UserInfo
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.navigation.args.IntEvent as WeixinShareBackEvent
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.module.coin.model.LaunchArgs as CoinDisplayEvent
import com.dorveria.handshake.module.coin.event.PageSelectedEvent
import com.dorveria.handshake.module.switcher.model.event.ModuleSwitchEvent
import com.dorveria.handshake.business.web.url.WebUrls
import com.dorveria.handshake.profile2.WalletData as PersonalCenterDataHelper
import com.dorveria.handshake.profile.event.ShareEvent as ContentRefreshEvent
import com.dorveria.handshake.profile.event.LogoutEvent as ForceRefreshEvent
import com.dorveria.handshake.profile.event.BuyTimeCardSuccessEvent as ListUpdateEvent
import com.dorveria.handshake.module.personalcenter.controller.event.PositionEvent
import com.dorveria.handshake.profile.event.LoginSuccessEvent as ProfileRefreshEvent
import com.dorveria.handshake.module.personalcenter.controller.event.ReloadEvent
import com.dorveria.handshake.me.adapter.PersonalCenterAdapter
import com.dorveria.handshake.groupchat.model.RoomEntry as ProfileSettingsChangedEvent
import com.dorveria.handshake.mentor.model.ChannelInfo as ShareWXWebpageEvent
import rx.Observable
import rx.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.TimeUnit

class PersonalCenterFragment : FDSwipeRefreshListFragment<PersonalCenterAdapter>() {

    /**
     * The single store shared with the adapter: setters change it in place and a notify call then
     * redraws, so assigning a new instance after createAdapter would leave the adapter on the old
     * one.
     */
    private lateinit var dataHelper: PersonalCenterDataHelper
    /**
     * True only after a refresh in which both the profile and the waiting flash talks arrived;
     * while false, showing or resuming the fragment schedules another refresh.
     */
    private var dataLoaded: Boolean = false
    /**
     * Stays null without arguments, and then the module-switch filter in onReady never passes.
     */
    private var tabId: Int? = null

    // Loading flags for multi-API
    private var profileLoaded = false
    /**
     * applicationsLoaded follows the waiting flash-talk stream and balanceLoaded follows the
     * application-response stream, not the balance; each changes only when its stream emits or
     * errors.
     */
    private var applicationsLoaded = false
    private var balanceLoaded = false
    /**
     * The doOnError callbacks run on whichever thread the request fails on, so the list is
     * synchronized; it is drained after the combined result is applied.
     */
    private val pendingErrors = Collections.synchronizedList(ArrayList<Throwable>())

    /**
     * isSuccessful tells a failed call apart from a successful one with no balance, since both
     * leave myBalance null.
     */
    private data class MyBalanceResponse(
        val isSuccessful: Boolean,
        val myBalance: Int? = null
    )

    /**
     * Never errors: any failure becomes MyBalanceResponse(false), and a null response gives a
     * successful result with a null balance.
     */
    private fun fetchBalance() =
        BalanceNetManager.client().create(BalanceApi::class.java)
            .getBalance(null)
            .map { response -> MyBalanceResponse(true, response?.balance) }
            .onErrorReturn { MyBalanceResponse(false) }
            .subscribeOn(Schedulers.io())

    private fun fetchApplicationResponse(): Observable<ApplicationResponse?> {
        // Logged-out users get a single null instead of a request, so zip still receives one item
        // from this slot.
        if (!FeatureSwitch.isLoggedIn()) return Observable.just(null)
        return Mentorflashtalkv2NetManager.client().create(ApplicationApi::class.java)
            .listApplications(null, null, null)
            .subscribeOn(Schedulers.io())
    }

    private fun fetchWaitingFlashTalks(): Observable<List<ApplicationLite>?> {
        if (!FeatureSwitch.isLoggedIn()) return Observable.just(null)
        return Mentorflashtalkv2NetManager.client().create(MaskedBallApi::class.java)
            .listFlashTalks(null, "waiting", null)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Has no fallback, unlike the other fetches, so a failure here fails the whole zip.
     */
    private fun fetchUserProfile(): Observable<UserInfo> {
        return Mentorflashtalkv2NetManager.client().create(UserService::class.java)
            .getUserInfo(null)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Sends the coin-entry click to analytics under the screen's event name.
     */
    private fun trackTipCoinClick() {
        val properties = HashMap<String, Any>()
        properties["element_content"] = "我的递爪币"
        AnalyticsTracker.track("我的", properties)
    }

    /**
     * These notify helpers do nothing once the list or its adapter is gone, so callbacks that
     * arrive after the view is torn down reach no adapter.
     */
    private fun notifyAdapterLoaded() {
        if (recyclerView == null || adapter == null) return
        adapter?.notifyLoaded()
    }

    private fun notifyAdapterUpdated() {
        if (recyclerView == null || adapter == null) return
        adapter?.notifyUpdated()
    }

    private fun notifyAdapterReset() {
        if (recyclerView == null || adapter == null) return
        adapter?.notifyReset()
    }

    /**
     * Drops the cached data when the base class releases the fragment.
     */
    override fun onRelease() {
        super.onRelease()
        dataHelper.clearData()
    }

    /**
     * Maps a menu row index from a PositionEvent to a destination; rows 0, 1, 2 and 9 first pass a
     * login check with the personal-center source and do nothing if it fails, while 6, 7 and any
     * other unlisted index are ignored.
     */
    private fun handleMenuClick(position: Int) {
        when (position) {
            0 -> {
                if (FeatureSwitch.checkLogin("login_source_personal_center")) {
                    MyChatContainerFragment.getNewFactory().open()
                }
            }
            1 -> {
                if (FeatureSwitch.checkLogin("login_source_personal_center")) {
                    EditBasicInfoFragment.getNewFactory().open()
                }
            }
            2 -> {
                if (FeatureSwitch.checkLogin("login_source_personal_center")) {
                    // Clears the helper's force-refresh flag and resets the adapter before the
                    // cards screen opens.
                    dataHelper.setForceRefresh(false)
                    notifyAdapterReset()
                    MyCardsFragment.newInstance().open()
                }
            }
            3 -> {
                AboutFragment.getNewFactory().open()
            }
            4 -> {
                TucaoFragment.getNewFactory().open()
            }
            5 -> {
                BrowserFragment.getNewFactory(
                    "https://jinshuju.net/f/cFljuN",
                    "加入我们"
                ).open()
            }
            8 -> {
                // The dialog is keyed by this fragment's object id, which the ShareWXWebpageEvent
                // filter in onReady matches.
                ShareWXWebpageDialogFragment.getNewFactory(getObjectId()).open()
            }
            9 -> {
                if (FeatureSwitch.checkLogin("login_source_personal_center")) {
                    BrowserFragment.getNewFactory(WebUrls.getLetterUrl()).open()
                }
            }
            10 -> {
                BrowserFragment.getNewFactory(
                    "https://app.example/chat/webview/landing?utm_source=app_my&board=wechat_subscribe_landing"
                ).open()
            }
            11 -> {
                // Posts the coin display event with this fragment's id, then logs the click.
                EventBus.post(CoinDisplayEvent(getObjectId(), "我的递爪币"))
                trackTipCoinClick()
            }
            else -> {}
        }
    }

    override fun onReady() {
        super.onReady()

        // Every subscription below is wrapped in bindToDestroy and registered with
        // addSubscription, so none outlives the fragment.
        addSubscription(bindToDestroy(EventBus.observe(ContentRefreshEvent::class.java))
            .subscribe({ startRefresh() }, { ErrorAction() }))

        addSubscription(bindToDestroy(EventBus.observe(PositionEvent::class.java))
            .subscribe({ handleMenuClick(it.position) }, { ErrorAction() }))

        addSubscription(bindToDestroy(EventBus.observe(LoginEvent::class.java))
            .subscribe({
                // Puts the session user into the helper and redraws at once, so the header updates
                // before the network refresh finishes.
                dataHelper.setUserInfo(FeatureSwitch.CurrentUserHolder.currentUser())
                notifyAdapterUpdated()
                startRefresh()
            }, { ErrorAction() }))

        addSubscription(bindToDestroy(EventBus.observe(LogoutEvent::class.java))
            .subscribe({
                // Empties the helper so no previous user's data stays on screen.
                dataHelper.clearData()
                notifyAdapterUpdated()
            }, { ErrorAction() }))

        addSubscription(bindToDestroy(EventBus.observe(ModuleSwitchEvent::class.java))
            .filter { event ->
                val parent = parentFragment as? GKFragment
                // Example: with a parent id equal to event.objectId, event.tabId 2 and tabId 2 the
                // screen view is tracked; tabId 3 or a null tabId skips it.
                parent != null && parent.getObjectId() == event.objectId &&
                    tabId != null && tabId == event.tabId
            }
            .subscribe({
                val tracker = ScreenViewHelper()
                tracker.setScreenName("我的")
                tracker.track()
            }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(ReloadEvent::class.java))
            .subscribe({ notifyAdapterUpdated() }, { ErrorAction() }))

        addSubscription(bindToDestroy(EventBus.observe(ProfileRefreshEvent::class.java))
            .subscribe({ startRefresh() }, { ErrorAction() }))

        addSubscription(bindToDestroy(EventBus.observe(ShareWXWebpageEvent::class.java))
            .filter { event -> event.objectId == getObjectId() }
            .subscribe(object : EventSubscriber<ShareWXWebpageEvent>() {
                override fun onEvent(event: ShareWXWebpageEvent) {
                    val shareTo = event.objectId
                    val shareTitle = event.title
                    // The app logo becomes the share thumbnail; context is null once the fragment
                    // is detached.
                    val thumbmailBitmap = BitmapFactory.decodeResource(
                        context?.resources,
                        R.drawable.app_logo
                    )
                    // The event's objectId and title are forwarded along with the fragment name as
                    // the source.
                    MaskedBallShareHelper.share(shareTo, shareTitle, thumbmailBitmap, "PersonalCenterFragment")
                }
            }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(WeixinShareBackEvent::class.java))
            .filter { event -> event.objectId == getObjectId() }
            .subscribe(object : EventSubscriber<WeixinShareBackEvent>() {
                override fun onEvent(event: WeixinShareBackEvent) {
                    // Shows the message carried back by the share-result event.
                    showShortToast(event.message)
                }
            }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(ChatStateRequest::class.java))
            .subscribe({ startRefresh() }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(ConferenceStateEvent::class.java))
            .subscribe({
                // With an active conference only the matching visible masked-ball row is redrawn
                // in place; otherwise the whole list is notified.
                val currentConference = ConferenceHelper.currentConference()
                if (currentConference != null) {
                    updateMaskedBallItem(
                        currentConference.applicationId,
                        currentConference.conferenceId
                    )
                } else {
                    notifyAdapterUpdated()
                }
            }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(ApplicationChosenEvent::class.java))
            .filter { event -> getObjectId() == event.objectId }
            .subscribe({
                // Opens the chat for the chosen application and conference, tagged with this page
                // as the source.
                MaskedBallChatHelper.startChat(
                    this,
                    it.applicationId,
                    it.conferenceId,
                    "my_home_page_chat"
                )
            }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(ForceRefreshEvent::class.java))
            .subscribe({
                // Sets the helper's force-refresh flag, which menu row 2 clears, and then reloads.
                dataHelper.setForceRefresh(true)
                startRefresh()
            }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(ProfileSettingsChangedEvent::class.java))
            .subscribe({ startRefresh() }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(ListUpdateEvent::class.java))
            .subscribe({ startRefresh() }, ErrorAction()))

        addSubscription(bindToDestroy(EventBus.observe(PageSelectedEvent::class.java))
            .subscribe({ event ->
                if (event.position == 0) {
                    // Only the balance is reloaded when the pager selects position 0; the rest of
                    // the data is left as it is.
                    loadBalance()
                }
            }, ErrorAction()))
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        // Showing the fragment schedules a refresh only when the last one did not fully succeed.
        scheduleDataRefresh()
    }

    override fun onResume() {
        super.onResume()
        // The isVisible check keeps a hidden tab from refreshing on resume.
        if (isVisible) {
            scheduleDataRefresh()
        }
    }

    /**
     * Starts a refresh 300 ms later unless dataLoaded is true; each call within that window
     * schedules its own timer.
     */
    private fun scheduleDataRefresh() {
        if (!dataLoaded) {
            addSubscription(bindToDestroy(Observable.timer(300, TimeUnit.MILLISECONDS))
                .subscribe({ startRefresh() }, ErrorAction()))
        }
    }

    /**
     * A failed balance call is ignored, so the helper keeps its previous balance.
     */
    private fun loadBalance() {
        addSubscription(bindToDestroy(fetchBalance())
            .subscribe({ balanceResponse ->
                if (balanceResponse.isSuccessful) {
                    dataHelper.setMyBalance(balanceResponse.myBalance)
                    notifyAdapterLoaded()
                }
            }, ErrorAction()))
    }

    override fun loadData() {
        // Logged-out users just end the refresh spinner, with no request made.
        if (FeatureSwitch.isLoggedIn()) {
            loadAllData()
        } else {
            finishRefresh()
        }
    }

    private fun loadAllData() {
        // Errors left from the previous refresh are discarded before this one starts.
        pendingErrors.clear()
        // Zip waits for one item from each stream. The flash-talk and application streams record
        // an error and then emit null, and fetchBalance cannot fail, so only a profile failure
        // ends the zip with an error, which goes to ErrorHandler2; either way doOnTerminate stops
        // the spinner.
        addSubscription(bindToDestroy(
            Observable.zip(
                fetchUserProfile()
                    .doOnNext { profileLoaded = true }
                    .doOnError { error ->
                        profileLoaded = false
                        pendingErrors.add(error)
                    },
                fetchWaitingFlashTalks()
                    .doOnNext { applicationsLoaded = true }
                    .doOnError { error ->
                        applicationsLoaded = false
                        pendingErrors.add(error)
                    }
                    .onErrorReturn { null },
                fetchApplicationResponse()
                    .doOnNext { balanceLoaded = true }
                    .doOnError { error ->
                        balanceLoaded = false
                        pendingErrors.add(error)
                    }
                    .onErrorReturn { null },
                fetchBalance()
                    .onErrorReturn { null },
                { profile, applications, applicationResponse, balance ->
                    CombinedResult(profile, applications, applicationResponse, balance)
                }
            )
                .doOnTerminate { finishRefresh() })
                .subscribe({ combinedResult ->
                    dataLoaded = profileLoaded && applicationsLoaded
                    // Example: profile and flash talks arrive but applications fail, so dataLoaded
                    // is true; if the flash talks fail instead, it is false and the next show or
                    // resume refreshes again.
                    setLoadSuccessful(dataLoaded)
                    // Fills the helper first, so the errors delivered next and the redraw both
                    // follow the new data.
                    applyCombinedResult(combinedResult)
                    // Deliver accumulated errors one by one
                    deliverPendingErrors()
                    if (profileLoaded) {
                        notifyAdapterUpdated()
                    }
                }, ErrorHandler2(this))
        )
    }

    /**
     * Copies each part into the helper only when its flag shows the stream emitted, so a failed
     * part keeps the previous value; the profile is also pushed to the session store.
     */
    private fun applyCombinedResult(
        combinedResult: CombinedResult<UserInfo, List<ApplicationLite>?, ApplicationResponse?, MyBalanceResponse?>
    ) {
        if (FeatureSwitch.isLoggedIn()) {
            if (profileLoaded) {
                dataHelper.setUserInfo(combinedResult.userInfo)
                FeatureSwitch.updateUserInfo(combinedResult.userInfo)
            }
            if (applicationsLoaded) {
                dataHelper.setApplicationLites(combinedResult.applications as MutableList<ApplicationLite?>)
            }
            if (balanceLoaded) {
                dataHelper.setApplicationResponse(combinedResult.applicationResponse)
            }
            // The balance slot holds a MyBalanceResponse, and its isSuccessful decides whether the
            // stored balance is replaced.
            if (combinedResult.balance!!.isSuccessful) {
                dataHelper.setMyBalance(combinedResult.balance!!.myBalance)
            }
        }
    }

    /**
     * Hands each collected error, oldest first, to one ErrorHandler2 and leaves the list empty.
     */
    private fun deliverPendingErrors() {
        if (pendingErrors.isEmpty()) return
        val handler = ErrorHandler2(this)
        do {
            handler.call(pendingErrors.removeAt(0))
        } while (pendingErrors.isNotEmpty())
    }

    override fun createAdapter(): PersonalCenterAdapter {
        // The adapter holds the same helper instance, so whatever the helper holds when a notify
        // call runs is what the list shows.
        return PersonalCenterAdapter(dataHelper, getObjectId())
    }

    /**
     * Needs a LinearLayoutManager and looks only at visible rows. For each visible masked-ball
     * holder it searches the helper's items for one whose application and conference ids both
     * match and whose status is "talking". It updates that holder and stops; if nothing matches it
     * goes on to the next visible holder. A null id matches items whose id is also null.
     */
    private fun updateMaskedBallItem(applicationId: String?, conferenceId: String?) {
        val recyclerView = this.recyclerView ?: return
        this.adapter ?: return
        val lm = recyclerView.layoutManager
        if (lm is LinearLayoutManager) {
            val first = lm.findFirstVisibleItemPosition()
            val last = lm.findLastVisibleItemPosition()
            for (i in first..last) {
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                if (viewHolder is PersonalCenterMyMaskedBallItemViewHolder) {
                    dataHelper.getItems()?.let { items ->
                        for (item in items) {
                            if (item != null
                                && item.applicationId == applicationId
                                && item.conferenceId == conferenceId
                                && "talking" == item.status
                            ) {
                                viewHolder.updateStatusText(item)
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        val gson = Gson()
        // The whole helper is written as Gson JSON, next to the loaded flag.
        outState.putString(BUNDLE_KEY_DATA_HELPER, gson.toJson(dataHelper))
        outState.putBoolean(BUNDLE_KEY_DATA_LOADED, dataLoaded)
    }

    override fun onLoadState(savedInstanceState: Bundle?) {
        super.onLoadState(savedInstanceState)
        // Sets this list to the "refresh" load mode.
        setLoadMode("refresh")
        val args = arguments
        // getInt returns 0 for a missing key, so tabId is null only when there are no arguments.
        tabId = args?.getInt(BUNDLE_KEY_TAB_ID)
        if (savedInstanceState != null) {
            val gson = Gson()
            val dataHelperJson = savedInstanceState.getString(BUNDLE_KEY_DATA_HELPER)
            // The helper is restored only when saved JSON exists; otherwise the check below
            // creates an empty one.
            if (dataHelperJson != null) {
                dataHelper = gson.fromJson(dataHelperJson, PersonalCenterDataHelper::class.java)
            }
            dataLoaded = savedInstanceState.getBoolean(BUNDLE_KEY_DATA_LOADED, false)
        }
        if (!::dataHelper.isInitialized) {
            dataHelper = PersonalCenterDataHelper()
        }
        // The session's current user always replaces any user restored from the bundle.
        dataHelper.setUserInfo(FeatureSwitch.CurrentUserHolder.currentUser())
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        setBackgroundColorRes(R.color.app_background)
    }

    companion object {
        /**
         * Bundle keys for the saved state and the tab id argument.
         */
        private const val BUNDLE_KEY_DATA_LOADED = "refresh-data-successfully-for-last-time"
        private const val BUNDLE_KEY_DATA_HELPER = "data-helper"
        private const val BUNDLE_KEY_TAB_ID = "tab-id"

        /**
         * The tab id passed here is what the module-switch filter compares with the event's tabId.
         */
        fun newInstance(tabId: Int): PersonalCenterFragment {
            val args = Bundle()
            args.putInt(BUNDLE_KEY_TAB_ID, tabId)
            val fragment = PersonalCenterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
