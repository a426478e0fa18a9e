/*
 * Runs a large group chat screen. One full load fetches the application with its server date, the
 * party members (for participants only), the board items and the latest stored messages in
 * parallel, then zips them. The result drives a sign-in countdown, a member list and a message
 * list. Per-branch flags record which parts succeeded, and branch errors are collected and
 * reported after the zip. Chat SDK listeners and bus events trigger full or partial refreshes, and
 * a CountDownTimer steps the sign-in views until the start time and then reloads. The adapters
 * capture chatInfo and chatId when initView runs, so both should already be set by then.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMGroupChangeListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.rx.DataTuple5
import com.dorveria.handshake.common.model.ZipData3 as ErrorAction
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorActionDefault
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.MatchHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.SignInHelper
import com.dorveria.handshake.feature.maskedball.model.event.ChatSignEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef as MaskedBallAddedEvent
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter as DateFormatHelper
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender as InvitationSender
import com.dorveria.handshake.feature.maskedball.view.helper.ChatMessageMenuHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper as ChatRoomInfoHelper
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow as ChatMessageMenuPopup
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboard.api.ChatApi
import com.dorveria.handshake.mentorboardv1.model.BoardItem2 as BoardItem
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail
import com.dorveria.handshake.model4.PartyMembers
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.analytics.MessageSendTracker
import com.dorveria.handshake.net.model.ErrorHandler as ActionCallback
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.feature.common.model.helper.UserSession as CurrentUserHolder
import com.dorveria.handshake.partyroom.detail.PartyRoomDetail as ChatInfo
import com.dorveria.handshake.chat.switchmap.PartyMemberAdapter as MemberAdapter
import com.dorveria.handshake.chat.switchmap.MessageAdapter
import com.dorveria.handshake.chat.listener.LoggingGroupChangeListener as GroupChangeListenerAdapter
import com.dorveria.handshake.chat.listener.LoggingMessageListener as MessageListenerAdapter
import com.dorveria.handshake.module.personalcenter.controller.event.ReloadEvent
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Func1
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class OldBigGroupChatDetailFragment : FDFragment(), BackPressHandler {

    /**
     * These ids are read from the fragment arguments in initData; loadData does nothing while
     * applicationId or chatId is null or empty.
     */
    private var topicId: String? = null
    private var applicationId: String? = null
    private var chatId: String? = null

    /**
     * Shared model that both adapters and the sign and countdown views read; the load paths fill
     * it with the application, members, board items and countdown.
     */
    private var chatInfo: ChatInfo? = null

    /**
     * Becomes true only when all three branches of one full load succeed; until then
     * refreshIfVisible keeps scheduling full reloads instead of just marking the chat read.
     */
    private var isInitialized: Boolean = false
    /**
     * Per-branch success flags, set in doOnNext and cleared in doOnError inside loadAllData;
     * onAllDataLoaded reads them to decide which slots of the tuple to apply.
     */
    private var isInfoLoaded: Boolean = false
    private var isMembersLoaded: Boolean = false
    private var isMessagesLoaded: Boolean = false
    /**
     * Prevents overlapping full loads; it is cleared in the zip's doAfterTerminate, or at once by
     * loadData when an id is missing.
     */
    private var isLoadingData: Boolean = false
    /**
     * The two single-application refresh paths have separate guards, so a membership change and a
     * member-signed message can each run once at a time without blocking each other.
     */
    private var isLoadingApplication: Boolean = false
    private var isLoadingChat: Boolean = false

    private var backButton: ImageView? = null
    private var countdownText: TextView? = null
    private var statusIcon: ImageView? = null
    private var signButton: TextView? = null
    private var connectText: TextView? = null
    private var memberList: RecyclerView? = null
    private var messageList: RecyclerView? = null
    private var inputHint: TextView? = null
    private var messageInput: EditText? = null
    private var sendButton: TextView? = null
    private var closeInputButton: ImageView? = null
    private var signGroup: Group? = null
    private var inputGroup: Group? = null

    private var groupChangeListener: EMGroupChangeListener? = null
    private var messageListener: EMMessageListener? = null

    private var memberAdapter: MemberAdapter? = null
    private var messageAdapter: MessageAdapter? = null
    private var chatStatusHelper: ChatRoomInfoHelper? = null

    /**
     * Records whether the user opened the text input; setInputVisible both stores and applies it,
     * and every later refresh reapplies the stored value.
     */
    private var signInVisible: Boolean = false
    private var signInHelper: SignInHelper? = null
    private var matchHelper: MatchHelper? = null
    /**
     * Blocks a second send until the current send terminates, whether it succeeds or fails.
     */
    private var isSending: Boolean = false

    /**
     * Pulse that scales the view from 100% to 110% around its center, one second each way,
     * repeating without end; updateSignViews runs it on the sign button only while signing is open
     * and not yet done.
     */
    private val blinkAnimation: ScaleAnimation = ScaleAnimation(1.0f, 1.1f, 1.0f,
            1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 1000L
        fillAfter = true
        interpolator = LinearInterpolator()
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
    }

    /**
     * Holds the errors of the three load branches; it is cleared at the start of each full load
     * and drained by dispatchErrors after the zip emits.
     */
    private val errors: MutableList<Throwable> = mutableListOf()

    /**
     * At most one timer is kept: startCountdown cancels the previous one before creating another,
     * and releaseResources cancels it.
     */
    private var countDownTimer: CountDownTimer? = null

    companion object

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_detail
    }

    /**
     * Binds the views and click handlers, sets up both lists (the message list also gets paging
     * and the layout-change scroll), and ends with updateViews so the sign views match whatever
     * chatInfo currently holds.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Both adapters receive the same chatInfo instance, so later setApplication,
        // setPartyMembers or setBoardItems calls appear on screen once a notify runs.
        memberAdapter = MemberAdapter(chatInfo)

        messageAdapter = MessageAdapter(chatId, chatInfo, SA_APP_VIEW_SCREEN_HELPER, getPageSource())

        backButton = findView(R.id.button_back) as ImageView?
        countdownText = findView(R.id.text_countdown_hint) as TextView?
        statusIcon = findView(R.id.image_status_icon) as ImageView?
        signButton = findView(R.id.button_sign) as TextView?
        connectText = findView(R.id.text_connect) as TextView?
        memberList = findView(R.id.recycler_view_member_list) as RecyclerView?
        messageList = findView(R.id.recycler_view_message_list) as RecyclerView?
        inputHint = findView(R.id.text_input_hint) as TextView?
        messageInput = findView(R.id.edit_text_message_input) as EditText?
        sendButton = findView(R.id.button_send) as TextView?
        closeInputButton = findView(R.id.button_close_input) as ImageView?
        signGroup = findView(R.id.group_sign) as Group?
        inputGroup = findView(R.id.group_input) as Group?

        backButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View) {
                onBackPressed()
            }
        })

        (findView(R.id.button_message_menu) as ImageView?)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View) {
                context?.let {
                    ChatMessageMenuPopup(
                            getPageSource(),
                            it,
                            false,
                            SA_APP_VIEW_SCREEN_HELPER
                    ).show(view)
                }
            }
        })

        initMemberList()
        initMessageList()

        inputHint?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View) {
                setInputVisible(true)
            }
        })

        messageInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Mirrors the typed text into the hint view, so the draft stays visible when the input
            // collapses back to the hint.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inputHint?.run {
                    text = messageInput?.text?.toString()
                }
            }
        })

        sendButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View) {
                // The text is trimmed, and sendMessage ignores empty content, so input made only
                // of whitespace is never sent.
                val message = messageInput?.text?.toString()?.trim()
                val chatId = this@OldBigGroupChatDetailFragment.getChatId()
                sendMessage(chatId, message)
            }
        })

        closeInputButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View) {
                setInputVisible(false)
            }
        })

        updateViews()
    }

    /**
     * Reads the three ids and resets the state flags. It also creates the SDK listeners and
     * registers them; releaseResources removes these same instances, so they must not be replaced
     * between the two calls.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        topicId = arguments?.getString("topic-id")
        applicationId = arguments?.getString("application-id")
        chatId = arguments?.getString("chat-id")
        chatInfo = ChatInfo()

        isInitialized = false
        isInfoLoaded = false
        isMembersLoaded = false
        isMessagesLoaded = false
        isLoadingData = false
        signInVisible = false

        groupChangeListener = object : GroupChangeListenerAdapter("BigGroupChatDetailFragment") {

            override fun onGroupDestroyed(groupId: String?, groupName: String?) {
                super.onGroupDestroyed(groupId, groupName)
                // Events for other groups are ignored; only a non-empty group id equal to this
                // chat id is handled.
                if (groupId.isNullOrEmpty() || groupId != getChatId()) {
                    return
                }
                // This request passes the filter in subscribeEvents, because its topic id and
                // application id match this fragment, so it leads to a full refreshData.
                EventBus.post(
                        ChatStateRequest(
                                getTopicId(),
                                getApplicationId()
                        )
                )
                markConversationRead(getChatId())
            }

            override fun onMemberExited(groupId: String?, username: String?) {
                super.onMemberExited(groupId, username)
                if (groupId.isNullOrEmpty() || groupId != getChatId()) {
                    return
                }
                // A member leaving or joining refreshes the application and members, then redraws
                // the messages and scrolls to the end.
                postRefreshApplication(getApplicationId())
            }

            override fun onMemberJoined(groupId: String?, member: String?) {
                super.onMemberJoined(groupId, member)
                if (groupId.isNullOrEmpty() || groupId != getChatId()) {
                    return
                }
                postRefreshApplication(getApplicationId())
            }

            override fun onUserRemoved(groupId: String?, groupName: String?) {
                super.onUserRemoved(groupId, groupName)
                // Removal is handled in handleUserRemoved, which also leaves the screen.
                handleUserRemoved(groupId)
            }
        }

        messageListener = object : MessageListenerAdapter("BigGroupChatDetailFragment") {
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                onMessagesReceived(messages)
            }
        }

        chatStatusHelper = ChatRoomInfoHelper(
                this,
                "BigGroupChatDetailFragment"
        )

        // Removed again in releaseResources; until then these callbacks may arrive at any time,
        // which is why their handlers only post work or call methods that check views for null.
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)

        signInHelper = SignInHelper()
        // These helpers observe the fragment lifecycle, and startCountdown also passes each
        // countdown tick to them.
        lifecycle.addObserver(signInHelper!!)

        matchHelper = MatchHelper()
        lifecycle.addObserver(matchHelper!!)

        lifecycle.addObserver(ChatMessageMenuHelper())

        SA_APP_VIEW_SCREEN_HELPER.run {
            setPageTitle("聊天界面")
            setPageSubtitle("聊天界面_大厅")
            setTopicId(topicId)
        }
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Accepts a state request when its non-empty topic id or its non-empty application id
        // equals this fragment's. Both bus streams end in refreshData, whose isLoadingData guard
        // folds a burst of events into one load.
        addSubscription(bindLifecycle(EventBus.toObservable(ChatStateRequest::class.java))
                .filter(Func1<ChatStateRequest, Boolean> { request ->
                    (!request.getTopicId().isNullOrEmpty() && request.getTopicId() == getTopicId()) ||
                            (!request.getApplicationId().isNullOrEmpty() && request.getApplicationId() == getApplicationId())
                })
                .subscribe(Action1<ChatStateRequest> { refreshData() }, ErrorActionDefault()))

        addSubscription(bindLifecycle(EventBus.toObservable(ReloadEvent::class.java))
                .subscribe(Action1<ReloadEvent> { refreshData() }, ErrorActionDefault()))

        // Started here, after the subscriptions exist; onAllDataLoaded then feeds it the room and
        // topic fields.
        chatStatusHelper?.start()
    }

    /**
     * Removes the same listener objects registered in initData and cancels the timer, so no later
     * tick updates chatInfo or the helpers.
     */
    override fun releaseResources() {
        super.releaseResources()
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener)
        chatStatusHelper = null

        countDownTimer?.cancel()

        signInHelper = null
        matchHelper = null
    }

    /**
     * Drops all view and adapter references; the later callbacks reach these through safe calls,
     * so after release they do nothing.
     */
    override fun releaseViews() {
        super.releaseViews()

        memberAdapter = null
        messageAdapter = null
        backButton = null
        countdownText = null
        statusIcon = null
        signButton = null
        connectText = null
        memberList = null
        messageList = null
        inputHint = null
        messageInput = null
        sendButton = null
        closeInputButton = null
        signGroup = null
        inputGroup = null

    }

    override fun getFragmentTag(): String {
        // Each topic gets its own tag because it includes the topic id argument, for example
        // "...OldBigGroupChatDetailFragment@topic:42", or "@topic:null" when the argument is
        // missing.
        return "${OldBigGroupChatDetailFragment::class.java.name}@topic:${arguments?.getString("topic-id")}"
    }

    /**
     * This hook, attach-to-window and onResume all funnel into refreshIfVisible, which itself
     * returns unless the fragment is both resumed and visible.
     */
    override fun onShow() {
        super.onShow()
        refreshIfVisible()
    }

    override fun onViewAttachedToWindow(v: View?) {
        super.onViewAttachedToWindow(v)
        refreshIfVisible()
    }

    override fun onResume() {
        super.onResume()
        refreshIfVisible()
    }

    /**
     * Hands back navigation to BackStackManager with this topic's id and current title; the title
     * is null until an application has been loaded.
     */
    override fun onBackPressed(): Boolean {
        return BackStackManager.backTo(
                topicId,
                chatInfo?.getApplication()?.getTopic()?.getTitle(),
                null,
                null,
                true
        )
    }

    fun getApplicationId(): String? {
        return applicationId
    }

    fun getChatId(): String? {
        return chatId
    }

    fun getTopicId(): String? {
        return topicId
    }

    /**
     * Only one full load runs at a time; calls that arrive during a load are dropped, not queued,
     * so a change that happens mid-load is seen only on a later trigger.
     */
    fun refreshData() {
        if (isLoadingData) {
            return
        }
        isLoadingData = true
        loadData(applicationId, chatId)
    }

    fun updateViews() {
        updateCountdownText()
        updateSignViews()
        setInputVisible(signInVisible)
    }

    /**
     * The adapter is cleared when the list detaches from the window and put back on reattach if
     * the slot is still empty; the message list below uses the same pattern.
     */
    private fun initMemberList() {
        memberList?.run {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            adapter = memberAdapter
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(v: View) {
                    if (v is RecyclerView) {
                        v.adapter = null
                    }
                }

                override fun onViewAttachedToWindow(v: View) {
                    if (v is RecyclerView && v.adapter == null) {
                        v.adapter = memberAdapter
                    }
                }
            })
        }
    }

    private fun initMessageList() {
        messageList?.run {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            adapter = messageAdapter
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(v: View) {
                    if (v is RecyclerView) {
                        v.adapter = null
                    }
                }

                override fun onViewAttachedToWindow(v: View) {
                    if (v is RecyclerView && v.adapter == null) {
                        v.adapter = messageAdapter
                    }
                }
            })
            // Paging starts from scroll-idle events only.
            addLoadMoreScrollListener()
            // The listener gets both the list and this fragment, because it checks the list's
            // height and calls scrollToBottom.
            addOnLayoutChangeListener(KeyboardLayoutListener(this, this@OldBigGroupChatDetailFragment))
        }
    }

    /**
     * Applies only the slots whose branch succeeded; a failed branch emits null and leaves its
     * flag false, so chatInfo keeps its earlier application, members or board items. For example,
     * if only messages fail, the info and board parts are still shown, isInitialized stays false,
     * and the next refreshIfVisible runs a full reload again.
     */
    private fun onAllDataLoaded(data: DataTuple5<ApplicationDetail?, Date?, PartyMembers?, List<BoardItem>?, List<EMMessage>?>) {
        isInitialized = isAllDataLoaded()

        chatInfo?.let { info ->
            if (isInfoLoaded) {
                info.setApplication(data.getFirst())
                info.setPartyMembers(data.getThird())
                SA_APP_VIEW_SCREEN_HELPER.run {
                    setTopicTitle(info.getApplication()?.getTopic()?.getTitle())
                    setTopicStartTime(info.getApplication()?.getTopic()?.getStartTime())
                    setTopicLevel(info.getApplication()?.getTopic()?.getLevel())
                    trackScreenView()
                }
            }
            if (isMembersLoaded) {
                info.setBoardItems(data.getFourth())
            }
            if (isMessagesLoaded) {
                info.setHistoryLoaded(true)
            }
            // Sent on every zip result, even when the info branch failed, using whatever
            // application chatInfo still holds; a null application passes null for every field.
            chatStatusHelper?.update(
                    null,
                    info.getApplication()?.getTopic()?.getRoomId(),
                    info.getApplication()?.getAlias(),
                    null,
                    null,
                    info.getApplication()?.getTopic()?.getTitle(),
                    info.getApplication()?.getTopic()?.getCover(),
                    info.getApplication()?.getTopic()?.getSubject(),
                    info.getApplication()?.getTopic()?.getStartTime(),
                    info.getApplication()?.getTopic()?.getSummary(),
                    info.getApplication()?.getTopic()?.getLevel(),
                    null,
                    false,
                    info.getApplication()?.getAnonymous() == true
            )
        }

        // The countdown, member list and input state all depend on the application, so they are
        // refreshed only after a successful info branch.
        if (isInfoLoaded) {
            startCountdown(data.getFirst(), data.getSecond(), data.getThird())
            notifyMemberListChanged()
            setInputVisible(signInVisible)
        }
        // Scrolls only when displayable messages arrived; an empty history leaves the list
        // position unchanged.
        if (isMessagesLoaded && !data.getFifth().isNullOrEmpty()) {
            notifyMessageListChanged()
            scrollToBottom()
        }

        // Errors are reported after whatever partial data succeeded has been applied.
        dispatchErrors()
    }

    /**
     * Only text messages pass, and among those only ones with no "gk_conference_op" attribute or
     * with the "gk_sysinfo" value; both loaders filter through this.
     */
    private fun isDisplayableMessage(message: EMMessage?): Boolean {
        if (message != null && message.type == EMMessage.Type.TXT) {
            val operation = message.getStringAttribute("gk_conference_op", null)
            if (operation == null || operation == "gk_sysinfo") {
                return true
            }
        }
        return false
    }

    /**
     * Handles messages from the SDK listener; only those addressed to this chat id are acted on,
     * and the conversation is marked read only while the fragment is resumed and visible.
     */
    private fun onMessagesReceived(messages: List<EMMessage?>?) {
        messages?.let {
            for (message in it) {
                if (message?.to == chatId) {
                    if (message != null && message.type == EMMessage.Type.TXT) {
                        // The attribute picks the reaction. A sign message does nothing. System
                        // info refreshes the application and then the messages. Member-signed only
                        // refreshes the application. A plain text message redraws and scrolls. Any
                        // other value is ignored.
                        when (message.getStringAttribute("gk_conference_op", null)) {
                            "gk_sign" -> {
                            }
                            "gk_sysinfo" -> postRefreshApplication(applicationId)
                            "gk_member_signed" -> postReloadApplication(applicationId)
                            null -> {
                                notifyMessageListChanged()
                                scrollToBottom()
                            }
                        }
                    }
                    if (isResumed && isVisible) {
                        markConversationRead(chatId)
                    }
                }
            }
        }
    }

    /**
     * The countdown is the topic start time minus the server time from the response's Date header,
     * or minus the device clock when that header was missing. For example, a start of 20:00:00 and
     * a server time of 19:50:00 give 600000 ms. A missing or unparsable start time stores 0 and
     * starts no timer.
     */
    private fun startCountdown(
            application: ApplicationDetail?,
            ntpTime: Date?,
            members: PartyMembers?
    ) {
        var countdown: Long? = null
        // 获取倒计时时间
        application?.getTopic()?.getStartTime()?.let {
            val startedAt = try {
                SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                        Locale.getDefault()
                ).parse(it)
            } catch (e: ParseException) {
                null
            }
            startedAt?.let {
                // Either time source gives milliseconds since the epoch, so the difference is in
                // milliseconds and is negative once the start has passed.
                countdown = it.time - (ntpTime?.time ?: System.currentTimeMillis())
            }
        }

        // Any old timer is cancelled first so repeated refreshes never run two timers, and the
        // views show the new value immediately instead of waiting for the first tick.
        countDownTimer?.cancel()
        chatInfo?.setCountdown(countdown ?: 0L)
        updateCountdownText()
        updateSignViews()

        countdown?.let {
            if (it > 0L) {
                // Ticks once a second; each tick stores the remaining time, redraws the countdown
                // and sign views, and passes the value to the sign-in and match helpers.
                countDownTimer = object : CountDownTimer(it, 1000L) {
                    override fun onFinish() {
                        chatInfo?.setCountdown(0L)
                        updateCountdownText()
                        updateSignViews()
                        // Once the start time is reached, the countdown is set to zero and a full
                        // reload fetches the state that follows the start.
                        refreshData()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        chatInfo?.setCountdown(millisUntilFinished)
                        updateCountdownText()
                        updateSignViews()
                        signInHelper?.onCountdown(application, millisUntilFinished)
                        matchHelper?.onCountdown(application, members, millisUntilFinished)
                    }
                }
                countDownTimer?.start()
            } else {
                // The start has already passed (zero or negative), so no timer runs, but the match
                // helper still receives the value once.
                matchHelper?.onCountdown(application, members, it)
            }
        }
    }

    /**
     * Offsets a position captured before the redraw by the number of newly loaded messages. With
     * 20 new messages: no visible item gives 19; values 5 and 5 give 24; offset 5 with count 4
     * also gives 24; count -1 with offset 5 gives 24.
     */
    private fun restoreScrollPosition(offset: Int, count: Int, itemCount: Int) {
        val target = when {
            offset < 0 -> itemCount - 1
            offset == count -> offset + itemCount - 1
            count >= 0 -> count + itemCount
            else -> offset + itemCount - 1
        }
        scrollToPosition(target)
    }

    /**
     * Posted to the list's queue, so the scroll runs after the notify that
     * notifyMessageListChanged posted earlier; a position at or past the item count is skipped.
     */
    private fun scrollToPosition(position: Int, delay: Long = 0L) {
        messageList?.postDelayed({
            val manager = messageList?.layoutManager as? LinearLayoutManager
            if (manager != null && position < manager.getItemCount()) {
                manager.scrollToPosition(position)
            }
        }, delay)
    }

    /**
     * Posted like scrollToPosition, and an empty list is left alone; the delay lets a pending
     * layout change settle first, as sendMessage does with 500 ms.
     */
    internal fun scrollToBottom(delay: Long = 0L) {
        messageList?.postDelayed({
            val manager = messageList?.layoutManager as? LinearLayoutManager
            if (manager != null && manager.getItemCount() > 0) {
                manager.scrollToPosition(manager.getItemCount() - 1)
            }
        }, delay)
    }

    /**
     * Formats the topic start time from the offset-bearing pattern into HH:mm, passing "--" as the
     * fallback text.
     */
    private fun formatConnectTime(application: ApplicationDetail?): String {
        return DateFormatHelper.format(
                application?.getTopic()?.getStartTime(),
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                "HH:mm",
                "--"
        )
    }

    /**
     * Counts as a participant when the status is confirmed and accepted, or when it is signed.
     * Because && binds tighter than ||, signed qualifies without acceptance, and a null
     * application never qualifies.
     */
    private fun isParticipant(application: ApplicationDetail?): Boolean {
        return application != null &&
                (
                        application.getStatus() == "confirmed" &&
                                application.getAccepted() == true ||
                                application.getStatus() == "signed"
                        )
    }

    /**
     * Same source and output format as formatConnectTime, plus an offset of -600000 ms (ten
     * minutes), the same span as the first countdown threshold in updateSignViews.
     */
    private fun formatSignInTime(application: ApplicationDetail?): String {
        return DateFormatHelper.format(
                application?.getTopic()?.getStartTime(),
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                "HH:mm",
                "--",
                -600000L
        )
    }

    /**
     * Same as formatSignInTime but with a one-minute offset.
     */
    private fun formatSignEndTime(application: ApplicationDetail?): String {
        return DateFormatHelper.format(
                application?.getTopic()?.getStartTime(),
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                "HH:mm",
                "--",
                -60000L
        )
    }

    /**
     * A participant with time remaining sees a hint that contains the connect time; anyone else,
     * or anyone after the start, sees the fixed fallback text.
     */
    private fun getInputHint(application: ApplicationDetail?, timeout: Long): String {
        return if (isParticipant(application) && timeout > 0L) {
            "${formatConnectTime(application)}准时连麦，随便聊聊先"
        } else {
            "文明聊天"
        }
    }

    /**
     * Defined on the nullable type so updateSignViews can test it directly; a null application
     * counts as not signed.
     */
    private val ApplicationDetail?.signed: Boolean
        get() = this?.getStatus() == "signed"

    /**
     * Shown only to participants while the countdown is positive; INVISIBLE rather than GONE keeps
     * the view's layout space.
     */
    @SuppressLint("SetTextI18n")
    private fun updateCountdownText() {
        chatInfo?.let {
            if (isParticipant(it.getApplication()) && it.getCountdown() > 0L) {
                countdownText?.visibility = View.VISIBLE
                countdownText?.text = "距离连麦还有 ${formatDuration(it.getCountdown())}"
            } else {
                countdownText?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Builds zero-padded hours, minutes and seconds from milliseconds, without wrapping hours at
     * 24. For example, 3725000 ms is 3725 s, which gives 01:02:05, and 360000000 ms gives
     * 100:00:00.
     */
    private fun formatDuration(time: Long): String {
        val seconds = time / 1000
        val hour = (seconds / 3600).let {
            if (it >= 10) it.toString() else "0$it"
        }
        val minute = (seconds % 3600 / 60).let {
            if (it >= 10) it.toString() else "0$it"
        }
        val second = (seconds % 60).let {
            if (it >= 10) it.toString() else "0$it"
        }
        return "$hour:$minute:$second"
    }

    /**
     * Posted to the list's queue, so the notify runs on the UI thread after the current work, and
     * does nothing once the list or adapter has been released.
     */
    private fun notifyMemberListChanged() {
        memberList?.post {
            memberAdapter?.notifyDataSetChanged()
        }
    }

    private fun notifyMessageListChanged() {
        messageList?.post {
            messageAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A missing id clears the guard that refreshData set, so later refreshes can still try again.
     */
    private fun loadData(applicationId: String?, chatId: String?) {
        if (applicationId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            isLoadingData = false
            return
        }
        loadAllData(applicationId, chatId)
    }

    /**
     * Refreshes the application and members under its own guard. After success or failure it
     * redraws the messages and scrolls to the end; on success it also restarts the countdown and
     * reapplies the input state. Errors go to ErrorActionDefault.
     */
    private fun refreshApplicationAndMessages(applicationId: String?) {
        if (isLoadingApplication) {
            return
        }
        isLoadingApplication = true

        addSubscription(bindLifecycle(getApplicationWithMembers(applicationId))
                .doAfterTerminate(Action0 {
                    isLoadingApplication = false
                    notifyMessageListChanged()
                    scrollToBottom()
                })
                .subscribe(Action1<ErrorAction<ApplicationDetail?, Date?, PartyMembers?>> { data ->
                    chatInfo?.let {
                        it.setApplication(data.getFirst())
                        it.setPartyMembers(data.getThird())
                    }
                    startCountdown(data.getFirst(), data.getSecond(), data.getThird())
                    notifyMemberListChanged()
                    setInputVisible(signInVisible)
                }, ErrorActionDefault()))
    }

    /**
     * Same application refresh without the message redraw, under a separate guard so both refresh
     * paths can run at once.
     */
    private fun refreshApplication(applicationId: String?) {
        if (isLoadingChat) return
        isLoadingChat = true
        addSubscription(bindLifecycle(getApplicationWithMembers(applicationId))
                .doAfterTerminate(Action0 { isLoadingChat = false })
                .subscribe(Action1<ErrorAction<ApplicationDetail?, Date?, PartyMembers?>> { data ->
                    chatInfo?.let {
                        it.setApplication(data.getFirst())
                        it.setPartyMembers(data.getThird())
                    }
                    startCountdown(data.getFirst(), data.getSecond(), data.getThird())
                    notifyMemberListChanged()
                    setInputVisible(signInVisible)
                }, ErrorActionDefault()))
    }

    /**
     * Both post helpers defer the refresh to the member list's queue and skip an empty id; if the
     * list has already been released, nothing is posted.
     */
    private fun postRefreshApplication(id: String?) {
        memberList?.post {
            if (!id.isNullOrEmpty()) {
                refreshApplicationAndMessages(id)
            }
        }
    }

    private fun postReloadApplication(id: String?) {
        memberList?.post {
            if (!id.isNullOrEmpty()) {
                refreshApplication(id)
            }
        }
    }

    /**
     * Sign button action: posts a sign event for this application and tracks the click;
     * updateSignViews attaches it only in the two states where signing is offered.
     */
    private val clickListener: GKOnClickListener = object : GKOnClickListener() {
        override fun onViewClick(viewId: Int, view: View) {
            EventBus.post(ChatSignEvent(getApplicationId()))
            val properties = HashMap<String, Any>()
            properties["element_content"] = "立即签到"
            AnalyticsTracker.trackClick(SA_APP_VIEW_SCREEN_HELPER, properties)
        }
    }

    /**
     * Stores the request, then applies it. A non-participant sees neither the sign bar nor the
     * input. A participant gets the input when visible is true, and otherwise the sign bar with
     * the current hint.
     */
    private fun setInputVisible(visible: Boolean) {
        signInVisible = visible
        val application = chatInfo?.getApplication()
        val timeout = chatInfo?.getCountdown() ?: 0L
        if (isParticipant(application)) {
            if (visible) {
                showInput()
            } else {
                // isParticipant returned true, which rules out a null application, so this
                // assertion holds.
                showInputHint(application!!, timeout)
            }
        } else {
            signGroup?.visibility = View.GONE
            inputGroup?.visibility = View.GONE
        }
    }

    /**
     * Marks every message in the conversation read and posts a bus event with the chat id; if
     * there is no conversation for the id, nothing happens.
     */
    private fun markConversationRead(chatId: String?) {
        if (chatId.isNullOrEmpty()) return
        EMClient.getInstance().chatManager().loadAllConversations()
        EMClient.getInstance().chatManager().getConversation(chatId)?.run {
            markAllMessagesAsRead()
            EventBus.post(MaskedBallAddedEvent(chatId))
        }
    }

    /**
     * Runs only for removal from this chat's group: it requests a reload of the state, clears the
     * unread count, then leaves the screen.
     */
    private fun handleUserRemoved(groupId: String?) {
        if (!groupId.isNullOrEmpty() && groupId == chatId) {
            EventBus.post(ChatStateRequest(topicId, applicationId))
            markConversationRead(chatId)
            val gkActivity = activity as? GKActivity
            if (gkActivity != null) {
                // Queued on the UI thread; BackPressRunnable goes back only if this fragment is
                // still the activity's current one when it runs.
                gkActivity.runOnUiThread(BackPressRunnable(gkActivity, this))
            }
        }
    }

    /**
     * Before the first fully successful load, it schedules refreshData through a zero-delay timer
     * bound to the lifecycle; after that it only marks the conversation read.
     */
    private fun refreshIfVisible() {
        if (!isResumed || !isVisible) {
            return
        }

        if (!isInitialized) {
            // Binding the timer to the lifecycle ties this refresh to the fragment's lifecycle
            // rather than calling refreshData inline.
            addSubscription(bindLifecycle(Observable.timer(0L, TimeUnit.MILLISECONDS))
                    .subscribe(Action1<Long> { refreshData() }, ErrorActionDefault()))
        } else {
            markConversationRead(chatId)
        }
    }

    /**
     * Acts only when the input group is hidden, so repeated calls neither refocus the field nor
     * reopen the keyboard.
     */
    private fun showInput() {
        signGroup?.visibility = View.GONE
        inputGroup?.run {
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
                messageInput?.visibility = View.VISIBLE
                messageInput?.requestFocus()
                KeyboardUtils.showKeyboard(activity, messageInput)
            }
        }
    }

    /**
     * The hint is recomputed on every call, but the keyboard is hidden and focus cleared only when
     * the input was showing.
     */
    private fun showInputHint(application: ApplicationDetail, timeout: Long) {
        signGroup?.visibility = View.VISIBLE
        inputHint?.hint = getInputHint(application, timeout)
        inputGroup?.run {
            if (visibility == View.VISIBLE) {
                KeyboardUtils.hideKeyboard(activity, messageInput)
                messageInput?.clearFocus()
                visibility = View.GONE
            }
        }
    }

    /**
     * Picks one of four states. With no application, it shows step one with no action. With more
     * than 600000 ms (10 min) left, it shows step one with the sign action. With more than 20000
     * ms left, it shows step two and pulses the button until signed. Otherwise it shows step three
     * with signing closed. For example, 300000 ms left and unsigned gives step two with the pulse.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSignViews() {
        chatInfo?.let {
            val signInTime = formatSignInTime(it.getApplication())
            formatSignEndTime(it.getApplication())
            val connectTime = formatConnectTime(it.getApplication())
            when {
                it.getApplication() == null -> {
                    statusIcon?.setImageResource(R.drawable.icon_sign_in_step_one)
                    signButton?.run {
                        text = "$signInTime时，点此签到"
                        isSelected = true
                        clearAnimation()
                        setOnClickListener(null)
                    }
                    connectText?.run {
                        text = "$connectTime连麦"
                        isSelected = false
                    }
                }

                it.getCountdown() > 600000L -> {
                    statusIcon?.setImageResource(R.drawable.icon_sign_in_step_one)
                    signButton?.run {
                        text = "$signInTime时，点此签到"
                        isSelected = true
                        clearAnimation()
                        setOnClickListener(clickListener)
                    }
                    connectText?.run {
                        text = "$connectTime连麦"
                        isSelected = false
                    }
                }

                it.getCountdown() > 20000L -> {
                    statusIcon?.setImageResource(R.drawable.icon_sign_in_step_two)
                    signButton?.run {
                        text = if (it.getApplication().signed) "签到成功，等待连麦" else "立即签到"
                        isSelected = !it.getApplication().signed
                        if (it.getApplication().signed) {
                            setOnClickListener(null)
                            clearAnimation()
                        } else {
                            // The pulse restarts only when a different animation is set, so each
                            // one-second tick does not reset it.
                            if (animation !== blinkAnimation) {
                                startAnimation(blinkAnimation)
                            }
                            setOnClickListener(clickListener)
                        }
                    }
                    connectText?.run {
                        text = "$connectTime连麦"
                        isSelected = false
                    }
                }
                else -> {
                    statusIcon?.setImageResource(R.drawable.icon_sign_in_step_three)
                    signButton?.run {
                        text = if (it.getApplication().signed) "签到成功，等待连麦" else "签到结束"
                        isSelected = false
                        clearAnimation()
                        setOnClickListener(null)
                    }
                    connectText?.run {
                        text = "$connectTime连麦"
                        isSelected = true
                    }
                }
            }
        }
    }

    /**
     * When scrolling stops, a page is loaded if the list cannot scroll up any further, that is
     * when it sits at the top or does not scroll at all.
     */
    private fun addLoadMoreScrollListener() {
        messageList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val canScrollDown = recyclerView.canScrollVertically(1)
                    val canScrollUp = recyclerView.canScrollVertically(-1)
                    when {
                        // When the list can scroll up, nothing is loaded.
                        canScrollDown && !canScrollUp -> loadMoreMessages()
                        !canScrollDown && !canScrollUp -> loadMoreMessages()
                    }
                }
            }
        })
    }

    private fun isAllDataLoaded(): Boolean {
        return isInfoLoaded && isMembersLoaded && isMessagesLoaded
    }

    /**
     * Loads a page and keeps only displayable messages. If any remain, it redraws the list and
     * restores the scroll position; errors go to ErrorHandler2.
     */
    private fun loadMoreMessages() {
        addSubscription(bindLifecycle(getMoreMessages(chatId))
                .map(Func1<List<EMMessage>?, List<EMMessage>?> {
                    it?.filter { message -> isDisplayableMessage(message) }?.toList()
                })
                .subscribe(Action1<List<EMMessage>?> { messages ->
                    if (messages.isNullOrEmpty().not()) {
                        val manager = messageList?.layoutManager as? LinearLayoutManager
                        // Read before the notify, so the positions describe the list as it was
                        // before the redraw.
                        val first = manager?.findLastVisibleItemPosition() ?: -1
                        val last = manager?.findLastCompletelyVisibleItemPosition() ?: -1
                        notifyMessageListChanged()
                        // Non-null here because the isNullOrEmpty check above passed.
                        restoreScrollPosition(first, last, messages!!.size)
                    }
                }, ErrorHandler2(this, true)))
    }

    /**
     * Drains the list oldest first through one handler, leaving it empty for the next full load.
     */
    private fun dispatchErrors() {
        if (errors.isNotEmpty()) {
            val handler: ActionCallback = ErrorHandler2(this, true)
            do {
                handler.call(errors.removeAt(0))
            } while (errors.isNotEmpty())
        }
    }

    /**
     * Members are requested only for participants; anyone else gets a triple with null members, so
     * no members request is made for them.
     */
    private fun getApplicationWithMembers(applicationId: String?): Observable<ErrorAction<ApplicationDetail?, Date?, PartyMembers?>> {
        return getApplicationDetail(applicationId)
                .flatMap(Func1<ListWithTag<ApplicationDetail?, Date?>, Observable<ErrorAction<ApplicationDetail?, Date?, PartyMembers?>>> { zipData2 ->
                    if (isParticipant(zipData2.getFirst())) {
                        getPartyMembers(applicationId)
                                .map(ChatDetailZipFunc(zipData2))
                    } else {
                        Observable.just(
                                ErrorAction<ApplicationDetail?, Date?, PartyMembers?>(
                                        zipData2.getFirst(),
                                        zipData2.getSecond(),
                                        null
                                )
                        )
                    }
                })
    }

    /**
     * The request runs on the io scheduler; ResponseToDateFunc turns a non-success status into an
     * error and pairs the body with the server date.
     */
    private fun getApplicationDetail(applicationId: String?): Observable<ListWithTag<ApplicationDetail?, Date?>> {
        return Mentorflashtalkv2NetManager.getInstance()
                .create(MaskedBallApi::class.java)
                .getApplication(null, applicationId)
                .subscribeOn(Schedulers.io())
                .flatMap(ResponseToDateFunc)
    }

    /**
     * Called only from getApplicationWithMembers, and there only for participants.
     */
    private fun getPartyMembers(applicationId: String?): Observable<PartyMembers?> {
        return Mentorflashtalkv2NetManager.getInstance()
                .create(MaskedBallApi::class.java)
                .getApplicationMembers(null, applicationId)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Runs three branches in parallel. Each one switches to the main thread, sets or clears its
     * flag, records its error, and replaces the error with null, so the zip always emits exactly
     * once. isLoadingData is cleared after the zip ends, whether or not it succeeded.
     */
    private fun loadAllData(applicationId: String?, chatId: String?) {
        // Cleared first so errors from an earlier load are not reported twice.
        errors.clear()
        val applicationObservable = getApplicationWithMembers(applicationId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Action1<ErrorAction<ApplicationDetail?, Date?, PartyMembers?>> {
                    isInfoLoaded = true
                })
                .doOnError(Action1<Throwable> { throwable ->
                    isInfoLoaded = false
                    errors.add(throwable)
                })
                .onErrorReturn(ErrorToNullFunc)
        // The board items come from a separate service and are stored in chatInfo only when this
        // branch succeeds.
        val chatApi = Mentorboardv1NetManager.getInstance().create(ChatApi::class.java)
        val boardObservable = chatApi.getBoards()
                .subscribeOn(Schedulers.io())
                .map(MemberListExtractor)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Action1<List<BoardItem>?> {
                    isMembersLoaded = true
                })
                .doOnError(Action1<Throwable> { throwable ->
                    isMembersLoaded = false
                    errors.add(throwable)
                })
                .onErrorReturn(ErrorToNullFunc2)
        // Filtering happens before the flag is set, so a history with no displayable messages
        // still counts as loaded, just with an empty list.
        val messagesObservable = getLatestMessages(chatId)
                .map(Func1<List<EMMessage>?, List<EMMessage>?> {
                    it?.filter { message -> isDisplayableMessage(message) }?.toList()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Action1<List<EMMessage>?> {
                    isMessagesLoaded = true
                })
                .doOnError(Action1<Throwable> { throwable ->
                    isMessagesLoaded = false
                    errors.add(throwable)
                })
                .onErrorReturn(ErrorToNullFunc3)

        // Bound to the lifecycle, so the zip result is not delivered once the binding ends.
        addSubscription(
                bindLifecycle(Observable
                        .zip(
                                applicationObservable,
                                boardObservable,
                                messagesObservable,
                                ChatDataZipFunc
                        ))
                        .doAfterTerminate(Action0 {
                            // Runs on success and on error, so a failed zip never leaves later
                            // refreshes blocked.
                            isLoadingData = false
                        })
                        .subscribe(Action1<DataTuple5<ApplicationDetail?, Date?, PartyMembers?, List<BoardItem>?, List<EMMessage>?>> { zipData5 ->
                            onAllDataLoaded(zipData5)
                        }, ErrorActionDefault())
        )
    }

    /**
     * Both message readers first make sure the chat account is logged in, then read the local
     * store on the main thread inside flatMap.
     */
    private fun getMoreMessages(chatId: String?): Observable<List<EMMessage>?> {
        return HXAccountHelper
                .ensureLogin()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(Func1<Boolean, Observable<List<EMMessage>?>> {
                    createLoadMoreObservable(chatId)
                })
    }

    private fun getLatestMessages(chatId: String?): Observable<List<EMMessage>?> {
        return HXAccountHelper
                .ensureLogin()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(Func1<Boolean, Observable<List<EMMessage>?>> {
                    createLatestObservable(chatId)
                })
    }

    /**
     * unsafeCreate uses the OnSubscribe as it is; each loader emits one list and then completes.
     */
    private fun createLoadMoreObservable(chatId: String?): Observable<List<EMMessage>?> {
        return Observable.unsafeCreate(LoadMessagesOnSubscribe(chatId))
    }

    private fun createLatestObservable(chatId: String?): Observable<List<EMMessage>?> {
        return Observable.unsafeCreate(LoadLatestMessagesOnSubscribe(chatId))
    }

    /**
     * Ignores an empty chat id or empty text. A user whose status is black is told so and stopped
     * before the sending guard. Only one send runs at a time, and isSending is cleared after
     * success or failure.
     */
    private fun sendMessage(chatId: String?, content: String?) {
        if (!chatId.isNullOrEmpty() && !content.isNullOrEmpty()) {
            val user = CurrentUserHolder.getCurrentUser()
            // This check comes before the isSending guard, so the notice is shown even while
            // another send is in progress.
            if (user?.getStatus() == "black") {
                showToast("抱歉，你已被永久禁言")
                return
            }
            if (isSending) {
                return
            }
            isSending = true
            addSubscription(
                    bindLifecycle(InvitationSender.sendTextMessage(chatId, content, topicId))
                            .doOnCompleted(Action0 {
                                MessageSendTracker.trackSend(
                                        getTopicId(),
                                        chatInfo?.getApplication()?.getTopic()?.getTitle(),
                                        chatInfo?.getApplication()?.getTopic()?.getStartTime(),
                                        null,
                                        null,
                                        "聊天界面",
                                        "聊天界面_大厅",
                                        chatInfo?.getApplication()?.getRole(),
                                        chatInfo?.getApplication()?.getTopic()?.getLevel(),
                                        chatInfo?.getApplication()?.getTopic()?.getCategory()
                                )
                            })
                            .doAfterTerminate(Action0 {
                                isSending = false
                            })
                            .subscribe(Action1<Boolean> {
                                // On success the draft is cleared, which also empties the hint
                                // through the text watcher.
                                messageInput?.setText(null)
                                notifyMessageListChanged()
                                messageList?.let { list ->
                                    if (list.height > 0) {
                                        scrollToBottom()
                                    } else {
                                        // A list with no height means the input covers it, so the
                                        // input is collapsed first and the scroll waits 500 ms for
                                        // the layout to change.
                                        setInputVisible(false)
                                        scrollToBottom(500L)
                                    }
                                }
                            }, ErrorHandler2(this, true))
            )
        }
    }
}
