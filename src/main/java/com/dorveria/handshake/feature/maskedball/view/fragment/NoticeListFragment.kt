/*
 * Shows a message list that combines a notice summary, a greeting count, a paged chat list and a
 * feature status, all kept in one ChatSummaryData that the adapter renders. A full refresh zips
 * four requests into one result; load-more appends the next chat page; many RxBus events patch the
 * data holder and redraw; an instant-messaging listener reloads the chat list when a one-to-one
 * chat message arrives. The lateinit fields and the listener are set up in onReadArguments, so it
 * must run before createAdapter, initView and the event handlers touch them. Paging and data state
 * are written to the bundle as JSON and restored from it. Deleting a contact runs from a bus event
 * through a confirm dialog and a server check before the local conversation is removed.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.chat.listener.LoggingMessageListener as BaseMessageListener
import com.dorveria.handshake.resource.holder.TabPairValue
import com.dorveria.handshake.module.notification.helper.CloseNotificationHintManager
import com.dorveria.handshake.journal.request.PageSize
import com.dorveria.handshake.notification.helper.AppNotificationHelper
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.ZipData4
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.ChatDraftHelper
import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.feature.maskedball.model.FeatureViewStatus
import com.dorveria.handshake.feature.maskedball.model.ZhNotice
import com.dorveria.handshake.feature.maskedball.model.ZhNoticeResponse
import com.dorveria.handshake.feature.maskedball.model.datahelper.ChatSummaryData
import com.dorveria.handshake.feature.maskedball.model.chat.fetchChatListPage
import com.dorveria.handshake.feature.maskedball.model.chat.fetchChatNotice
import com.dorveria.handshake.feature.maskedball.model.chat.FriendTopicStatus
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallBundle
import com.dorveria.handshake.feature.maskedball.model.chat.ChatListResult
import com.dorveria.handshake.feature.maskedball.model.chat.RelationshipTracker
import com.dorveria.handshake.feature.maskedball.model.event.BooleanFlagEvent
import com.dorveria.handshake.feature.maskedball.model.event.ChatListRefreshEvent
import com.dorveria.handshake.feature.maskedball.model.event.ChatListUpdatedEvent
import com.dorveria.handshake.feature.maskedball.model.event.ClearChatRecordActionEvent
import com.dorveria.handshake.feature.maskedball.model.event.CloseOpenNotificationReminderEvent
import com.dorveria.handshake.feature.maskedball.model.event.ConversationDeletedEvent
import com.dorveria.handshake.feature.maskedball.model.event.ConversationEventBase
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.MarkChatReadEvent
import com.dorveria.handshake.feature.maskedball.model.event.CaptainMessageEntryClickEvent
import com.dorveria.handshake.feature.maskedball.model.event.SquareMessageEntryClickEvent
import com.dorveria.handshake.feature.maskedball.model.event.UserExtraEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.NoticeListAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.NoticeOnlineStateHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallCountHolder
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendTabsFragment
import com.dorveria.handshake.feature.zhnotification.MarkReadEvent
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.GreetApi
import com.dorveria.handshake.model4.ChatRelation
import com.dorveria.handshake.model4.GreetCount
import com.dorveria.handshake.mentorhornv1.Mentorhornv1NetManager
import com.dorveria.handshake.notice.api.NoticeApi
import rx.Observable
import rx.functions.Func4
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class NoticeListFragment : FDSwipeRefreshListFragment<NoticeListAdapter>() {

    /**
     * Paging state for chat relations; it is null only until onReadArguments, which restores it
     * from JSON or creates a fresh PagedState.
     */
    private var pagerHelper: PagedState<ChatRelation>? = null
    /**
     * The adapter gets this same instance in createAdapter, so handlers change it in place and
     * then call refreshAdapterUi; assigning a new object would leave the adapter on the old one.
     */
    private lateinit var dataHelper: ChatSummaryData
    /**
     * Added to the chat manager in onReadArguments and removed in onReset.
     */
    private var messageListener: EMMessageListener? = null
    /**
     * True while deleteConversation's request runs; the ClearChatRecordActionEvent filter drops
     * new delete requests during that time.
     */
    private var deleting: Boolean = false
    /**
     * True while fetchLatestNotice has a request in flight, so that BooleanFlagEvent cannot start
     * a second one.
     */
    private var loading: Boolean = false
    /**
     * Created and added as a lifecycle observer in onReadArguments; its views are bound in
     * initView.
     */
    private lateinit var onlineStateHelper: NoticeOnlineStateHelper

    /**
     * A subclass keeps the generic argument, so Gson can restore PagedState<ChatRelation> with its
     * element type; a plain class literal would lose ChatRelation.
     */
    private class PagerHelperTypeToken : TypeToken<PagedState<ChatRelation>>()

    /**
     * zip waits for one item from each source and emits them in argument order as first, second,
     * data3 and data4. fetchMessageFirst and fetchGreetStatus turn their errors into fallback
     * values, so they never fail the zip; an error from the chat list or the topic status ends the
     * whole refresh with onError.
     */
    private fun fetchRefreshData(): Observable<ZipData4<ZhNoticeResponse, GreetCount, ChatListResult, FeatureViewStatus>> {
        return Observable.zip(fetchMessageFirst(), fetchGreetStatus(), fetchChatListResult(), FriendTopicStatus.friendTopicStatus(),
                Func4 { t1: ZhNoticeResponse, t2: GreetCount, t3: ChatListResult, t4: FeatureViewStatus ->
                    ZipData4(t1, t2, t3, t4)
                })
    }

    /**
     * Any failure becomes an empty GreetCount, so the refresh zip still emits; the request runs on
     * the IO scheduler.
     */
    private fun fetchGreetStatus(): Observable<GreetCount> {
        return Mentorflashtalkv2NetManager.getInstance()
                .getService(GreetApi::class.java)
                .getGreetUserNums(null)
                .onErrorReturn { GreetCount() }
                .subscribeOn(Schedulers.io())
    }

    /**
     * A null summary gives a successful response with no notice, while an error gives an
     * unsuccessful one. Callers skip unsuccessful responses, so a network failure keeps the notice
     * shown before instead of clearing it.
     */
    private fun fetchMessageFirst(): Observable<ZhNoticeResponse> {
        return Mentorhornv1NetManager.getInstance().getService(NoticeApi::class.java)
                .getNoticeSummary(null, 1, 20,
                        null,
                        null)
                .map { summary ->
                    ZhNoticeResponse(true, if (summary != null) ZhNotice(
                            summary.sender.nickname,
                            summary.sender.avatar,
                            DateUtils.parseIsoTimeWithMillis(summary.dateCreated),
                            summary.content,
                            summary.unreadCount)
                    else null
                    )
                }
                .onErrorReturn { ZhNoticeResponse(false) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Reports a page view under a fixed page title; the TabPairValue subscription triggers it.
     */
    private fun trackPageView() {
        val params = SensorsEventParams()
        params.setPageTitle("消息列表")
        params.track()
    }

    /**
     * The adapter is null until it is created, so early updates only change dataHelper; every data
     * change in this class ends here.
     */
    private fun refreshAdapterUi() {
        adapter?.refreshItems()
    }

    /**
     * Passes the current summaries and paging state to the clear dialog, and only after the login
     * check passes.
     */
    private fun onClearChatNotice() {
        if (UserSession.checkLogin(null)) {
            ClearChatNoticeFragment.newInstance(dataHelper.chatSummaries,
                    pagerHelper).postShowEvent()
        }
    }

    /**
     * Always asks for the refresh page, nextPage(true). A missing pagerHelper or a null result
     * from fetchChatNotice becomes a NullPointerException error, which fails the refresh zip.
     */
    private fun fetchChatListResult(): Observable<ChatListResult> {
        return if (pagerHelper != null) {
            fetchChatNotice(pagerHelper!!.nextPage(true), pagerHelper!!.pageSize) ?: Observable.error(NullPointerException())
        } else Observable.error(NullPointerException())
    }

    /**
     * Reloads only the chat list, from the refresh page, replacing the summaries and resetting
     * paging; errors are ignored, so a failed reload keeps the current list, notice and greet
     * count.
     */
    private fun refreshChatList() {
        addSubscription(bindToLifecycle(fetchNoticeList(true))
                .subscribe({ data ->
                    dataHelper.replaceChatSummaries(data.participants)
                    pagerHelper?.updatePage(true, data.boardItems)
                    refreshAdapterUi()
                }, IgnoreThrowableAction()))
    }

    /**
     * Returns at once while a request is running; doAfterTerminate clears the flag on success and
     * on error.
     */
    private fun fetchLatestNotice() {
        if (loading) {
            return
        }
        loading = true
        addSubscription(bindToLifecycle(fetchMessageFirst())
                .doAfterTerminate { loading = false }
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // Only a successful response replaces the notice; a failed one leaves the
                        // previous notice in place.
                        dataHelper.setZhNotice(response.zhNotice)
                        refreshAdapterUi()
                    }
                }, IgnoreThrowableAction()))
    }

    /**
     * Pull-to-refresh works only when logged in; this runs at initView and on each login and
     * logout event.
     */
    private fun updateSwipeEnabled() {
        refreshLayout.isEnabled = UserSession.isLoggedIn()
    }

    /**
     * Unregisters the listener so the chat client no longer calls back into this fragment.
     */
    override fun onReset() {
        super.onReset()
        val listener = messageListener
        if (listener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(listener)
        }
    }

    /**
     * Each subscription is bound to the fragment lifecycle and ignores errors. Most handlers patch
     * dataHelper and then redraw, and five event types simply reload the chat list.
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(bindToLifecycle(RxBus.toObservable(MarkChatReadEvent::class.java))
                .subscribe({ bean ->
                    dataHelper.clearSummaryBadge(bean.friendHxId)
                    refreshAdapterUi()
                }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(LoginEvent::class.java))
                .subscribe({
                    updateSwipeEnabled()
                    startRefresh()
                }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(LogoutEvent::class.java))
                .subscribe({
                    dataHelper.clear()
                    updateSwipeEnabled()
                    refreshAdapterUi()
                }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(UserExtraEvent::class.java))
                .subscribe({ bean ->
                    dataHelper.updateSummaryRemark(bean.userId, bean.extra)
                    refreshAdapterUi()
                }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(ConversationDeletedEvent::class.java))
                .subscribe({ refreshChatList() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(ConversationEventBase::class.java))
                .subscribe({ refreshChatList() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(ChatListRefreshEvent::class.java))
                .subscribe({ refreshChatList() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(ConversationRef::class.java))
                .subscribe({ ref ->
                    dataHelper.clearSummaryBadge(ref.conversationId)
                    refreshAdapterUi()
                }, IgnoreThrowableAction()))
        // Acts only on events carrying this fragment's hashId and not during a deletion;
        // conversations that have no mapped relation id are ignored.
        addSubscription(bindToLifecycle(RxBus.toObservable(ClearChatRecordActionEvent::class.java))
                .filter { actionEvent -> actionEvent.hashId == hashId && !deleting }
                .subscribe({ actionEvent ->
                    val conversationId = actionEvent.conversationId
                    val relationId = dataHelper.getMappedId(conversationId)
                    if (relationId != null) {
                        confirmDeleteContact(relationId, conversationId)
                    }
                }, IgnoreThrowableAction()))
        // Tracks only when the parent is a BaseFragment whose hashId equals event.first and
        // event.second is the message tab id.
        addSubscription(bindToLifecycle(RxBus.toObservable(TabPairValue::class.java))
                .filter { event ->
                    val fragment = parentFragment as? BaseFragment
                    fragment != null && fragment.hashId == event.first && R.id.message_tab_home == event.second
                }
                .subscribe({ trackPageView() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(CaptainMessageEntryClickEvent::class.java))
                .subscribe({
                    dataHelper.clearZhNotice()
                    refreshAdapterUi()
                }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(SquareMessageEntryClickEvent::class.java))
                .subscribe({
                    dataHelper.clearGreetUserNum()
                    refreshAdapterUi()
                }, IgnoreThrowableAction()))
        // Skipped while loading; fetchLatestNotice checks the same flag again.
        addSubscription(bindToLifecycle(RxBus.toObservable(BooleanFlagEvent::class.java))
                .filter { !loading }
                .subscribe({ fetchLatestNotice() }, IgnoreThrowableAction()))
        // The hint is shown only for events carrying this fragment's hashId.
        addSubscription(bindToLifecycle(RxBus.toObservable(CloseOpenNotificationReminderEvent::class.java))
                .filter { actionEvent -> hashId == actionEvent.hashId }
                .subscribe({
                    CloseNotificationHintManager.showCloseNotificationHint(hashId)
                    refreshAdapterUi()
                }, IgnoreThrowableAction()))
        // Redraws for PageSize events coming from other pages; events with this fragment's own
        // hashId are skipped.
        addSubscription(bindToLifecycle(RxBus.toObservable(PageSize::class.java))
                .filter { bean -> hashId != bean.pageId }
                .subscribe({ refreshAdapterUi() }, IgnoreThrowableAction()))
        // Opens the clear dialog only for count-holder events carrying this fragment's hashId.
        addSubscription(bindToLifecycle(RxBus.toObservable(MaskedBallCountHolder::class.java))
                .filter { bean -> hashId == bean.hashId }
                .subscribe({ onClearChatNotice() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(ChatListUpdatedEvent::class.java))
                .subscribe({ refreshChatList() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.toObservable(MarkReadEvent::class.java))
                .subscribe({ refreshChatList() }, IgnoreThrowableAction()))
    }

    /**
     * The notification state is read once the activity exists, because the check needs it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dataHelper.setNotificationOpen(AppNotificationHelper.isNotificationEnabled(activity))
    }

    override fun onResume() {
        super.onResume()
        // The != true test covers both null (no refresh yet) and false (last refresh failed). The
        // refresh starts 300 ms later and is cancelled with the lifecycle.
        if (UserSession.isLoggedIn() && isRefreshDataSuccessfully != true) {
            addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({ startRefresh() }, IgnoreThrowableAction()))
        }
        val isNotificationEnabled = AppNotificationHelper.isNotificationEnabled(activity)
        // Redraws only when updateNotificationOpen returns true, for example after the user
        // changes notification settings and comes back.
        if (dataHelper.updateNotificationOpen(isNotificationEnabled)) {
            refreshAdapterUi()
        }
    }

    /**
     * Asks for nextPage(false). A null or empty page leaves the data unchanged and shows a
     * no-more-data toast; stopLoading runs on every end, and HTTP errors are shown as toasts.
     */
    override fun onLoadMore() {
        addSubscription(bindToLifecycle(fetchNoticeList(false))
                .doAfterTerminate { stopLoading() }
                .subscribe({ data ->
                    val chats = data.participants
                    if (chats != null && !chats.isEmpty()) {
                        dataHelper.addChatSummaries(data.participants)
                        pagerHelper?.updatePage(false, data.boardItems)
                        refreshAdapterUi()
                    } else {
                        showToast(getString(R.string.load_records_all_no_more_data))
                    }
                }, HttpErrorToastHandler(this)))
    }

    /**
     * Records whether the zip completed, which onResume and onSaveState use. The notice is set
     * only when its response succeeded, the greet count and topic status always, and the chat list
     * only when data3.success is true.
     */
    override fun onRefresh() {
        addSubscription(bindToLifecycle(fetchRefreshData())
                .doOnError { isRefreshDataSuccessfully = false }
                .doOnCompleted { isRefreshDataSuccessfully = true }
                .doAfterTerminate { stopLoading() }
                .subscribe({ data ->
                    if (data.first.isSuccessful) {
                        dataHelper.setZhNotice(data.first.zhNotice)
                    }
                    dataHelper.setGreetUserNum(data.second)
                    dataHelper.friendTopicNotice = data.data4
                    if (data.data3.success) {
                        dataHelper.replaceChatSummaries(data.data3.participants)
                        pagerHelper?.updatePage(true, data.data3.boardItems)
                    }
                    refreshAdapterUi()
                    // Runs after setGreetUserNum so that it reads the count from this refresh.
                    handleGreetInfo(dataHelper.getGreetUserNum())
                }, HttpErrorToastHandler(this)))
    }

    /**
     * The refresh flag chooses nextPage(true) or nextPage(false); a missing pagerHelper or a null
     * request becomes a NullPointerException error.
     */
    private fun fetchNoticeList(refresh: Boolean): Observable<MaskedBallBundle> {
        if (pagerHelper != null) {
            return if (refresh)
                fetchChatListPage(pagerHelper!!.nextPage(true), pagerHelper!!.pageSize) ?: Observable.error(NullPointerException())
            else
                fetchChatListPage(pagerHelper!!.nextPage(false), pagerHelper!!.pageSize) ?: Observable.error(NullPointerException())
        } else return Observable.error(NullPointerException())
    }

    /**
     * The adapter shares the dataHelper instance, so later in-place changes show after
     * refreshAdapterUi.
     */
    override fun createAdapter(): NoticeListAdapter {
        return NoticeListAdapter(dataHelper, hashId)
    }

    /**
     * The refresh flag is written only when it is not null; the two helpers are stored as JSON
     * strings under their keys.
     */
    override fun onSaveState(bundle: Bundle?) {
        super.onSaveState(bundle)
        if (bundle != null) {
            val refreshedSuccessfully = isRefreshDataSuccessfully
            if (refreshedSuccessfully != null) {
                bundle.putBoolean(REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME, refreshedSuccessfully)
            }
            val helper = pagerHelper
            if (helper != null) {
                bundle.putString(PAGER_HELPER, Gson().toJson(helper))
            }
            bundle.putString(DATA_HELPER, Gson().toJson(dataHelper))
        }
    }

    /**
     * Only one-to-one chat messages trigger a reload. It is handed to the UI thread and skipped
     * when the fragment has no activity.
     */
    private fun onMessagesReceived(messages: List<EMMessage>?) {
        if (containsChatMessage(messages)) {
            val activity = activity
            activity?.runOnUiThread { refreshChatList() }
        }
    }

    /**
     * With a bundle, a missing refresh flag reads as false, so onResume refreshes again. Helpers
     * absent from the bundle fall back to fresh instances before the listener is registered.
     */
    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        if (bundle != null) {
            isRefreshDataSuccessfully = bundle.getBoolean(REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME)
            val dataHelperJson = bundle.getString(DATA_HELPER)
            if (dataHelperJson != null) {
                dataHelper = Gson().fromJson(dataHelperJson, ChatSummaryData::class.java)
            }
            val pagerHelperJson = bundle.getString(PAGER_HELPER)
            if (pagerHelperJson != null) {
                // Uses the TypeToken subclass so that the restored pages keep their ChatRelation
                // type.
                pagerHelper = Gson().fromJson(pagerHelperJson, PagerHelperTypeToken().type)
            }
        }
        if (pagerHelper == null) {
            pagerHelper = PagedState()
        }
        // Needed because dataHelper is lateinit and may not have been restored from the bundle.
        if (!::dataHelper.isInitialized) {
            dataHelper = ChatSummaryData()
        }
        onlineStateHelper = NoticeOnlineStateHelper()
        lifecycle.addObserver(onlineStateHelper)
        // Calls the base listener first, then forwards the batch to onMessagesReceived.
        messageListener = object : BaseMessageListener(NoticeListFragment::class.java.name) {
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                this@NoticeListFragment.onMessagesReceived(messages)
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    /**
     * onlineStateHelper was already created in onReadArguments, so binding its views here is safe
     * in order; the top-right image opens the friends screen only after the login check.
     */
    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        val imageView = findView(R.id.image_view_right) as ImageView?
        imageView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                if (UserSession.checkLogin(null)) {
                    MyFriendTabsFragment.newInstance(referer = "messageList_top_entrance")?.postShowEvent()
                }
            }
        })
        onlineStateHelper.bindViews()
        updateSwipeEnabled()
    }

    /**
     * The local conversation is deleted only if the server call returns ok. After that the draft
     * helper is called, the list is reloaded and ConversationDeletedEvent is posted. The deleting
     * flag is cleared on both success and error.
     */
    private fun deleteConversation(relationId: String, conversationId: String?) {
        deleting = true
        addSubscription(bindToLifecycle(MaskedBallApi.getChatInfo(relationId)
                .doOnNext { info ->
                    if (info?.ok == true) {
                        EMClient.getInstance().chatManager().deleteConversation(conversationId, true)
                    }
                })
                .doAfterTerminate {
                    deleting = false
                }
                .subscribe({ chatInfo ->
                    if (chatInfo?.ok == true) {
                        ChatDraftHelper.saveDraft(conversationId)
                        refreshChatList()
                        RxBus.post(ConversationDeletedEvent())
                    }
                }, HttpErrorToastHandler(this)))
    }

    /**
     * The dialog's observable emits the user's choice; only a true value tracks the removal and
     * starts the deletion.
     */
    private fun confirmDeleteContact(relationId: String, conversationId: String?) {
        val builder = BuilderDialogFragment.Builder()
        builder.title = "确认删除该联系人吗"
        builder.subtitle = "删除"
        builder.confirmText = "取消"
        val dialog = builder.build()
        addSubscription(bindToLifecycle(dialog.bindCancelButton())
                .subscribe({ ok ->
                    if (ok == true) {
                        // Tracking is skipped when no summary exists for the conversation, but the
                        // deletion still runs.
                        val bean: ChatSummary? = dataHelper.getChatSummary(conversationId)
                        if (bean != null) {
                            RelationshipTracker.trackDeleteRelationship(bean.friendId,
                                    bean.source,
                                    bean.isFriend,
                                    false)
                        }
                        deleteConversation(relationId, conversationId)
                    }
                }, IgnoreThrowableAction()))
    }

    /**
     * Announces new greetings once per date: only when the count is positive and the
     * date differs from the one stored last time.
     */
    private fun handleGreetInfo(greetInfo: GreetCount?) {
        if (greetInfo != null) {
            val latestDate = PrefsStore.getString("latest_greet_notice_date")
            // A null count counts as zero, so no announcement is made.
            val count = greetInfo.count ?: 0
            // Example: count 2 with a lastGreetDate different from the stored one gives true; the
            // same date, an empty date or a count of 0 gives false.
            val isHaveGreet = count > 0 && !greetInfo.lastGreetDate.isNullOrEmpty() && greetInfo.lastGreetDate != latestDate
            if (isHaveGreet) {
                PrefsStore.putString("latest_greet_notice_date", greetInfo.lastGreetDate)
                // This fragment's own BooleanFlagEvent subscription turns this into
                // fetchLatestNotice, unless a load is already running.
                RxBus.post(BooleanFlagEvent(false))
            }
        }
    }

    /**
     * Returns true at the first message whose type is Chat; a null list gives false, and null
     * elements never match.
     */
    private fun containsChatMessage(messages: List<EMMessage>?): Boolean {
        if (messages != null) {
            for (message in messages) {
                if (message?.chatType == EMMessage.ChatType.Chat) {
                    return true
                }
            }
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.item_notice_recycler
    }

    companion object {

        /**
         * Takes no arguments; all state comes from the saved bundle or from defaults.
         */
        fun newInstance(): NoticeListFragment {
            return NoticeListFragment()
        }

        /**
         * key of bundle
         */
        private val REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME = "refresh-data-successfully-for-last-time"
        private val PAGER_HELPER = "pager-helper"
        private val DATA_HELPER = "data-helper"
    }
}
