/*
 * Shows one quick-start topic's group chat room: a member strip, a message list backed by the
 * Hyphenate chat client, and a bottom area that switches between a start-time countdown and a text
 * input. onReadArguments registers the chat and group listeners, and onReset removes them.
 * loadDataOnce fetches three things in parallel: the application record (plus its members when
 * canInvite holds), the captain board, and the newest locally stored messages. applyZipData then
 * copies whichever parts succeeded into the shared chatDetail, updates the views and toasts the
 * collected errors. Until all three sources succeed, every resume, show or attach reloads; after
 * that it only marks the conversation read.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.hyphenate.EMGroupChangeListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.partyroom.detail.PartyRoomDetail
import com.dorveria.handshake.chat.switchmap.MessageAdapter
import com.dorveria.handshake.chat.switchmap.PartyMemberAdapter
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.chat.listener.LoggingGroupChangeListener
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.analytics.MessageSendTracker
import com.dorveria.handshake.profile.event.RefreshEvent
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.OPENBOARDApi
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair as ZipData2
import com.dorveria.handshake.common.model.ZipData3
import com.dorveria.handshake.common.model.Quintuple as ZipData5
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.bus.DefaultErrorAction
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.IdPairEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.view.dialog.TitleContentDialogFragment
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.flashtalk.api.FlashtalkApi
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.PartyMembers
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import retrofit2.HttpException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func3
import rx.schedulers.Schedulers

class QuickStartGroupChatDetailFragment : FDFragment(), BackPressHandler {

    /**
     * Read from the arguments. PairWithFlag events are matched against it, and the analytics
     * helper and outgoing messages carry it.
     */
    var topicId: String? = null
        private set

    /**
     * Filled from refererRef in create. When non-empty, back navigation pops to this topic instead
     * of topicId.
     */
    private var topicIdOld: String? = null

    var applicationId: String? = null
        private set

    var chatId: String? = null
        private set

    /**
     * Created fresh in onReadArguments and passed to both adapters. Later loads and the countdown
     * set fields on this instance rather than replacing it.
     */
    private var chatDetail: PartyRoomDetail? = null
    /**
     * Set by applyZipData to whether all three sources of the last combined load succeeded. While
     * false, refreshIfVisible reloads instead of only marking messages read.
     */
    private var ready: Boolean = false
    /**
     * Per-source success flags for the latest combined load. Each source sets its flag to true on
     * a value or false on an error.
     */
    private var infoLoaded: Boolean = false
    private var boardsLoaded: Boolean = false
    private var messagesLoaded: Boolean = false
    /**
     * Blocks overlapping combined loads. It is cleared when the zip terminates, or at once when an
     * id is missing.
     */
    private var loading: Boolean = false
    /**
     * Failures gathered on the main thread during one combined load. The list is cleared when a
     * load starts and drained by flushErrors after the results are applied.
     */
    private val errors: MutableList<Throwable> = mutableListOf()

    private var backButton4: ImageView? = null
    private var countdownView: TextView? = null
    private var tipView: TextView? = null
    private var topRecyclerView: RecyclerView? = null
    private var messageRecyclerView: RecyclerView? = null
    private var inputHintView: TextView? = null
    private var inputEditText: EditText? = null
    private var sendButton: TextView? = null
    private var closeButton4: ImageView? = null
    private var countdownGroup: Group? = null
    private var inputGroup: Group? = null
    /**
     * Kept in fields so onReset unregisters the same instances that onReadArguments registered.
     */
    private var groupChangeListener: EMGroupChangeListener? = null
    private var messageListener: EMMessageListener? = null
    private var topAdapter: PartyMemberAdapter? = null
    private var messageAdapter: MessageAdapter? = null
    private var maskedBallHelper: MaskedBallActionHelper? = null
    /**
     * The requested bottom mode: true shows the input box and false shows the countdown. It is
     * reapplied whenever the room detail changes.
     */
    private var sending: Boolean = false
    /**
     * True while a message send is in flight, so a second tap on send is ignored until the first
     * terminates.
     */
    private var sendingInProgress: Boolean = false
    /**
     * Formats a remaining duration, not a wall-clock time. UTC keeps the zone offset out, so
     * 3_725_000 ms prints "01:02:05". Durations of a day or more wrap, because only the hour of
     * day is shown.
     */
    private val timeFormat: DateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Cancelled and replaced on every applyApplicationDetail call, and cancelled in onReset.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Blocks overlapping runs of loadOlderMessagesWhenReady.
     */
    private var loadingOlder: Boolean = false

    companion object {
        /**
         * refererRef is stored under "topic-id-old" and later becomes the back-navigation target.
         * The other ids go under the keys that onReadArguments reads back.
         */
        fun create(
            topicId: String,
            applicationId: String,
            chatId: String,
            pageName: String? = null,
            sourceName: String? = null,
            refererName: String? = null,
            refererRef: String? = null
        ): QuickStartGroupChatDetailFragment {
            return QuickStartGroupChatDetailFragment().apply {
                arguments = SensorsBundles.buildFrom(
                    pageName,
                    null,
                    null,
                    refererName,
                    sourceName,
                    null
                ).apply {
                    putString("topic-id", topicId)
                    putString("topic-id-old", refererRef)
                    putString("application-id", applicationId)
                    putString("chat-id", chatId)
                }
            }
        }
    }

    /**
     * Resets all state for this instance and registers the listeners with EMClient before any view
     * exists. Callbacks that touch views go through posts on the list views, which return early
     * while those views are null.
     */
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        topicId = arguments?.getString("topic-id")
        topicIdOld = arguments?.getString("topic-id-old")
        applicationId = arguments?.getString("application-id")
        chatId = arguments?.getString("chat-id")
        chatDetail = PartyRoomDetail()
        ready = false
        infoLoaded = false
        boardsLoaded = false
        messagesLoaded = false
        loading = false
        sending = false
        groupChangeListener = object : LoggingGroupChangeListener("QuickStartGroupChatDetailFragment") {
            override fun onGroupDestroyed(groupId: String?, groupName: String?) {
                super.onGroupDestroyed(groupId, groupName)
                // Only the destroyed group matching this chat counts. PairWithFlag also matches
                // this fragment's own bus filter, so it triggers a reload here as well.
                if (!groupId.isNullOrEmpty() && groupId == chatId) {
                    RxBus.post(PairWithFlag(topicId, applicationId))
                    markConversationAsRead(chatId)
                }
            }

            override fun onMemberExited(groupId: String?, groupName: String?) {
                super.onMemberExited(groupId, groupName)
                if (!groupId.isNullOrEmpty() && groupId == chatId) {
                    // A membership change re-fetches the application and member list through
                    // fetchChatDetails.
                    fetchChatDetails(applicationId)
                }
            }

            override fun onMemberJoined(groupId: String?, groupName: String?) {
                super.onMemberJoined(groupId, groupName)
                if (!groupId.isNullOrEmpty() && groupId == chatId) {
                    fetchChatDetails(applicationId)
                }
            }

            override fun onUserRemoved(groupId: String?, groupName: String?) {
                super.onUserRemoved(groupId, groupName)
                // The id check, the broadcast and leaving the screen all happen in
                // onGroupMemberRemoved.
                onGroupMemberRemoved(groupId)
            }
        }
        messageListener = object : LoggingMessageListener("QuickStartGroupChatDetailFragment") {
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                // Messages for other conversations are skipped inside handleMessages.
                handleMessages(messages)
            }
        }
        maskedBallHelper = MaskedBallActionHelper(this, "QuickStartGroupChatDetailFragment")
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
        // Screen names are fixed here. Topic name, start time and capacity are added later by
        // applyZipData once the application record arrives.
        val helper = SA_APP_VIEW_SCREEN_HELPER
        helper.setScreenName("聊天界面")
        helper.setScreenTitle("聊天界面_大厅")
        helper.scene = "quick_enroll"
        helper.topicId = topicId
    }

    /**
     * Appends the topic id, so instances opened for different topics report different names.
     */
    override fun getClassName(): String {
        return "${QuickStartGroupChatDetailFragment::class.java.name}@topic:${arguments?.getString("topic-id")}"
    }

    /**
     * The adapters are built before the setup calls that attach them. updateAll at the end applies
     * the countdown or input state from whatever chatDetail holds.
     */
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        topAdapter = PartyMemberAdapter(chatDetail, true)
        messageAdapter = MessageAdapter(chatId, chatDetail, SA_APP_VIEW_SCREEN_HELPER, fragmentId)
        backButton4 = findViewById(R.id.iv_back)
        countdownView = findViewById(R.id.tv_quick_start_countdown)
        tipView = findViewById(R.id.tv_tip)
        topRecyclerView = findViewById<RecyclerView?>(R.id.rv_top)
        messageRecyclerView = findViewById<RecyclerView?>(R.id.rv_message)
        inputHintView = findViewById<TextView?>(R.id.tv_input_hint)
        inputEditText = findViewById<EditText?>(R.id.et_input)
        sendButton = findViewById<TextView?>(R.id.tv_send)
        closeButton4 = findViewById<ImageView?>(R.id.iv_close)
        countdownGroup = findViewById<Group?>(R.id.group_quick_start_countdown)
        inputGroup = findViewById<Group?>(R.id.group_input)

        backButton4?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                onBackPressed()
            }
        })

        findViewById<ImageView?>(R.id.iv_more)?.let { anchor ->
            anchor.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View?) {
                    // The popup needs a context, so a click while detached is ignored.
                    val currentContext = context ?: return
                    MoreMenuPopWindow(fragmentId, currentContext, eventParams = SA_APP_VIEW_SCREEN_HELPER)
                        .showPartyRoomMenu(view, true, null)
                }
            })
        }

        setupTopAdapter()
        setupMessageAdapter()

        // Tapping the hint switches to input mode, and the close button switches back to countdown
        // mode.
        inputHintView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                updateSendState(true)
            }
        })
        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Mirrors the typed text into the hint view, so the collapsed bar shows the draft.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val hintView = inputHintView ?: return
                hintView.text = inputEditText?.text?.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        sendButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                // The text is trimmed, so whitespace-only input arrives empty and sendGroupMessage
                // rejects it.
                val text = inputEditText?.text?.toString()?.trim()
                sendGroupMessage(chatId, text)
            }
        })

        closeButton4?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                updateSendState(false)
            }
        })
        updateAll()
    }

    /**
     * Matching PairWithFlag events, any RefreshEvent and IdPairEvent all funnel into loadDataOnce,
     * so a burst of events collapses into the one load already in flight.
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(bindToLifecycle(RxBus.observe(PairWithFlag::class.java)).filter {
            (!it.topicId.isNullOrEmpty() && it.topicId == topicId) ||
                (!it.applicationId.isNullOrEmpty() && it.applicationId == applicationId)
        }.subscribe({
            loadDataOnce()
        }, DefaultErrorAction()))
        addSubscription(bindToLifecycle(RxBus.observe(RefreshEvent::class.java)).subscribe({
            loadDataOnce()
        }, DefaultErrorAction()))
        addSubscription(bindToLifecycle(RxBus.observe(IdPairEvent::class.java)).subscribe({
            showDialogFromEvent(it)
        }, DefaultErrorAction()))
        maskedBallHelper?.bindEvents()
    }

    /**
     * onShow, onResume and onViewAttachedToWindow all call refreshIfVisible. Its
     * resumed-and-visible check turns calls made while hidden into no-ops.
     */
    override fun onShow() {
        super.onShow()
        refreshIfVisible()
    }

    override fun onResume() {
        super.onResume()
        refreshIfVisible()
    }

    override fun onViewAttachedToWindow(v: View?) {
        super.onViewAttachedToWindow(v)
        refreshIfVisible()
    }

    /**
     * Drops view and adapter references. Posted runnables and scroll helpers re-read these fields
     * and stop when they find null.
     */
    override fun clearViews() {
        super.clearViews()
        topAdapter = null
        messageAdapter = null
        backButton4 = null
        countdownView = null
        tipView = null
        topRecyclerView = null
        messageRecyclerView = null
        inputHintView = null
        inputEditText = null
        sendButton = null
        closeButton4 = null
        countdownGroup = null
        inputGroup = null
    }

    /**
     * Unregisters the listeners added in onReadArguments and cancels the countdown, so its
     * onFinish cannot start a load after reset.
     */
    override fun onReset() {
        super.onReset()
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener)
        maskedBallHelper = null
        countDownTimer?.cancel()
    }

    /**
     * The target topic comes from resolveTopicId: the referer topic if one was given, otherwise
     * this topic.
     */
    override fun onBackPressed(): Boolean {
        return BackStackManager.popBackStack(resolveTopicId(), closeCurrent = true)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_quick_start_group_chat_detail
    }

    private fun refreshIfVisible() {
        if (!isResumed || !isVisible) {
            return
        }
        // The zero-delay timer runs loadDataOnce outside the current lifecycle callback, and
        // binding it to the lifecycle ties the subscription to this fragment.
        if (!ready) {
            addSubscription(bindToLifecycle(Observable.timer(0L, TimeUnit.MILLISECONDS)).subscribe({
                loadDataOnce()
            }, DefaultErrorAction()))
        } else {
            markConversationAsRead(chatId)
        }
    }

    /**
     * The single entry point for a full reload. While loading is set, further calls return until
     * the current zip terminates.
     */
    fun loadDataOnce() {
        if (loading) {
            return
        }
        loading = true
        loadChatData(applicationId, chatId)
    }

    fun updateAll() {
        updateCountdownLabel()
        updateSendState(sending)
    }

    private fun resolveTopicId(): String? {
        return if (topicIdOld.isNullOrEmpty()) topicId else topicIdOld
    }

    /**
     * One HttpErrorToastHandler reports every queued error, removing from the front so errors are
     * shown in the order they failed. The list is empty afterwards.
     */
    private fun flushErrors() {
        if (errors.isEmpty()) {
            return
        }
        val handler = HttpErrorToastHandler(this, true)
        do {
            handler.call(errors.removeAt(0))
        } while (errors.isNotEmpty())
    }

    private fun allLoaded(): Boolean {
        return infoLoaded && boardsLoaded && messagesLoaded
    }

    /**
     * The attach listener detaches the adapter when the list leaves the window and restores it
     * from the field when the list returns. It restores only if no adapter is set.
     */
    private fun setupTopAdapter() {
        topRecyclerView?.apply {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            adapter = topAdapter
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(attachedView: View) {
                    if (attachedView is RecyclerView) {
                        if (attachedView.adapter == null) {
                            attachedView.adapter = topAdapter
                        }
                    }
                }

                override fun onViewDetachedFromWindow(detachedView: View) {
                    if (detachedView is RecyclerView) {
                        detachedView.adapter = null
                    }
                }
            })
        }
    }

    /**
     * Same attach and detach handling as the top list, followed by the scroll listener that pages
     * in older messages.
     */
    private fun setupMessageAdapter() {
        messageRecyclerView?.apply {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            adapter = messageAdapter
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(attachedView: View?) {
                    if (attachedView is RecyclerView) {
                        if (attachedView.adapter == null) {
                            attachedView.adapter = messageAdapter
                        }
                    }
                }

                override fun onViewDetachedFromWindow(detachedView: View?) {
                    if (detachedView is RecyclerView) {
                        detachedView.adapter = null
                    }
                }
            })
        }
        setupScrollListener()
    }

    private fun setupScrollListener() {
        val recyclerView = messageRecyclerView ?: return
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val isAtBottom = !rv.canScrollVertically(1)
                    val isAtTop = !rv.canScrollVertically(-1)
                    // Reaching the top of the list loads older messages
                    if (!isAtBottom && isAtTop) {
                        loadMessageList()
                    } else if (isAtBottom && isAtTop) {
                        loadMessageList()
                    }
                }
            }
        })
    }

    /**
     * Loads up to 20 messages stored before the earliest one in memory and keeps only those
     * isSystemInfoMessage accepts. Visible positions are read before the posted refresh so the
     * view can be restored afterwards. An empty page changes nothing, so stopping at the very
     * start of history does nothing visible.
     */
    private fun loadMessageList() {
        addSubscription(bindToLifecycle(fetchApplicationDetail(chatId))
            .map { messages -> messages?.filter { isSystemInfoMessage(it) } }
            .subscribe({ messages ->
                if (!messages.isNullOrEmpty()) {
                    val recyclerView = messageRecyclerView
                    val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
                    var lastVisible = -1
                    var lastCompletelyVisible = -1
                    if (layoutManager != null) {
                        lastVisible = layoutManager.findLastVisibleItemPosition()
                        lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition()
                    }
                    refreshMessageListLater()
                    scrollAfterLoad(lastVisible, lastCompletelyVisible, messages.size)
                }
            }, HttpErrorToastHandler(this, true)))
    }

    /**
     * Runs the local read only after HXAccountHelper.login emits. The switch to the main thread
     * makes the synchronous database read in loadOlderMessages run there.
     */
    private fun fetchApplicationDetail(chatId: String?): Observable<List<EMMessage>?> {
        return HXAccountHelper.login()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { loadOlderMessages(chatId) }
    }

    /**
     * Same login-then-main-thread chain as fetchApplicationDetail, but it reads the newest page
     * instead of an older one.
     */
    private fun fetchLatestMessages(chatId: String?): Observable<List<EMMessage>?> {
        return HXAccountHelper.login()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { loadRemoteMessages(chatId) }
    }

    /**
     * Fetches the application's member list on the io scheduler.
     */
    private fun subscribeChat(applicationId: String?): Observable<PartyMembers> {
        return Mentorflashtalkv2NetManager.getInstance().create(FlashtalkApi::class.java)
            .getApplicationMembers(null, applicationId)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Only the change from GONE to VISIBLE focuses the field and opens the keyboard, so repeated
     * calls do not reopen it.
     */
    private fun showInputBox() {
        countdownGroup?.visibility = View.GONE
        if (inputGroup?.visibility == View.GONE) {
            inputGroup?.visibility = View.VISIBLE
            inputEditText?.visibility = View.VISIBLE
            inputEditText?.requestFocus()
            KeyboardUtils.showSoftInput(activity, inputEditText)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountdownLabel() {
        val detail = chatDetail ?: return
        if (!canInvite(detail.applicationDetail)) {
            return
        }
        if (detail.talkingLeftMilliseconds > 0L) {
            countdownView?.text = timeFormat.format(Date(detail.talkingLeftMilliseconds))
        }
    }

    /**
     * Posting defers the adapter refresh until after the current work on the main thread. Without
     * a view, nothing is refreshed.
     */
    private fun refreshTopAdapterLater() {
        val recyclerView = topRecyclerView ?: return
        recyclerView.post(Runnable {
            topAdapter?.refreshItems()
        })
    }

    private fun refreshMessageListLater() {
        val recyclerView = messageRecyclerView ?: return
        recyclerView.post(Runnable {
            messageAdapter?.refresh()
        })
    }

    /**
     * Posting to the top list runs the reload on the main thread, whatever thread the chat
     * callback came from. Nothing happens when applicationId is empty or the views are cleared.
     */
    private fun fetchChatDetails(applicationId: String?) {
        val recyclerView = topRecyclerView ?: return
        recyclerView.post(Runnable {
            if (!applicationId.isNullOrEmpty()) {
                loadOlderMessagesWhenReady(applicationId)
            }
        })
    }

    /**
     * Ignores empty ids or text and any send already in flight. Tracking happens only on
     * completion, and the in-flight flag is cleared after success or failure alike.
     */
    private fun sendGroupMessage(chatId: String?, text: String?) {
        if (chatId.isNullOrEmpty() || text.isNullOrEmpty()) {
            return
        }
        if (sendingInProgress) {
            return
        }
        sendingInProgress = true
        addSubscription(bindToLifecycle(MessageSender.sendGroupText(chatId, text, topicId))
            .doOnCompleted {
                val detail = chatDetail?.applicationDetail
                MessageSendTracker.trackSendMessage(
                    topicId,
                    detail?.topic?.name,
                    detail?.topic?.dateStarted,
                    pageName = "聊天界面",
                    pageType = "聊天界面_大厅",
                    topicCapacity = detail?.topic?.capacity
                )
            }
            .doAfterTerminate {
                sendingInProgress = false
            }
            .subscribe({
                inputEditText?.setText(null)
                refreshMessageListLater()
                val recyclerView = messageRecyclerView ?: return@subscribe
                // A list height of 0 means the list is not laid out at a visible size. In that
                // case it switches back to countdown mode and scrolls 500 ms later.
                if (recyclerView.height > 0) {
                    scrollToBottom()
                } else {
                    updateSendState(false)
                    scrollToBottom(500L)
                }
            }, HttpErrorToastHandler(this, true)))
    }

    /**
     * Reloads the application record and members, not messages, then recomputes the countdown and
     * bottom state. The message refresh and scroll to bottom in doAfterTerminate run whether the
     * load succeeds or fails.
     */
    private fun loadOlderMessagesWhenReady(applicationId: String?) {
        if (loadingOlder) {
            return
        }
        loadingOlder = true
        addSubscription(bindToLifecycle(loadChatDataIfValid(applicationId))
            .doAfterTerminate {
                loadingOlder = false
                refreshMessageListLater()
                scrollToBottom()
            }
            .subscribe({ result ->
                chatDetail?.let {
                    it.applicationDetail = result.first
                    it.partyMembers = result.third
                }
                applyApplicationDetail(result.first, result.second)
                refreshTopAdapterLater()
                updateSendState(sending)
            }, DefaultErrorAction()))
    }

    /**
     * Requests members only when canInvite accepts the record. For example, status "signed"
     * fetches members, while "confirmed" with accepted false yields null as the third value
     * without a second request.
     */
    private fun loadChatDataIfValid(applicationId: String?): Observable<ZipData3<ChatRoomDetail?, Date?, PartyMembers?>> {
        return fetchChatDetailsWithDate(applicationId).flatMap { zipData2 ->
            if (canInvite(zipData2.first)) {
                subscribeChat(applicationId).map { members ->
                    ZipData3<ChatRoomDetail?, Date?, PartyMembers?>(zipData2.first, zipData2.second, members)
                }
            } else {
                Observable.just(ZipData3<ChatRoomDetail?, Date?, PartyMembers?>(zipData2.first, zipData2.second, null))
            }
        }
    }

    /**
     * Pairs the body with the response's Date header as the server clock, or null when that header
     * is absent. A non-successful status becomes an HttpException, so it takes the error path and
     * its toast.
     */
    private fun fetchChatDetailsWithDate(applicationId: String?): Observable<ZipData2<ChatRoomDetail?, Date?>> {
        return Mentorflashtalkv2NetManager.getInstance().create(FlashtalkApi::class.java)
            .getApplication(null, applicationId)
            .subscribeOn(Schedulers.io())
            .flatMap { response ->
                if (response.isSuccessful) {
                    val date = response.headers().getDate("Date")
                    Observable.just(ZipData2<ChatRoomDetail?, Date?>(response.body(), date))
                } else {
                    Observable.error<ZipData2<ChatRoomDetail?, Date?>>(HttpException(response))
                }
            }
    }

    /**
     * A missing id clears loading at once, so later triggers are not blocked forever.
     */
    private fun loadChatData(applicationId: String?, chatId: String?) {
        if (!applicationId.isNullOrEmpty() && !chatId.isNullOrEmpty()) {
            loadAllChatData(applicationId, chatId)
        } else {
            loading = false
        }
    }

    /**
     * Each source turns its failure into a null value, so the zip still emits one combined item.
     * The flags and the errors list record which parts failed. observeOn comes before doOnNext and
     * doOnError, so flags and errors are only touched on the main thread.
     */
    private fun loadAllChatData(applicationId: String?, chatId: String?) {
        errors.clear()
        val infoObservable = loadChatDataIfValid(applicationId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                infoLoaded = true
            }
            .doOnError { throwable ->
                infoLoaded = false
                errors.add(throwable)
            }
            .onErrorReturn { null }
        val boardsObservable = Mentorboardv1NetManager.getInstance().create(OPENBOARDApi::class.java)
            .getCaptainBoard()
            .subscribeOn(Schedulers.io())
            .map { it?.captains }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                boardsLoaded = true
            }
            .doOnError { throwable ->
                boardsLoaded = false
                errors.add(throwable)
            }
            .onErrorReturn { null }
        val messagesObservable = fetchLatestMessages(chatId)
            .map { messages -> messages?.filter { isSystemInfoMessage(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                messagesLoaded = true
            }
            .doOnError { throwable ->
                messagesLoaded = false
                errors.add(throwable)
            }
            .onErrorReturn { null }
        // loading is cleared after the zip terminates, which comes after applyZipData has run for
        // its item.
        addSubscription(bindToLifecycle(Observable.zip(
            infoObservable,
            boardsObservable,
            messagesObservable,
            Func3 { detail: ZipData3<ChatRoomDetail?, Date?, PartyMembers?>?, boards: List<CaptainItem>?, messages: List<EMMessage>? ->
                ZipData5(detail?.first, detail?.second, detail?.third, boards, messages)
            }
        )).doAfterTerminate {
            loading = false
        }.subscribe({ zipData ->
            applyZipData(zipData)
        }, DefaultErrorAction()))
    }

    /**
     * ready becomes true only when all three parts succeeded. Each part is copied only if its flag
     * is set, so a failed source leaves the previous data in chatDetail. Views update next, and
     * queued errors are toasted last.
     */
    private fun applyZipData(zipData: ZipData5<ChatRoomDetail?, Date?, PartyMembers?, List<CaptainItem>?, List<EMMessage>?>) {
        ready = allLoaded()
        val detail = chatDetail
        if (detail != null) {
            if (infoLoaded) {
                detail.applicationDetail = zipData.first
                detail.partyMembers = zipData.third
                // A screen-view event is tracked each time the application record loads, so every
                // successful reload sends one.
                val helper = SA_APP_VIEW_SCREEN_HELPER
                helper.topicName = detail.applicationDetail?.topic?.name
                helper.startTime = detail.applicationDetail?.topic?.dateStarted
                helper.topicCapacity = detail.applicationDetail?.topic?.capacity
                helper.trackViewScreen()
            }
            if (boardsLoaded) {
                detail.chatCaptainList = zipData.fourth
            }
            if (messagesLoaded) {
                detail.haveRefreshedMessageList = true
            }
            maskedBallHelper?.setChatInfo(
                targetId = detail.applicationDetail?.id,
                topicId = detail.applicationDetail?.topic?.id,
                roomId = detail.applicationDetail?.chatId,
                topicName = detail.applicationDetail?.topic?.name,
                startTime = detail.applicationDetail?.topic?.dateStarted
            )
        }
        if (infoLoaded) {
            showTipText(zipData.first)
            applyApplicationDetail(zipData.first, zipData.second)
            refreshTopAdapterLater()
            updateSendState(sending)
        }
        if (messagesLoaded) {
            val messages = zipData.fifth
            if (!messages.isNullOrEmpty()) {
                refreshMessageListLater()
                scrollToBottom()
            }
        }
        flushErrors()
    }

    /**
     * Remaining time is the start time minus the server clock, or minus the device clock when no
     * Date header came. For example, start 12:00:00 with server time 11:58:30 gives 90_000 ms, and
     * the timer ticks once a second from there. A start already past stores a negative value and
     * starts no timer. A missing or unparsable start stores 0.
     */
    private fun applyApplicationDetail(detail: ChatRoomDetail?, serverTime: Date?) {
        var diffMillis: Long? = null
        val startTs = detail?.topic?.dateStarted
        if (startTs != null) {
            val parsedStart = try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).parse(startTs)
            } catch (e: ParseException) {
                null
            }
            if (parsedStart != null) {
                diffMillis = parsedStart.time - (serverTime?.time ?: System.currentTimeMillis())
            }
        }
        // Cancelling first leaves at most one timer updating chatDetail.
        countDownTimer?.cancel()
        chatDetail?.talkingLeftMilliseconds = diffMillis ?: 0L
        updateCountdownLabel()
        val remaining = diffMillis ?: return
        if (remaining > 0L) {
            countDownTimer = object : CountDownTimer(remaining, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    chatDetail?.talkingLeftMilliseconds = millisUntilFinished
                    updateCountdownLabel()
                }

                override fun onFinish() {
                    chatDetail?.talkingLeftMilliseconds = 0L
                    updateCountdownLabel()
                    // When the countdown ends, a full reload fetches the room's state after the
                    // start time.
                    loadDataOnce()
                }
            }
            countDownTimer?.start()
        }
    }

    /**
     * Shows the countdown bar and its hint. If the input box was open, the keyboard is hidden and
     * the input box closed.
     */
    private fun showCountdown(detail: ChatRoomDetail, leftMillis: Long) {
        countdownGroup?.visibility = View.VISIBLE
        inputHintView?.hint = buildHintText(detail, leftMillis)
        if (inputGroup?.visibility == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(activity, inputEditText)
            inputEditText?.clearFocus()
            inputGroup?.visibility = View.GONE
        }
    }

    /**
     * Uses the start-time prefix only while the room can invite and time remains. Otherwise it
     * uses the fixed fallback text.
     */
    private fun buildHintText(detail: ChatRoomDetail, leftMillis: Long): String {
        return if (canInvite(detail) && leftMillis > 0L) {
            "${formatStartTime(detail)}准时连麦，随便聊聊先"
        } else {
            "文明聊天"
        }
    }

    /**
     * Reformats the ISO-style start to "HH:mm", using "--" when the value is null or cannot be
     * formatted.
     */
    private fun formatStartTime(detail: ChatRoomDetail?): String {
        val startTs = detail?.topic?.dateStarted
        return DateFormatter.formatDate(startTs, "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "HH:mm", "--") ?: "--"
    }

    /**
     * True for status "confirmed" with accepted exactly true, or for status "signed". A null
     * record gives false. This gates the member fetch, the countdown and the input box.
     */
    private fun canInvite(detail: ChatRoomDetail?): Boolean {
        return if (detail != null) {
            (detail.status == "confirmed" && detail.accepted == true) || detail.status == "signed"
        } else {
            false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showTipText(detail: ChatRoomDetail?) {
        val timeLen = detail?.topic?.interval?.toInt() ?: return
        val view = tipView ?: return
        val minutes = timeLen / 60
        view.text = "每${minutes}分钟自动发起新手村连麦，不足3人则顺延${minutes}分钟"
    }

    // Keeps the previously visible messages in place after older ones are prepended
    private fun scrollAfterLoad(lastVisible: Int, lastCompletelyVisible: Int, loadedCount: Int) {
        // Worked example with 20 loaded: lastVisible 5 equal to lastCompletelyVisible gives 24.
        // lastVisible 5 with lastCompletelyVisible 4 also gives 24. No fully visible item, with
        // lastVisible 5, gives 24. No layout manager (-1) gives 19.
        var position = loadedCount
        if (lastVisible >= 0) {
            if (lastVisible == lastCompletelyVisible) {
                position += lastVisible
                position--
            } else if (lastCompletelyVisible >= 0) {
                position += lastCompletelyVisible
            } else {
                position += lastVisible
                position--
            }
        } else {
            position--
        }
        scrollToPosition(position)
    }

    /**
     * The lookup runs after the delay, so it sees items added by refreshes posted earlier. An
     * empty list is not scrolled.
     */
    private fun scrollToBottom(delayMs: Long = 0L) {
        val recyclerView = messageRecyclerView ?: return
        recyclerView.postDelayed({
            val layoutManager = messageRecyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && layoutManager.itemCount > 0) {
                layoutManager.scrollToPosition(layoutManager.itemCount - 1)
            }
        }, delayMs)
    }

    /**
     * The bounds check uses the item count when the runnable runs, not when it was posted.
     */
    private fun scrollToPosition(position: Int, delayMs: Long = 0L) {
        val recyclerView = messageRecyclerView ?: return
        recyclerView.postDelayed({
            val layoutManager = messageRecyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && position < layoutManager.itemCount) {
                layoutManager.scrollToPosition(position)
            }
        }, delayMs)
    }

    /**
     * Skips messages addressed to another conversation. Text without an op attribute refreshes the
     * list and scrolls. "gk_sysinfo" reloads room detail, and other ops are ignored. Each matching
     * message of any type marks the conversation read while the screen is resumed and visible.
     */
    private fun handleMessages(messages: MutableList<EMMessage>?) {
        if (messages != null) {
            for (message in messages) {
                if (message?.to != chatId) {
                    continue
                }
                if (message?.type == EMMessage.Type.TXT) {
                    val op: String? = message.getStringAttribute("gk_conference_op", null)
                    if (op == null) {
                        refreshMessageListLater()
                        scrollToBottom()
                    } else {
                        when (op) {
                            "gk_sysinfo" -> {
                                fetchChatDetails(applicationId)
                            }
                        }
                    }
                }
                if (isResumed && isVisible) {
                    markConversationAsRead(chatId)
                }
            }
        }
    }

    /**
     * Accepts text messages with no op attribute or with "gk_sysinfo". Non-text messages and other
     * ops are dropped from loaded pages.
     */
    private fun isSystemInfoMessage(message: EMMessage?): Boolean {
        if (message?.type != EMMessage.Type.TXT) {
            return false
        }
        val op: String? = message.getStringAttribute("gk_conference_op", null)
        return op == null || op == "gk_sysinfo"
    }

    /**
     * Broadcasts and marks read, then leaves the screen only if this fragment is still the
     * activity's current one.
     */
    private fun onGroupMemberRemoved(groupId: String?) {
        if (groupId.isNullOrEmpty() || groupId != chatId) {
            return
        }
        RxBus.post(PairWithFlag(topicId, applicationId))
        markConversationAsRead(chatId)
        val gkActivity = activity as? GKActivity
        gkActivity?.runOnUiThread {
            if (gkActivity.currentFragment == this) {
                gkActivity.onBackPressed()
            }
        }
    }

    /**
     * Conversations are loaded first so getConversation can find this one. ConversationRef is
     * posted only when the conversation exists.
     */
    private fun markConversationAsRead(chatId: String?) {
        if (chatId.isNullOrEmpty()) {
            return
        }
        EMClient.getInstance().chatManager().loadAllConversations()
        val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
        if (conversation != null) {
            conversation.markAllMessagesAsRead()
            RxBus.post(ConversationRef(chatId))
        }
    }

    /**
     * With a null anchor, loadMoreMsgFromDB returns the newest page of up to 20 stored messages.
     * It emits null when chatId is empty or no conversation exists, and it marks the conversation
     * read as a side effect.
     */
    private fun loadRemoteMessages(chatId: String?): Observable<List<EMMessage>?> {
        return Observable.unsafeCreate(Observable.OnSubscribe<List<EMMessage>?> { subscriber ->
            var messages: List<EMMessage>? = null
            if (!chatId.isNullOrEmpty()) {
                EMClient.getInstance().chatManager().loadAllConversations()
                val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
                if (conversation != null) {
                    messages = conversation.loadMoreMsgFromDB(null, 20)
                    conversation.markAllMessagesAsRead()
                    RxBus.post(ConversationRef(chatId))
                }
            }
            subscriber.onNext(messages)
            subscriber.onCompleted()
        })
    }

    /**
     * The anchor is the first message currently in memory, so the page holds messages stored
     * before it. An empty conversation uses a null anchor, which gives the newest page.
     */
    private fun loadOlderMessages(chatId: String?): Observable<List<EMMessage>?> {
        return Observable.unsafeCreate(Observable.OnSubscribe<List<EMMessage>?> { subscriber ->
            var messages: List<EMMessage>? = null
            if (!chatId.isNullOrEmpty()) {
                EMClient.getInstance().chatManager().loadAllConversations()
                val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
                if (conversation != null) {
                    val list = conversation.allMessages
                    val startMessageId = if (list == null || list.isEmpty()) null else list[0]?.msgId
                    messages = conversation.loadMoreMsgFromDB(startMessageId, 20)
                    conversation.markAllMessagesAsRead()
                    RxBus.post(ConversationRef(chatId))
                }
            }
            subscriber.onNext(messages)
            subscriber.onCompleted()
        })
    }

    /**
     * Shows the event's title and content, then reloads everything.
     */
    private fun showDialogFromEvent(event: IdPairEvent) {
        TitleContentDialogFragment.newInstance(event.title, event.content).show()
        loadDataOnce()
    }

    /**
     * Stores the requested mode so later reloads reapply it through updateSendState(sending).
     */
    private fun updateSendState(isSending: Boolean) {
        sending = isSending
        updateInputState(isSending)
    }

    /**
     * When canInvite returns true the record is non-null, which the !! relies on. Otherwise both
     * the countdown and the input groups are hidden, whatever mode was requested.
     */
    private fun updateInputState(isSending: Boolean) {
        val detail = chatDetail?.applicationDetail
        val leftMillis = chatDetail?.talkingLeftMilliseconds ?: 0L
        if (canInvite(detail)) {
            if (isSending) {
                showInputBox()
            } else {
                showCountdown(detail!!, leftMillis)
            }
        } else {
            countdownGroup?.visibility = View.GONE
            inputGroup?.visibility = View.GONE
        }
    }
}
