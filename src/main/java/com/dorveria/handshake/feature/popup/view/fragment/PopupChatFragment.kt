/*
 * Shows the group chat screen for one bus, named by the bus_id argument. On resume it fetches the
 * bus, its members and the captain board in parallel, stores them in dataHelper, binds the toolbar
 * and then loads messages. dataHelper is written to the saved-state bundle as JSON and read back
 * when the fragment is recreated. Chat-client listeners registered in onReadArguments reload
 * messages, refresh members or quit when an event concerns the current chat id. Separate boolean
 * flags, each cleared when its request terminates, keep loads of the same kind from overlapping.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hyphenate.EMGroupChangeListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.chat.listener.LoggingGroupChangeListener
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.popup.model.LoadHxMsgResult
import com.dorveria.handshake.popup.model.PopupChatBus
import com.dorveria.handshake.popup.model.event.AllPopupChatMsgReadEvent
import com.dorveria.handshake.app.popup.model.event.GroupIntroClickEvent
import com.dorveria.handshake.popup.model.event.KeyValuePair
import com.dorveria.handshake.popup.model.event.NoopChatEvent
import com.dorveria.handshake.a.t0.url.ChatUrls
import com.dorveria.handshake.a.t0.popup.chat.adapter.PopupChatMessageAdapter
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor
import com.dorveria.handshake.feature.maskedball.view.ItemLinearLayoutManager
import com.dorveria.handshake.feature.maskedball.view.helper.ChatMessageMenuHelper
import com.dorveria.handshake.feature.popup.view.datahelper.PopupChatDataHelper
import com.dorveria.handshake.feature.popup.view.helper.PopupChatSendMsgHelper
import com.dorveria.handshake.feature.popup.view.helper.PopupChatSendMsgHelper.SendStateListener
import com.dorveria.handshake.feature.popup.view.helper.PopupChatToolbarHelper
import com.dorveria.handshake.feature.popup.view.helper.QuitBusCallback
import com.dorveria.handshake.flashbus.FlashBusv1NetManager
import com.dorveria.handshake.api.service.BusApi
import com.dorveria.handshake.api.model.MatchCandidate
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.OPENBOARDApi
import com.dorveria.handshake.boards.model.CaptainItem
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PopupChatFragment : FDFragment(), SendStateListener, QuitBusCallback, BackPressHandler {

    /**
     * Read from the bus_id argument; when it is null or empty the initial fetch does nothing.
     */
    private var busId: String? = null
    /**
     * Guards loadLaterMessages; loadChattingInfo also backs off while it is set.
     */
    private var historyLoading = false
    /**
     * Guards loadEarlierMessages; loadChattingInfo also backs off while it is set.
     */
    private var latestLoading = false
    /**
     * Guards loadChattingInfo only.
     */
    private var refreshing = false
    private var busLoading = false
    private var membersLoading = false
    /**
     * True while the list is being dragged or is settling, so auto-scroll does not fight the user.
     */
    private var scrolling = false
    /**
     * Last measured list height, read and written by LayoutHeightListener; 0 means it has not been
     * measured yet.
     */
    internal var listHeight = 0

    /**
     * Assigned in onReadArguments; removeListeners reads it and needs that to have run first.
     */
    private lateinit var groupChangeListener: EMGroupChangeListener
    private lateinit var messageListener: EMMessageListener
    private var recyclerView: RecyclerView? = null
    /**
     * Shared by the layout manager and the list; its isOverflowing result decides whether incoming
     * messages force a scroll.
     */
    private val scrollHelper = ItemHeightMonitor()

    /**
     * Holds the chat data and load state, and is the one instance handed to every helper and the
     * adapter.
     */
    private lateinit var dataHelper: PopupChatDataHelper
    private lateinit var toolbarHelper: PopupChatToolbarHelper
    private lateinit var sendMsgHelper: PopupChatSendMsgHelper

    companion object Factory {
        /**
         * Builds the analytics bundle from sensorsSrc and groupId, then adds the bus id that
         * onReadArguments reads back.
         */
        fun newInstance(busId: String, sensorsSrc: String? = null, groupId: String? = null): PopupChatFragment {
            val fragment = PopupChatFragment()
            val argsBundle = SensorsBundles.buildFrom(sensorsSrc, null, null, null, groupId, null)
            argsBundle.putString("bus_id", busId)
            fragment.arguments = argsBundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_popup_chat
    }

    override fun onInitSubscriptions() {
        // Only events whose key matches this fragment's bus id send an answer.
        addSubscription(bindToLifecycle(RxBus.observe(KeyValuePair::class.java))
            .filter { busId == it.key }
            .subscribe(Action1 {
                submitRequest(dataHelper.chatId, it.value)
            }, IgnoreThrowableAction())
        )
        // 点击群简介后打开二级页面
        addSubscription(bindToLifecycle(RxBus.observe(GroupIntroClickEvent::class.java)
            .filter { it.pageId == this.getHashId() }
        ).subscribe(Action1 {
            // The profile page opens only when chat id, bus id, name and a non-empty description
            // are all known; otherwise the click is ignored.
            val chatName = dataHelper.chatName
            val chatDescription = dataHelper.chatDescription
            val chatId = it.chatId
            val bsId = busId
            if (chatId != null && bsId != null && chatName != null && !chatDescription.isNullOrEmpty()) {
                BrowserFragment.newInstance(ChatUrls.profileUrl(chatId, bsId, chatName, chatDescription)).start()
            }
        }, IgnoreThrowableAction()))
    }

    /**
     * Must run before views, subscriptions and resume use dataHelper, since all of them read the
     * lateinit fields set here.
     */
    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        if (null != bundle) {
            bundle.getString("data-helper")?.let {
                dataHelper = Gson().fromJson(it, PopupChatDataHelper::class.java)
                // The member and captain maps are rebuilt right after deserialization, before any
                // helper sees the restored object.
                dataHelper.rebuildMemberMap()
                dataHelper.rebuildCaptainMap()
            }
        }
        // Covers both a missing bundle and a bundle without the saved key.
        if (!this::dataHelper.isInitialized) {
            dataHelper = PopupChatDataHelper()
        }
        arguments?.let {
            busId = it.getString("bus_id")
        }
        // The helpers take dataHelper in their constructors, so it must be final here; replacing
        // it later would leave them on the old instance.
        toolbarHelper = PopupChatToolbarHelper(dataHelper, this)
        sendMsgHelper = PopupChatSendMsgHelper(dataHelper, this)
        registerLifecycleHelpers() //注册一些生命周期组件
        // These listeners are removed in onReset and in onQuit, whichever comes first.
        groupChangeListener = object : LoggingGroupChangeListener("PopupChatFragment") {
            override fun onGroupDestroyed(chatId: String?, groupName: String?) {
                super.onGroupDestroyed(chatId, groupName)
                onCurrentGroupChanged(chatId)
            }

            override fun onUserRemoved(chatId: String?, groupName: String?) {
                super.onUserRemoved(chatId, groupName)
                onCurrentGroupChanged(chatId)
            }

            override fun onMemberJoined(group: String?, member: String?) {
                super.onMemberJoined(group, member)
                // The group id is compared with the current chat id, so changes in other groups
                // are ignored.
                onMemberChanged(group, dataHelper.chatId)
            }

            override fun onMemberExited(group: String?, member: String?) {
                super.onMemberExited(group, member)
                onMemberChanged(group, dataHelper.chatId)
            }
        }.also {
            val groupManager = EMClient.getInstance().groupManager()
            groupManager.addGroupChangeListener(it)
        }
        messageListener = object : LoggingMessageListener("PopupChatFragment") {
            // A null list is treated as empty, which triggers no reload.
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                // Reload state is only touched on the UI thread.
                activity?.runOnUiThread { onNewMessages(messages ?: listOf(), dataHelper.chatId) }
            }
        }.also {
            it.let {
                val chatManager = EMClient.getInstance().chatManager()
                chatManager.addMessageListener(it)
            }
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // Relies on the helpers created in onReadArguments.
        toolbarHelper.bindViews()
        sendMsgHelper.resetPanels()
        recyclerView = findView(R.id.msg_rcv) as RecyclerView?
        recyclerView?.let {
            it.setHasFixedSize(true)
            val layoutManager = ItemLinearLayoutManager(it.context, scrollHelper)
            it.layoutManager = layoutManager
            // Resizes of the list, such as the keyboard opening, are handled by this listener
            // together with addLayoutListener.
            it.viewTreeObserver.addOnGlobalLayoutListener(LayoutHeightListener(it, this@PopupChatFragment))
            scrollHelper.attachTo(it)
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    scrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                    // Idle, able to scroll down but not up means the user has reached the top,
                    // which pages in older messages; a list too short to scroll never pages.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && recyclerView.canScrollVertically(1)
                            && !recyclerView.canScrollVertically(-1)
                    ) {
                        loadEarlierMessages()
                    }
                }
            })
            addLayoutListener(it)
        }
        // Refills the new views from data kept across recreation.
        restoreUiState()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume: a full fetch until one succeeds, otherwise a message reload.
        loadDataIfNeeded()
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        if (null != outState) {
            // Read back in onReadArguments under the same key.
            outState.putString("data-helper", Gson().toJson(dataHelper))
        }
    }

    override fun onReset() {
        super.onReset()
        // Also reached when onQuit has already removed the listeners.
        removeListeners()
        unregisterLifecycleHelpers()
    }

    override fun clearViews() {
        super.clearViews()
        sendMsgHelper.refreshBottomBar()
    }

    override fun onQuit() {
        // Makes quitting run at most once for this dataHelper.
        if (dataHelper.quited) {
            return
        }
        dataHelper.quited = true
        removeListeners()

        // Opens the follow-up screen only when the bus was loaded and has a non-empty id.
        RxBus.post(NoopChatEvent())
        dataHelper.popupChatBus?.bus?.let { bus ->
            val bsId = bus.id
            if (!bsId.isNullOrEmpty()) {
                TextChatSayHelloFragment.newInstance(bsId, myZone = bus.type).start()
            }
        }

    }

    /**
     * Busy reloads the conversation without forcing a scroll; not busy only redraws the list on
     * the UI thread.
     */
    override fun onBusyChanged(isBusy: Boolean) {
        if (isBusy) {
            loadChattingInfo(false)
        } else {
            activity?.runOnUiThread { refreshMessageAdapter() }
        }
    }

    override fun onSendComplete() {
        loadChattingInfo(false)
    }

    override fun onBackPressed(): Boolean {
        // Always consumes the back press by popping this fragment.
        popBackStack()
        return true
    }

    private fun onCurrentGroupChanged(chatId: String?) {
        val chatHxId = dataHelper.chatId
        // Only a destroy or removal of the current chat quits; events for other groups are
        // ignored.
        if (!chatId.isNullOrEmpty() && chatId == chatHxId) {
            // onQuit starts a fragment, so it is posted to the UI thread.
            activity?.runOnUiThread { onQuit() }
        }
    }

    /**
     * One reload happens if at least one message in the batch is addressed to the current chat,
     * however many are.
     */
    private fun onNewMessages(messages: List<EMMessage?>, chatHxId: String?) {
        var hasReceivedNewMessage = false
        messages.forEach {
            if (it?.to == chatHxId) {
                hasReceivedNewMessage = true
            }
        }
        if (hasReceivedNewMessage) {
            loadChattingInfo(true)
        }
    }

    private fun onMemberChanged(chatId: String?, chatHxId: String?) {
        if (!chatId.isNullOrEmpty() && chatId == chatHxId) {
            refreshMembers()
        }
    }

    /**
     * isUpdateMsgs is true for incoming messages, which scroll more eagerly; other callers pass
     * false.
     */
    private fun loadChattingInfo(isUpdateMsgs: Boolean) {
        //若正在获取历史消息或上拉/下拉加载消息，则不加载最新消息
        if (historyLoading || latestLoading || refreshing) {
            return
        }
        refreshing = true
        addSubscription(bindToLifecycle(dataHelper.reloadConversation())
            .doAfterTerminate { refreshing = false }
            .subscribe(Action1 {
                onChattingInfoLoaded(isUpdateMsgs, it)
            }, HttpErrorToastHandler(this))
        )
    }

    private fun onChattingInfoLoaded(isUpdateMsgs: Boolean, loadHxMsgResult: LoadHxMsgResult) {
        if (loadHxMsgResult.hasUpdatedMsgs()) {
            recyclerView?.let {
                // Both values are taken before refreshing, because the refresh changes the item
                // count and the scroll range.
                val shouldScrollToBottom = !scrolling && !it.canScrollVertically(1)
                val isOverflowing = scrollHelper.isOverflowing()
                refreshMessageAdapter()
                if (isUpdateMsgs) {
                    // For incoming messages a null or false overflow result scrolls; only true
                    // keeps the position.
                    if (isOverflowing != true) {
                        scrollToBottom()
                    }
                } else if (shouldScrollToBottom) {
                    scrollToBottom()
                }
            }
        }

        // Tells other screens that this chat's messages were marked read.
        if (loadHxMsgResult.performedMarkMsgRead) {
            postGroupEvent()
        }
    }


    private fun scheduleInitialFetch() {
        // A zero-delay timer defers the first fetch instead of running it inside onResume, and the
        // lifecycle binding drops it if the fragment goes away first.
        addSubscription(bindToLifecycle(Observable.timer(0L, TimeUnit.MILLISECONDS))
            .subscribe(Action1 {
                if (!busId.isNullOrEmpty()) {
                    loadBusData(busId!!)
                }
            }, IgnoreThrowableAction()))

    }

    /**
     * Success stores all three results and sets retrieveDataSuccessful, which stops
     * loadDataIfNeeded from fetching again; an error leaves it false, so the next resume retries.
     */
    private fun loadBusData(busId: String) {
        if (busLoading) {
            return
        }
        busLoading = true
        addSubscription(bindToLifecycle(fetchBusAll(busId))
            .doAfterTerminate { busLoading = false }
            .subscribe(Action1 { zipTriple ->
                dataHelper.chatCaptainList = zipTriple.third
                dataHelper.popupChatBus = zipTriple.first
                dataHelper.partyMembers = zipTriple.second
                dataHelper.retrieveDataSuccessful = true
                // Runs after the bus is stored, because the scene label depends on the bus type.
                reportPageView()
                toolbarHelper.bindBusInfo()
                // Messages are loaded only after the bus data arrives.
                loadLaterMessages()
            }, HttpErrorToastHandler(this)))
    }

    /**
     * The mapper throws on a non-success status, so fetchBusAll fails as a whole.
     */
    private fun fetchBus(busId: String): Observable<PopupChatBus?> {
        return FlashBusv1NetManager.getInstance().create(BusApi::class.java)
            .getBus(null, busId)
            .map(BusResponseMapper)
            .subscribeOn(Schedulers.io())
    }

    private fun fetchBusMembers(busId: String): Observable<List<MatchCandidate>?> {
        return FlashBusv1NetManager.getInstance().create(BusApi::class.java)
            .getBusMembers(null, busId, null, null)
            .subscribeOn(Schedulers.io())
    }

    private fun fetchCaptains(): Observable<List<CaptainItem>?> {
        val api = Mentorboardv1NetManager.getInstance().create(OPENBOARDApi::class.java)
        // The map comes after subscribeOn, so the unwrapping also runs on the io scheduler.
        return api.getCaptainBoard()
            .subscribeOn(Schedulers.io())
            .map(BoardListMapper)
    }

    private fun fetchBusAll(busId: String): Observable<Triple<PopupChatBus?, List<MatchCandidate>?, List<CaptainItem>?>> {
        // Emits once every source has emitted and fails as soon as any one of them fails.
        return Observable.zip(fetchBus(busId), fetchBusMembers(busId), fetchCaptains(), BusZipper)
    }

    private fun loadDataIfNeeded() {
        // While the fetch has not succeeded it is retried; after that, messages reload unless
        // dataHelper reports it is loading.
        if (!dataHelper.retrieveDataSuccessful) {
            scheduleInitialFetch()
        } else if (!dataHelper.loading) {
            loadLaterMessages()
        }
    }

    private fun refreshMembers() {
        if (membersLoading) {
            return
        }
        // loadMembers repeats the same guard.
        loadMembers()
    }

    private fun loadMembers() {
        if (membersLoading) {
            return
        }
        membersLoading = true
        // Errors are ignored, so the previous member list stays in place.
        addSubscription(bindToLifecycle(fetchBusMembers(busId!!))
            .doAfterTerminate { membersLoading = false }
            .subscribe(Action1 { list ->
                dataHelper.partyMembers = list
                toolbarHelper.refreshAdapter()
            }, IgnoreThrowableAction()))
    }


    /**
     * Triggered from the top-of-list scroll; it backs off while either message load is running.
     */
    private fun loadEarlierMessages() {
        if (historyLoading || latestLoading) {
            return
        }
        latestLoading = true
        addSubscription(bindToLifecycle(dataHelper.loadMoreMessages())
            .doAfterTerminate { latestLoading = false }
            .subscribe(Action1 {
                if (it.hasUpdatedMsgs()) {
                    recyclerView?.let { rv ->
                        val atBottom = !scrolling && !rv.canScrollVertically(-1)
                        refreshMessageAdapter()
                        if (atBottom) {
                            // With 20 new messages this goes to position 19; a count of 0 gives
                            // -1, which scrollToPosition ignores.
                            scrollToPosition(it.updatedMsgCount - 1)
                        }
                    }
                }
                if (it.performedMarkMsgRead) {
                    postGroupEvent()
                }
            }, HttpErrorToastHandler(this))
        )
    }

    /**
     * Every successful update redraws and jumps to the bottom regardless of where the user is.
     */
    private fun loadLaterMessages() {
        if (historyLoading) {
            return
        }
        historyLoading = true
        addSubscription(bindToLifecycle(dataHelper.loadConversation())
            .doAfterTerminate { historyLoading = false }
            .subscribe(Action1 {
                if (it.hasUpdatedMsgs()) {
                    refreshMessageAdapter()
                    scrollToBottom()
                }
                if (it.performedMarkMsgRead) {
                    postGroupEvent()
                }
            }, HttpErrorToastHandler(this)))
    }

    private fun postGroupEvent() {
        // Nothing is posted until a chat id is known.
        dataHelper.chatId?.let { RxBus.post(AllPopupChatMsgReadEvent(it)) }
    }

    private fun removeListeners() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener)
    }

    /**
     * The menu helper is created here and is not held in a field, so unregisterLifecycleHelpers
     * removes only the three helpers that are.
     */
    private fun registerLifecycleHelpers() {
        lifecycle.addObserver(dataHelper)
        lifecycle.addObserver(toolbarHelper)
        lifecycle.addObserver(sendMsgHelper)
        lifecycle.addObserver(ChatMessageMenuHelper())
    }

    private fun unregisterLifecycleHelpers() {
        lifecycle.removeObserver(dataHelper)
        lifecycle.removeObserver(toolbarHelper)
        lifecycle.removeObserver(sendMsgHelper)
    }

    private fun reportPageView() {
        SA_APP_VIEW_SCREEN_HELPER.pageName = "聊天界面"
        SA_APP_VIEW_SCREEN_HELPER.pageType = "聊天界面_群聊"
        // A bus type of mindset picks the first scene label; any other or missing type picks the
        // second.
        SA_APP_VIEW_SCREEN_HELPER.scene = if (dataHelper.popupChatBus?.bus?.type == "mindset") "三观" else "真心话"
        // Analytics fields are set first and sent by track().
        SA_APP_VIEW_SCREEN_HELPER.roomId = dataHelper.chatKey
        SA_APP_VIEW_SCREEN_HELPER.track()
    }


    /**
     * Called by LayoutHeightListener after a height change; it does nothing when the content
     * already ends inside the viewport.
     */
    internal fun scrollToBottomIfScrollable() {
        recyclerView?.let {
            if (it.canScrollVertically(1)) {
                scrollToBottom()
            }
        }
    }

    private fun scrollToBottom() {
        recyclerView?.let {
            // With 5 items this scrolls to position 4; lists of 0 or 1 items are not scrolled.
            val idx = (it.adapter?.itemCount ?: 0) - 1
            if (idx > 0) {
                it.scrollToPosition(idx)
            }
        }
    }

    private fun refreshMessageAdapter() {
        val rv = recyclerView ?: return
        val adapter = rv.adapter
        // The first call creates the adapter on dataHelper; later calls refresh it in place, and
        // an adapter of another type is left as is.
        if (adapter == null) {
            rv.adapter = PopupChatMessageAdapter(dataHelper, getHashId(), SA_APP_VIEW_SCREEN_HELPER)
        } else {
            (adapter as? PopupChatMessageAdapter)?.refresh()
        }
    }


    private fun restoreUiState() {
        // Only rebinds what was loaded before recreation; fetching is left to onResume.
        if (dataHelper.retrieveDataSuccessful) {
            toolbarHelper.bindBusInfo()
        }
        // When dataHelper reports it is loading, the list is shown from its current contents and
        // pinned to the bottom.
        if (dataHelper.loading) {
            refreshMessageAdapter()
            scrollToBottom()
        }
    }

    private fun addLayoutListener(recyclerView: RecyclerView) {
        recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (oldBottom - bottom >= 250 && recyclerView.height > 0) {
                scrollToBottom()
            }
        }
    }

    private fun scrollToPosition(position: Int) {
        if (position < 0) return
        recyclerView?.scrollToPosition(position)
    }

    private fun submitRequest(chatId: String?, quickShotId: String?) {
        // A missing chat id or answer id sends nothing.
        if (chatId.isNullOrEmpty() || quickShotId.isNullOrEmpty()) {
            return
        }
        addSubscription(bindToLifecycle(MessageSender.sendStationAnswer(chatId, quickShotId))
            .subscribe(Action1 {
                // After a successful send the conversation is reloaded without forcing a scroll.
                loadChattingInfo(false)
            }, HttpErrorToastHandler(this, true)))
    }


}
