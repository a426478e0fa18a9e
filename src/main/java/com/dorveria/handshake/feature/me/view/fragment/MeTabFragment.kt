/*
 * Shows a personal-center list whose content lives in one shared data holder, `dataHelper`. The
 * same holder is handed to the adapter, so any change written here appears on the next adapter
 * refresh. A refresh fetches the account, waiting applications, received card stats, balance and
 * journals in parallel on the IO scheduler and combines them into one result. Only the parts that
 * loaded successfully are written into the holder, and any collected errors are then shown as
 * toasts. Many RxBus events trigger a full refresh or a balance-only reload. `onReadArguments`
 * must run before `setupCloseButton`, because the adapter needs both lateinit fields, and
 * `dataHelper` plus the success flag survive state saves as a bundle.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.CombinedResult
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationLiteInfo
import com.dorveria.handshake.profile.event.ResetEvent
import com.dorveria.handshake.feature.maskedball.model.event.TopicChatRef
import com.dorveria.handshake.feature.me.view.viewholder.ConferenceStatusViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.WebViewHolder
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.api2.JournalApi
import com.dorveria.handshake.model4.RoomSessionInfo as ApplicationLite
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.journal.request.JournalId
import com.dorveria.handshake.journal.request.JournalKey
import com.dorveria.handshake.profile2.WalletData as PersonalCenterDataHelper
import com.dorveria.handshake.profile.event.BuyTimeCardSuccessEvent
import com.dorveria.handshake.profile.event.LoginSuccessEvent
import com.dorveria.handshake.profile.event.LogoutEvent
import com.dorveria.handshake.module.coin.model.RouteArgs
import com.dorveria.handshake.profile.event.ShareEvent
import com.dorveria.handshake.me.adapter.PersonalCenterAdapter
import com.dorveria.handshake.groupchat.model.RoomEntry
import com.dorveria.handshake.resource.holder.TabPositionValue
import com.dorveria.handshake.resource.holder.TabRangeValue
import com.dorveria.handshake.app.balance.event.BalanceChangedEvent
import com.dorveria.handshake.module.coin.model.Placeholder
import com.dorveria.handshake.wallet.WalletClient
import com.dorveria.handshake.wallet.api.WalletApi
import rx.Observable
import rx.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Implements `OnPageReadyListener` so a web view row can tell the fragment its page finished
 * loading, which marks the adapter logged in and redraws it.
 */
class MeTabFragment : FDSwipeRefreshListFragment<PersonalCenterAdapter>(), WebViewHolder.OnPageReadyListener {

    /**
     * Read from the "tab-id" argument and null when there are no arguments; it is matched against
     * `TabRangeValue.maxValue` to decide whether a tab event targets this fragment.
     */
    private var tabId: Int? = null
    /**
     * True only if the account, applications, card stats and journals all loaded in the last
     * combined refresh; while it is false, `onShow` and `onResume` schedule another refresh.
     */
    private var refreshSucceeded: Boolean = false

    @Volatile
    private var userInfoLoaded: Boolean = false
    @Volatile
    private var applicationsLoaded: Boolean = false
    @Volatile
    private var profileLoaded: Boolean = false
    @Volatile
    private var recommendationsLoaded: Boolean = false

    /**
     * Both lateinit fields are assigned in `onReadArguments`; `dataHelper` is either restored from
     * JSON or newly created there.
     */
    private lateinit var chatNewsJsInterfaceHelper: TopicGroupJsInterface
    private lateinit var dataHelper: PersonalCenterDataHelper

    /**
     * Synchronized because the fetches append to it from IO threads; `setupPlaceholderClicks`
     * empties it on the subscriber's thread.
     */
    private val errors: MutableList<Throwable> = Collections.synchronizedList(ArrayList())

    /**
     * When logged out, it emits a single null instead of calling the API, so `combineLatest` still
     * receives a value for this slot.
     */
    private fun fetchWaitingApplications(): Observable<List<ApplicationLite>?> {
        return if (!UserSession.isLoggedIn()) {
            Observable.just<List<ApplicationLite>>(null)
        } else Mentorflashtalkv2NetManager.getInstance()
                .create(ApplicationApi::class.java)
                .getFilteredApplications(null, "waiting", null)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Errors are turned into `MyBalanceResponse(false)`, so this stream never fails; callers check
     * `isSuccessful` rather than handling errors.
     */
    private fun fetchMyBalance(): Observable<MyBalanceResponse> {
        return WalletClient.getInstance()
                .createService(WalletApi::class.java)
                .getBalance(null)
                .map { balance -> MyBalanceResponse(true, balance?.getBalance()) }
                .onErrorReturn { MyBalanceResponse(false) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Follows the same logged-out pattern as `fetchWaitingApplications`, emitting null so the
     * combined stream is not held up.
     */
    private fun fetchUserProfile(): Observable<CardStats> {
        return if (!UserSession.isLoggedIn()) {
            Observable.just<CardStats>(null)
        } else Mentorflashtalkv2NetManager.getInstance()
                .create(CardApi::class.java)
                .getReceivedCards(null, null, null)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Unlike the other fetches, this one is not gated on login; it calls `getMyJournals` with
     * arguments 1 and 100.
     */
    private fun fetchRecommendations(): Observable<List<UserCard>> {
        return Mentorflashtalkv2NetManager.getInstance()
                .create(JournalApi::class.java)
                .getMyJournals(null, 1, 100)
                .subscribeOn(Schedulers.io())
    }

    /**
     * The null checks skip the refresh before the list view exists or after it is gone.
     */
    private fun notifyAdapterDataChanged() {
        if (recyclerView != null && adapter != null) {
            adapter!!.refresh()
        }
    }

    private fun refreshAdapter() {
        if (recyclerView != null && adapter != null) {
            adapter!!.refresh()
        }
    }

    /**
     * Fetches the account; in `loadAllData` it has no `onErrorReturn`, so a failure here ends the
     * whole combined stream and reaches the `HttpErrorToastHandler` subscriber instead of
     * `applyResult`.
     */
    private fun onPostSetup(): Observable<UserDetail> {
        return Mentorflashtalkv2NetManager.getInstance()
                .create(AccountApi::class.java)
                .getAccount(null)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Removes errors from the front one at a time and passes each to a single handler until the
     * list is empty; nothing happens when no errors were recorded.
     */
    private fun setupPlaceholderClicks() {
        if (errors.isNotEmpty()) {
            val httpErrorToastHandler = HttpErrorToastHandler(this)
            do {
                httpErrorToastHandler.call(errors.removeAt(0))
            } while (errors.isNotEmpty())
        }
    }

    /**
     * Schedules `refreshData` after 300 ms only when the last refresh was incomplete; the timer is
     * bound to the lifecycle, so it is dropped if the fragment goes away first.
     */
    private fun onLoadingChanged() {
        if (!refreshSucceeded) {
            addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({ aLong -> refreshData() }, IgnoreThrowableAction()))
        }
    }

    /**
     * On a failed response the previous balance is kept and the adapter is not touched.
     */
    private fun loadBalance() {
        addSubscription(bindToLifecycle(fetchMyBalance())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        dataHelper.myBalance = response.myBalance
                        notifyAdapterDataChanged()
                    }
                }, IgnoreThrowableAction()))
    }

    /**
     * `combineLatest` emits only after all five sources have emitted at least once, and each
     * source emits one value, so one combined result comes out. Each `doOnError` sits before its
     * `onErrorReturn`, so the flag is cleared and the error recorded before null is substituted.
     */
    private fun loadAllData() {
        addSubscription(bindToLifecycle(Observable.combineLatest(
                onPostSetup()
                        .doOnNext { userDetail -> userInfoLoaded = true }
                        .doOnError { throwable ->
                            userInfoLoaded = false;
                        },
                fetchWaitingApplications()
                        .doOnNext { apps -> applicationsLoaded = true }
                        .doOnError { throwable ->
                            applicationsLoaded = false
                            errors.add(throwable)
                        }
                        .onErrorReturn { throwable -> null },
                fetchUserProfile()
                        .doOnNext { cardStats -> profileLoaded = true }
                        .doOnError { throwable ->
                            profileLoaded = false
                            errors.add(throwable)
                        }
                        .onErrorReturn { throwable -> null },
                fetchMyBalance().onErrorReturn { throwable -> null },
                fetchRecommendations()
                        .doOnNext { userCards -> recommendationsLoaded = true }
                        .doOnError { throwable ->
                            recommendationsLoaded = false
                            errors.add(throwable)
                        }
                        .onErrorReturn { throwable -> null },
                { userDetail: UserDetail?, apps: List<ApplicationLite>?, cardStats: CardStats?, balance: MyBalanceResponse, userCards: List<UserCard>? -> CombinedResult(userDetail, apps, cardStats, balance, userCards) }))
                .doOnTerminate { this@MeTabFragment.stopLoading() }
                .subscribe({ combinedResult ->
                    refreshSucceeded = userInfoLoaded
                            && applicationsLoaded
                            && recommendationsLoaded
                            && profileLoaded
                    setHasMore(refreshSucceeded)
                    applyResult(combinedResult)
                    // Errors are shown only after the partial result has been applied.
                    setupPlaceholderClicks()
                    // The list is redrawn only when the account loaded, since the rows depend on
                    // it.
                    if (userInfoLoaded) {
                        refreshAdapter()
                    }
                }, HttpErrorToastHandler(this)))
    }

    /**
     * Clears the holder after the base reset so no stale user data remains.
     */
    override fun onReset() {
        super.onReset()
        dataHelper.clear()
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        //监听需要响应事件bus
        addSubscription(bindToLifecycle(RxBus.observe(ShareEvent::class.java))
                .subscribe(
                        { shareEvent -> refreshData() },
                        { IgnoreThrowableAction() }))

        // Copies the session account into the holder and marks it loaded. It redraws at once with
        // that account, then fetches everything again.
        addSubscription(bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                .subscribe({ userAccountInfoRefreshEvent ->
                    dataHelper.accountDetail = UserSession.getAccount()
                    dataHelper.isLoaded = true
                    refreshAdapter()
                    refreshData()
                }, { IgnoreThrowableAction() }))

        // Clears the holder and redraws without fetching again.
        addSubscription(bindToLifecycle(RxBus.observe(TitleArgs::class.java))
                .subscribe({ logoutEvent ->
                    dataHelper.clear()
                    refreshAdapter()
                }, { IgnoreThrowableAction() }))

        // Passes only events whose `minValue` equals the parent fragment's `hashId` and whose
        // `maxValue` equals this tab's id; a null `tabId` never matches.
        addSubscription(bindToLifecycle(RxBus.observe(TabRangeValue::class.java))
                .filter { request ->
                    parentFragment is BaseFragment
                            && (parentFragment as BaseFragment).hashId == request.minValue
                            && tabId != null && tabId!! == request.maxValue
                }
                .subscribe({ resetEvent ->
                    val propertiesGrowingIO = SensorsEventParams()
                    propertiesGrowingIO.pageName = "我的"
                    // The page type depends on whether the account's gate is "exchange_code"; a
                    // null account takes the second value.
                    propertiesGrowingIO.pageType = if (dataHelper.accountDetail?.getGate() == "exchange_code") "邀请码换道具" else "邀请好友得特权"
                    propertiesGrowingIO.kindnessLevel = dataHelper.accountDetail?.getKindnessLevel()
                    propertiesGrowingIO.track()
                    refreshData()
                }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(RouteArgs::class.java))
                .subscribe({ accountDetailRefreshEvent ->
                    refreshAdapter()
                }, { IgnoreThrowableAction() }))

        addSubscription(bindToLifecycle(RxBus.observe(LoginSuccessEvent::class.java))
                .subscribe({ loginSuccessEvent ->
                    refreshData()
                }, { IgnoreThrowableAction() }))

        addSubscription(bindToLifecycle(RxBus.observe(ResetEvent::class.java))
                .subscribe({ resetEvent -> refreshData() }, IgnoreThrowableAction()))

        // If a conference is active, only the matching visible row is rebound; otherwise the whole
        // list is refreshed.
        addSubscription(bindToLifecycle(RxBus.observe(TopicChatRef::class.java))
                .subscribe({ topicChatRef ->
                    //读取新的正在语音中的房间后更新tab页面用户正在聊天（语音中）的条目
                    val conference = ConferenceHelper.getConference()
                    if (conference != null) {
                        findTalkingItem(conference.topicId, conference.chatId)
                    } else {
                        refreshAdapter()
                    }
                }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(ApplicationLiteInfo::class.java))
                .filter { applicationLiteInfo -> hashId == applicationLiteInfo.pageId }
                .subscribe({ applicationLiteInfo ->
                    MaskedBallHelper.loadApplication(
                            this@MeTabFragment,
                            applicationLiteInfo.applicationLiteId,
                            applicationLiteInfo.detail,
                            "my_home_page_chat"
                    )
                }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(LogoutEvent::class.java))
                .subscribe({ logoutEvent ->
                    dataHelper.hasNewCard = true
                    refreshData()
                }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(RoomEntry::class.java))
                .subscribe({ roomEntry -> refreshData() }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(BuyTimeCardSuccessEvent::class.java))
                .subscribe({ buyTimeCardSuccessEvent -> refreshData() }, IgnoreThrowableAction()))

        // `Placeholder` and `BalanceChangedEvent` reload just the balance, not the full set.
        addSubscription(bindToLifecycle(RxBus.observe(Placeholder::class.java))
                .subscribe({ placeholder ->
                    loadBalance()
                }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(BalanceChangedEvent::class.java))
                .subscribe({ balanceChangedEvent -> loadBalance() }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(JournalKey::class.java))
                .subscribe({ request -> refreshData() }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(JournalId::class.java))
                .subscribe({ request -> refreshData() }, IgnoreThrowableAction()))

        // Refreshes only when the event's value equals the parent fragment's `hashId`.
        addSubscription(bindToLifecycle(RxBus.observe(TabPositionValue::class.java)
                .filter { tabPositionValue -> parentFragment is BaseFragment && (parentFragment as BaseFragment).hashId == tabPositionValue.value })
                .subscribe({ tabPositionValue -> refreshData() }, IgnoreThrowableAction())
        )
    }

    override fun onShow() {
        super.onShow()
        onLoadingChanged()
    }

    /**
     * `onResume` also fires while the fragment is hidden, so the retry runs only when it is
     * visible.
     */
    override fun onResume() {
        super.onResume()
        if (isVisible) {
            onLoadingChanged()
        }
    }

    /**
     * When logged out, it only stops the spinner; whatever is already in the holder stays on
     * screen.
     */
    override fun onRefresh() {
        if (UserSession.isLoggedIn()) {
            loadAllData()
        } else {
            stopLoading()
        }
    }

    /**
     * The adapter shares `dataHelper` and the JS interface, so both must be set by
     * `onReadArguments` before this is called.
     */
    override fun setupCloseButton(): PersonalCenterAdapter {
        return PersonalCenterAdapter(dataHelper, hashId, this, chatNewsJsInterfaceHelper)
    }

    /**
     * Walks the visible positions from first to last. For each `ConferenceStatusViewHolder`, it
     * searches `dataList` for an item with the given topic and chat ids whose status is "talking".
     * The first match is bound and the whole scan stops. Example: with rows 3 to 6 visible and a
     * conference holder at 5 that matches, rows 3 and 4 are skipped, row 5 is bound and the loop
     * ends. If nothing matches, no row is rebound.
     */
    private fun findTalkingItem(topicId: String?, roomChatId: String?) {
        if (recyclerView != null
                && adapter != null) {
            if (recyclerView!!.layoutManager is LinearLayoutManager) {
                val firstPosition: Int
                val lastPosition: Int
                val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                firstPosition = layoutManager.findFirstVisibleItemPosition()
                lastPosition = layoutManager.findLastVisibleItemPosition()
                var position = firstPosition
                loop@ while (position <= lastPosition) {
                    val viewHolder = recyclerView!!.findViewHolderForAdapterPosition(position)
                    if (viewHolder is ConferenceStatusViewHolder) {
                        if (dataHelper.dataList != null) {
                            for (item in dataHelper.dataList!!) {
                                if (item != null
                                        && topicId == item.getTopicId()
                                        && roomChatId == item.getRoomChatId()
                                        && "talking" == item.getStatus()) {
                                    viewHolder.bindConference(item)
                                    break@loop
                                }
                            }
                        }
                    }
                    // Stops after the last visible position.
                    if (position == lastPosition) {
                        break
                    }
                    position++
                }
            }
        }
    }

    /**
     * Writes only when the account fetch succeeded, so a failure leaves the previous account in
     * place. The account is also stored back into the session.
     */
    private fun applyUserDetail(userDetail: UserDetail?) {
        if (userInfoLoaded) {
            dataHelper.accountDetail = userDetail
            UserSession.setAccount(userDetail)
        }
    }

    /**
     * Skipped when the fetch failed, so the null substituted by `onErrorReturn` never replaces an
     * existing list.
     */
    private fun applyApplications(apps: List<ApplicationLite>?) {
        if (applicationsLoaded) {
            dataHelper.dataList = apps as MutableList<ApplicationLite>
        }
    }

    private fun applyCardStats(stats: CardStats?) {
        if (profileLoaded) {
            dataHelper.receivedCard = stats
        }
    }

    /**
     * Balance success comes from the response itself rather than a flag, because `fetchMyBalance`
     * never errors.
     */
    private fun applyBalance(balance: MyBalanceResponse) {
        if (balance.isSuccessful) {
            dataHelper.myBalance = balance.myBalance
        }
    }

    private fun applyJournalList(userCards: List<UserCard>?) {
        if (recommendationsLoaded) {
            dataHelper.journalList = userCards
        }
    }

    /**
     * Does nothing if the user logged out while the request was running, so no data is written for
     * a logged-out session.
     */
    private fun applyResult(result: CombinedResult<UserDetail?, List<ApplicationLite>?, CardStats?, MyBalanceResponse, List<UserCard>?>) {
        if (UserSession.isLoggedIn()) {
            applyUserDetail(result.getUserDetail())
            applyApplications(result.getApplications())
            applyCardStats(result.getCardStats())
            applyBalance(result.getBalance())
            applyJournalList(result.getUserCards())
        }
    }

    /**
     * Sets refresh mode and creates the JS interface, then restores the holder from the
     * "data-helper" JSON and the last success flag if a saved bundle exists.
     */
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        setRefreshMode("refresh")

        chatNewsJsInterfaceHelper = TopicGroupJsInterface(this)

        tabId = if (arguments != null) arguments!!.getInt("tab-id") else null
        if (args != null) {
            val dataString = args.getString("data-helper")
            if (dataString != null) {
                dataHelper = Gson().fromJson(dataString, PersonalCenterDataHelper::class.java)
            }
            refreshSucceeded = args.getBoolean("refresh-data-successfully-for-last-time", false)
        }
        // Falls back to an empty holder when there was no bundle or it had no JSON.
        if (!::dataHelper.isInitialized) {
            dataHelper = PersonalCenterDataHelper()
        }
        // The account is always taken from the session, overriding any restored copy.
        dataHelper.accountDetail = UserSession.getAccount()
    }

    /**
     * Uses the same two keys that `onReadArguments` reads, so a recreated fragment resumes with
     * the same data and retry behaviour.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        val gson = Gson()
        outState.putString("data-helper", gson.toJson(dataHelper))
        outState.putBoolean("refresh-data-successfully-for-last-time", refreshSucceeded)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setBackgroundResource(R.color.background)
    }

    /**
     * Called through `OnPageReadyListener`; it marks the adapter as logged in and redraws it.
     */
    override fun onPageReady() {
        adapter?.setLoggedIn(true)
        refreshAdapter()
    }

    /**
     * `myBalance` is meaningful only when `isSuccessful` is true; failed calls leave it null.
     */
    private data class MyBalanceResponse(val isSuccessful: Boolean, val myBalance: Int? = null)

    companion object {

        /**
         * Stores the tab id under "tab-id", which `onReadArguments` reads back into `tabId`.
         */
        fun createInstance(tabId: Int): MeTabFragment {
            val bundle = Bundle()
            bundle.putInt("tab-id", tabId)

            val fragment = MeTabFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
