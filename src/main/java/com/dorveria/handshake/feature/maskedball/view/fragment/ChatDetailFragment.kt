/*
 * Shows a one-to-one conversation built on the Hyphenate chat SDK in one of two modes, a cafe chat
 * or a private message window, kept in dataHelper.cafeChat. Arguments supply the cafe, user and
 * chat ids. requestChatDataOnce resolves the mode when it is still unknown, then zips network
 * requests with a login-then-read of local messages. The zip handlers store the results in
 * dataHelper and record which parts succeeded. From that shared state, updateSendPermission works
 * out whether and how often the user may reply, and updateInputEnabledState applies it to the
 * input views. Sends, incoming and delivered messages and bus events all return through those two
 * calls, an adapter refresh and a scroll to the newest item.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.bar.model.helper.BarTalkQuestionHelper
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.chat.controller.ChatVoiceRecordHelper
import com.dorveria.handshake.feature.chat.controller.VoiceChatPlayer
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.ChatDetailDraftHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.CloseGradeHelper
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallChatDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.AppendEmojiEvent
import com.dorveria.handshake.feature.maskedball.model.event.ConversationEventBase
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.TopicEvent
import com.dorveria.handshake.feature.maskedball.model.event.UserExtraEvent
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor
import com.dorveria.handshake.feature.maskedball.view.ItemLinearLayoutManager
import com.dorveria.handshake.feature.maskedball.view.adapter.ChatListAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.CafeChatViewHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatDetailRemindCardHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatEmojiHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatImageHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatMenuObserverHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatMessageMenuHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ResultCallback
import com.dorveria.handshake.feature.popup.view.helper.ToolbarAnimationHelper
import com.dorveria.handshake.feature.studyroom.helper.ListenStudyRoomHelper
import com.dorveria.handshake.flashbus.FlashBusv1NetManager
import com.dorveria.handshake.api.model.PairingStatus
import com.dorveria.handshake.api.service.CafeApi
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.publish.event.DraftSaveEvent
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.profile.event.LoginSuccessEvent
import com.dorveria.handshake.poll.param.HxIdHolder
import com.dorveria.handshake.notification.helper.NotificationSettingsPrompter
import com.dorveria.handshake.module.question.url.barAnswersUrl
import com.dorveria.handshake.analytics.MessageSendTracker
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.chat.service.ServiceChatHelper
import com.dorveria.handshake.feature.chat.model.AudioFileInfo
import com.dorveria.handshake.feature.chat.model.ChatMessageItem
import com.dorveria.handshake.feature.chat.model.MessageHolder
import com.dorveria.handshake.feature.chat.model.MessageWithPosition
import com.dorveria.handshake.apiv2.RetrofitClient
import com.dorveria.handshake.model4.ChatSession
import com.dorveria.handshake.model4.MessageLimit
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as SocialNetManager
import com.dorveria.handshake.model5.NewsInfo
import com.dorveria.handshake.network.api2.ChatApi as CardApi
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import rx.functions.Func3
import rx.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Serves as a chat menu host and as a ResultCallback. Its state lives partly in view fields, which
 * clearViews nulls, and partly in dataHelper, which is never cleared.
 */
class ChatDetailFragment : FDFragment(), ChatMenuObserverHelper.ChatMenuHost, ResultCallback {

    /**
     * Whether the local message read of the last zipped load emitted; a failure clears it. It is
     * read by isReadyToShow and both zip handlers.
     */
    private var remoteLoaded = false

    /**
     * Guard for requestChatDataOnce. It stays true from the start of a load until the chain
     * terminates, and each early exit of the loaders resets it. A path that left it set would
     * block all later loads.
     */
    private var requesting = false

    /**
     * Whether the chat card request of the last private-mode load emitted.
     */
    private var memberLoaded = false

    private var recyclerView: RecyclerView? = null

    private var inputView: EditText? = null

    fun getInputEditText(): EditText? = inputView

    private var sendTextView: TextView? = null

    private var emojiButton: ImageView? = null

    private var voiceButton: ImageView? = null

    private var titleView: TextView? = null

    private var reportView: TextView? = null

    private var closeButton: ImageView? = null

    private var headerLayout: ConstraintLayout? = null

    private var callButton: ImageView? = null

    private var imageButton: ImageView? = null

    private var attachButton: ImageView? = null

    private var rightTextView: TextView? = null

    private var bottomBar: ConstraintLayout? = null

    /**
     * Registered with the chat manager in onReadArguments and removed in onReset.
     */
    private var messageListener: EMMessageListener? = null

    private var imageHelper: ChatImageHelper? = null

    private var draftHelper: ChatDetailDraftHelper? = null

    private var adapter: ChatListAdapter? = null

    /**
     * Created in onReadArguments. The action icon's click reads it, so onReadArguments must run
     * first.
     */
    private lateinit var menuHelper: ChatMenuObserverHelper

    /**
     * Voice player handed to the adapter; it is stopped on hide, pause and reset.
     */
    private var chatController: VoiceChatPlayer? = null

    private var remindCardHelper: ChatDetailRemindCardHelper? = null

    /**
     * textSending and voiceSending each block a second send of their kind while one is running.
     * doOnTerminate clears them on both success and error.
     */
    private var textSending = false

    private var voiceSending = false

    /**
     * True only after a load in which every part succeeded. While it is false, syncOnResume starts
     * another load on each show, resume or window attach.
     */
    private var dataReady = false

    private var conversationLoaded = false

    /**
     * Cafe-mode counterpart of conversationLoaded, for the pairing status request.
     */
    private var infoLoaded = false

    var cafeId: String? = null
        private set

    var userId: String? = null
        private set

    var chatId: String? = null
        private set

    val dataHelper = MaskedBallChatDataHelper()

    /**
     * Throwables from failed parts of a zipped load. The list is cleared when a load starts and
     * drained into toasts by flushPendingMessages after the results are applied.
     */
    private val errors = ArrayList<Throwable>()

    val popupHelper = ToolbarAnimationHelper()

    val emojiHelper = ChatEmojiHelper()

    private val voiceRecordHelper = ChatVoiceRecordHelper()

    val cafeChatViewHelper = CafeChatViewHelper()

    /**
     * Given to the list's layout manager and attached to the list. handleReceivedMessages asks it
     * whether the list overflows before deciding to scroll.
     */
    private val listHelper = ItemHeightMonitor()

    /**
     * Active means the other user is a friend, this user is not the sponsor, or the conversation
     * holds a message sent from chatId.
     */
    fun isChatActive(): Boolean {
        return hasChatMessages(dataHelper.chatDetail, chatId)
    }

    /**
     * Drops calls while a load is running, so bus events, resumes and logins arriving together
     * start at most one load.
     */
    fun requestChatDataOnce() {
        if (requesting) {
            return
        }
        requesting = true
        loadChatData()
    }

    /**
     * Builds the same string that openChatDetail passes to findFragmentByTag for this chat id.
     */
    override fun getClassName(): String {
        return buildConversationKey(arguments?.getString("chat-id"))
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_chat_detail
    }

    override fun getProfile(): ChatSession? {
        return dataHelper.chatDetail
    }

    override fun getReportReason(): SensorsEventParams {
        return SA_APP_VIEW_SCREEN_HELPER
    }

    /**
     * Changes only chatStatus. The action icon's menu reads chatStatus == "black" as its blacklist
     * flag.
     */
    override fun setBlacklisted(active: Boolean) {
        val chatDetail = dataHelper.chatDetail
        chatDetail?.chatStatus = if (active) "black" else "talking"
    }

    /**
     * A list with zero height has not been laid out yet, so the scroll is posted 500 ms later
     * instead of at once. resetInputAndRefresh and handleMessageStatus follow the same rule.
     */
    override fun onStateChanged(refresh: Boolean) {
        updateSendPermission()
        updateInputEnabledState()
        refreshAdapterAsync()
        if (refresh) {
            recyclerView?.let { view ->
                if (view.height > 0) {
                    scrollToBottom()
                } else {
                    scrollToBottom(500L)
                }
            }
        }
    }

    /**
     * Tracks a sent image message.
     */
    override fun onFinished() {
        trackMessageSent("图片")
    }

    /**
     * In cafe mode the indicator is shown only while the coffee chat is talking with a countdown
     * above 0. In private mode it is shown once chatDetail is loaded. With the mode unknown it is
     * hidden, and with no action icon nothing happens.
     */
    private fun updateTalkingIndicator() {
        val indicator = actionIcon ?: return
        val cafeChat = dataHelper.cafeChat
        val visible = when (cafeChat) {
            true -> dataHelper.coffeeChatDetail?.let {
                it.status == "talking" && (it.countdown ?: 0) > 0
            } ?: false
            false -> dataHelper.chatDetail != null
            else -> false
        }
        indicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Posting defers the refresh until the list's pending work has run. With the list or the
     * adapter cleared, it does nothing.
     */
    private fun refreshAdapterAsync() {
        recyclerView?.post {
            adapter?.refresh()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshTitle() {
        // Every title refresh also reapplies the input state from dataHelper.isReplyEnabled.
        setTitle(buildTitleText())
        updateInputEnabledState()
    }

    private fun setupScrollListener() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val canScrollDown = recyclerView.canScrollVertically(1)
                        val canScrollUp = recyclerView.canScrollVertically(-1)
                        // Loads older history when the list rests at its top (it can scroll down
                        // but not up) or when everything fits without scrolling.
                        if (canScrollDown && !canScrollUp || canScrollDown.not() && canScrollUp.not()) {
                            loadMessageHistory()
                        }
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // Starting a drag hides the keyboard and drops input focus.
                        KeyboardUtils.hideKeyboard(activity, inputView)
                        inputView?.clearFocus()
                    }
                }
            }
        })
    }

    /**
     * Cafe mode uses the coffee chat nickname. In private mode a non-empty remark name wins, then
     * the user name while the chat is not active, then the profile nickname. Example: an empty
     * remark and an inactive chat give toUserName. An unknown mode gives null.
     */
    private fun buildTitleText(): String? {
        return when (dataHelper.cafeChat) {
            true -> {
                dataHelper.coffeeChatDetail?.toUserProfile?.nickname
            }
            false -> {
                val chatDetail = dataHelper.chatDetail
                when {
                    chatDetail?.toUserRemarkName.isNullOrEmpty().not() -> chatDetail?.toUserRemarkName
                    isChatActive().not() -> chatDetail?.toUserName
                    else -> chatDetail?.toUserProfile?.nickname
                }
            }
            else -> null
        }
    }

    /**
     * Sends pass a cafe id only in cafe mode. Private mode sends null even when a cafe id argument
     * exists.
     */
    private fun getCafeIdIfActive(): String? {
        val cafeChat = dataHelper.cafeChat
        return if (cafeChat == true) {
            cafeId
        } else {
            null
        }
    }

    /**
     * Also serves as the analytics page name and the message tracking page name, so it is read
     * again whenever cafeChat is resolved.
     */
    private fun buildChatTypeLabel(): String? {
        return when (dataHelper.cafeChat) {
            true -> "酒馆私聊"
            false -> "私信窗口"
            else -> null
        }
    }

    /**
     * Used for a TopicEvent matching this user. A visible page goes back, and a hidden one reloads
     * its data.
     */
    private fun refreshIfVisible() {
        if (isVisible) {
            goBack()
        } else {
            requestChatDataOnce()
        }
    }

    /**
     * Runs after a text send. It clears the input, recounts replies, reapplies the input state,
     * refreshes the list and scrolls to the newest item.
     */
    private fun resetInputAndRefresh() {
        inputView?.setText(null)
        updateSendPermission()
        updateInputEnabledState()
        refreshAdapterAsync()
        recyclerView?.let { view ->
            if (view.height > 0) {
                scrollToBottom()
            } else {
                scrollToBottom(500L)
            }
        }
    }

    /**
     * Hands every collected error to one toast handler, oldest first, leaving the list empty.
     */
    private fun flushPendingMessages() {
        if (errors.isNotEmpty()) {
            val handler = HttpErrorToastHandler(this, true)
            do {
                handler.call(errors.removeAt(0))
            } while (errors.isNotEmpty())
        }
    }

    /**
     * Runs after every load, and the listeners are set again each time on the same views.
     */
    private fun setupHeaderViews() {
        headerLayout = findView(R.id.chat_header) as ConstraintLayout?
        val chatDetail = dataHelper.chatDetail
        // The header has fraud info when chatDetail has some, or otherwise when coffeeChatDetail
        // has some.
        val hasFraudInfo = if (chatDetail?.fraudInfo.isNullOrEmpty()) {
            dataHelper.coffeeChatDetail?.fraudInfo.isNullOrEmpty().not()
        } else {
            true
        }
        // Nothing here hides a header that is already shown; only the close button does.
        if (hasFraudInfo) {
            headerLayout?.visibility = View.VISIBLE
        }
        headerLayout?.let { layout ->
            titleView = layout.findViewById<TextView>(R.id.item_chat_msg_alert_title)
            reportView = layout.findViewById<TextView>(R.id.item_chat_msg_alert_desc)
            closeButton = layout.findViewById<ImageView>(R.id.item_chat_msg_alert_bt)
            when (dataHelper.cafeChat) {
                true -> titleView?.text = dataHelper.coffeeChatDetail?.fraudInfo
                false -> titleView?.text = dataHelper.chatDetail?.fraudInfo
                else -> {}
            }
        }
        closeButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                headerLayout?.visibility = View.GONE
            }
        })
        reportView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                // No report page opens without a user id, nor while the mode is unknown, since
                // reportUrl is then null.
                val targetId = userId
                if (targetId.isNullOrEmpty()) {
                    return
                }
                val reportUrl = when (dataHelper.cafeChat) {
                    // Cafe reports carry the cafe id and no topic. Private reports carry the
                    // chat's topic id.
                    true -> WebUrlBuilder.buildReportUrl(null, targetId, "coffee", cafeId)
                    false -> {
                        val topicId = dataHelper.chatDetail?.topicId
                        WebUrlBuilder.buildReportUrl(topicId, targetId, "private_chat")
                    }
                    else -> null
                }
                reportUrl?.let { url ->
                    BrowserFragment.newInstance(url, "举报").postShowEvent()
                }
            }
        })
    }

    /**
     * Needs recyclerView and adapter already set; onInitViews creates the adapter before calling
     * this.
     */
    private fun setupRecyclerView() {
        recyclerView?.let { listView ->
            listView.setHasFixedSize(true)
            listView.layoutManager = ItemLinearLayoutManager(listView.context, listHelper)
            listView.itemAnimator = DefaultItemAnimator()
            listView.adapter = adapter
            listHelper.attachTo(listView)
            // The adapter is removed from the list when the list leaves the window. On reattach it
            // is put back only if the list has none at that moment.
            listView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(view: View) {
                    if (view is RecyclerView) {
                        view.adapter = null
                    }
                }

                override fun onViewAttachedToWindow(view: View) {
                    if (view is RecyclerView && view.adapter == null) {
                        view.adapter = adapter
                    }
                }
            })
            setupScrollListener()
            // Keeps the newest message in sight when the list gets shorter, e.g. when the keyboard opens.
            listView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                if (bottom < oldBottom) {
                    listView.post { scrollToBottom() }
                }
            }
        }
    }

    private fun setupHeaderAction() {
        // The action text opens barAnswersUrl for this user in the browser with sharing off, and
        // the action icon opens the chat menu.
        setActionText("对三观")
        setActionOnClick(object : View.OnClickListener {
            override fun onClick(view: View) {
                BrowserFragment.newInstance(barAnswersUrl(userId), "都做过的选择题", enableShare = false).postShowEvent()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
        // The action text is resized to wrap its content, with 8 dp by 3 dp padding and a bordered
        // background.
        val params = actionText.layoutParams
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        actionText.setPadding(DisplayUtils.dpToPx(8.0f), DisplayUtils.dpToPx(3.0f), DisplayUtils.dpToPx(8.0f), DisplayUtils.dpToPx(3.0f))
        actionText.layoutParams = params
        actionText.background = ContextCompat.getDrawable(context!!, R.drawable.bg_green_border_semi_radius)
        actionIcon?.run {
            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_security_24dp_green_white, null))
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The menu is built from the state at click time, so it follows later loads
                    // and blacklist changes.
                    menuHelper.buildMenu(
                        dataHelper.cafeChat,
                        isChatActive(),
                        dataHelper.chatDetail?.isFriend,
                        dataHelper.chatDetail?.chatStatus == "black",
                        dataHelper.chatDetail?.isTop
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
        }
    }

    /**
     * True only when all three private-mode parts have succeeded.
     */
    private fun isReadyToShow(): Boolean {
        return conversationLoaded && memberLoaded && remoteLoaded
    }

    /**
     * Each non-empty page refreshes the list and keeps the reading position, and an empty page
     * stops here. Errors are shown as toasts.
     */
    private fun loadMessageHistory() {
        addSubscription(
            bindToLifecycle(
                loadChatMessagesWhenLoggedIn(chatId)
            ).subscribe(Action1 { messages ->
                if (messages.isNullOrEmpty()) {
                    return@Action1
                }
                val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
                // firstVisible gets the last partly visible position and lastVisible the last
                // fully visible one. Each is -1 without a linear layout manager.
                val firstVisible = layoutManager?.findLastVisibleItemPosition() ?: -1
                val lastVisible = layoutManager?.findLastCompletelyVisibleItemPosition() ?: -1
                refreshAdapterAsync()
                scrollToNewMessage(firstVisible, lastVisible, messages.size)
            }, HttpErrorToastHandler(this, true))
        )
    }

    /**
     * Older messages are prepended, so positions shift by messageCount. Example with 20 new
     * messages: first 4 and last 3 give 23; first and last both 4 give 24; last -1 gives 4+20-1 =
     * 23; no positions at all give 19.
     */
    private fun scrollToNewMessage(firstVisible: Int, lastVisible: Int, messageCount: Int) {
        val position = if (firstVisible >= 0) {
            if (firstVisible == lastVisible) {
                firstVisible + messageCount
            } else if (lastVisible >= 0) {
                lastVisible + messageCount
            } else {
                firstVisible + messageCount - 1
            }
        } else {
            messageCount - 1
        }
        scrollToPositionDelayed(position)
    }

    /**
     * Only a resumed, visible fragment syncs. Before a complete load it requests data through a
     * zero-delay timer instead of directly. After a complete load it marks the conversation read.
     */
    private fun syncOnResume() {
        if (!isResumed || !isVisible) {
            return
        }
        if (!dataReady) {
            addSubscription(
                bindToLifecycle(
                    Observable.timer(0L, TimeUnit.MILLISECONDS)
                ).subscribe({
                    requestChatDataOnce()
                }, IgnoreThrowableAction())
            )
        } else {
            markConversationRead(chatId)
        }
    }

    /**
     * The mode picks the loader. Cafe mode needs all three ids and private mode needs the user and
     * chat ids. An unknown mode is first resolved by loadChatConversation, which calls back here.
     */
    private fun loadChatData() {
        when (dataHelper.cafeChat) {
            true -> loadChatIfAllPresent(cafeId, userId, chatId)
            false -> loadChatDetails(userId, chatId)
            else -> loadChatConversation(cafeId, userId)
        }
    }

    /**
     * Needs a loaded chatDetail. It passes both user ids, the close grade as an Int and both
     * avatars to CloseGradeHelper.
     */
    private fun pushChatInfoToHelper() {
        val chatDetail = dataHelper.chatDetail ?: return
        val myProfile = chatDetail.fromUserProfile
        val friendProfile = chatDetail.toUserProfile
        CloseGradeHelper.showCloseGradeDialog(this, chatDetail.fromUserId, chatDetail.toUserId, chatDetail.closeGrade?.toInt(), myProfile?.avatar, friendProfile?.avatar)
    }

    /**
     * Cafe mode allows replies only while the chat is talking with a countdown above 0, with no
     * count limit (Int.MAX_VALUE). Private mode defers to checkMinMessageCount, and an unknown
     * mode leaves the values alone.
     */
    private fun updateSendPermission() {
        val cafeChat = dataHelper.cafeChat
        if (cafeChat == true) {
            val coffeeChatDetail = dataHelper.coffeeChatDetail
            val canReply = if (coffeeChatDetail?.status == "talking") {
                (dataHelper.coffeeChatDetail?.countdown ?: 0) > 0
            } else {
                false
            }
            dataHelper.isReplyEnabled = canReply
            dataHelper.replyCount = Int.MAX_VALUE
        } else if (cafeChat == false) {
            checkMinMessageCount()
        }
    }

    /**
     * Friends and non-sponsors reply freely. A sponsor replies freely once any message has come
     * from chatId; before that, a sponsor may send at most five messages. Example: three own
     * messages leave replyCount 2, and five or more disable replies with a count of 0. A null
     * chatDetail changes nothing.
     */
    private fun checkMinMessageCount() {
        val chatDetail = dataHelper.chatDetail
        if (chatDetail?.isFriend == true || chatDetail?.isSponsor == false) {
            dataHelper.isReplyEnabled = true
            dataHelper.replyCount = Int.MAX_VALUE
            return
        }
        val currentDetail = dataHelper.chatDetail
        if (currentDetail?.isSponsor == true) {
            val chat = EMClient.getInstance().chatManager().getConversation(chatId)
            val messages = chat?.allMessages
            // A message counts as from the other side when its sender is non-empty and equals
            // chatId.
            val hasFromOther = messages?.any {
                val fromId = it?.from
                !(fromId.isNullOrEmpty() || fromId != chatId)
            } ?: false
            if (hasFromOther) {
                dataHelper.isReplyEnabled = true
                dataHelper.replyCount = Int.MAX_VALUE
                return
            }
            val mine = messages?.filter {
                val fromId = it.from
                // Own messages are those whose sender equals the logged-in Hyphenate user.
                !(fromId.isNullOrEmpty() || fromId != EMClient.getInstance().currentUser)
            }
            val count = mine?.size ?: 0
            if (count < 5) {
                dataHelper.isReplyEnabled = true
                dataHelper.replyCount = 5 - count
            } else {
                dataHelper.isReplyEnabled = false
                dataHelper.replyCount = 0
            }
        }
    }

    /**
     * Applies isReplyEnabled to every input control. In cafe mode the whole bottom bar is also
     * hidden unless the chat is talking with a countdown above 0; in any other mode it is shown.
     */
    private fun updateInputEnabledState() {
        val replyEnabled = dataHelper.isReplyEnabled
        inputView?.isEnabled = replyEnabled
        sendTextView?.isEnabled = replyEnabled
        emojiButton?.isEnabled = replyEnabled
        voiceButton?.isEnabled = replyEnabled
        imageButton?.isEnabled = replyEnabled
        attachButton?.isEnabled = replyEnabled
        rightTextView?.isEnabled = replyEnabled
        val bar = bottomBar ?: return
        if (dataHelper.cafeChat == true) {
            val coffeeChatDetail = dataHelper.coffeeChatDetail
            if (coffeeChatDetail?.status == "talking" && (coffeeChatDetail.countdown ?: 0) > 0) {
                bar.visibility = View.VISIBLE
            } else {
                bar.visibility = View.GONE
            }
        } else {
            bar.visibility = View.VISIBLE
        }
    }

    /**
     * Emits every message the conversation holds in memory, or an empty list when there is no
     * conversation, and then completes.
     */
    private fun createMessageObservable(chatId: String?): Observable<List<EMMessage>> {
        return Observable.unsafeCreate<List<EMMessage>> { subscriber ->
            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            subscriber.onNext(conversation?.allMessages ?: emptyList())
            subscriber.onCompleted()
        }
    }

    /**
     * Fire-and-forget report to the server; results and errors are ignored. Callers choose length
     * 1 or 2.
     */
    private fun reportChatStatus(length: Int) {
        RetrofitClient.getInstance().create(ChatApi::class.java).sendChatMessage(null, MessageLimit().apply {
            setToUserId(userId)
            setMsgLength(length)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(EmptyAction(), IgnoreThrowableAction())
    }

    /**
     * Logs in to Hyphenate first, then reads the page of older messages on the main thread.
     */
    private fun loadChatMessagesWhenLoggedIn(chatId: String?): Observable<List<EMMessage>> {
        return HXAccountHelper.loginHxAccountFor().observeOn(AndroidSchedulers.mainThread()).flatMap {
            createChatMessagesObservable(chatId)
        }
    }

    /**
     * Runs on the io scheduler, and callers choose where to observe.
     */
    private fun getChatInfoObservable(cafeId: String, userId: String): Observable<PairingStatus> {
        return FlashBusv1NetManager.getInstance().create(CafeApi::class.java).getChatDetail(null, cafeId, userId).subscribeOn(Schedulers.io())
    }

    /**
     * Loads all conversations so that getConversation can find this one, marks it read and posts
     * ConversationRef. This fragment's own subscription turns that event into clearUnreadCount.
     */
    private fun markConversationRead(chatId: String?) {
        if (chatId.isNullOrEmpty()) {
            return
        }
        EMClient.getInstance().chatManager().loadAllConversations()
        EMClient.getInstance().chatManager().getConversation(chatId)?.run {
            markAllMessagesAsRead()
            RxBus.post(ConversationRef(chatId))
        }
    }

    /**
     * Tells the server that this user's messages are read, with length 0; errors are ignored.
     */
    private fun clearUnreadCount(userId: String?) {
        if (userId.isNullOrEmpty()) {
            return
        }
        RetrofitClient.getInstance().create(ChatApi::class.java).markMessagesRead(null, MessageLimit().apply {
            setToUserId(userId)
            setMsgLength(0)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(EmptyAction(), IgnoreThrowableAction())
    }

    /**
     * Private-mode load, fetching the chat session, the chat card and the in-memory messages in
     * parallel.
     */
    private fun loadChatDetails(userId: String?, chatId: String?) {
        if (userId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            requesting = false
            return
        }
        errors.clear()
        val chatDetailObservable = RetrofitClient.getInstance().create(ChatApi::class.java).getChat(null, userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            conversationLoaded = true
        }.doOnError { throwable ->
            conversationLoaded = false
            errors.add(throwable)
        }.onErrorReturn { null }
        val cardObservable = SocialNetManager.getInstance().create(CardApi::class.java).getChatCard(null, userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            memberLoaded = true
        }.doOnError { throwable ->
            memberLoaded = false
            errors.add(throwable)
        }.onErrorReturn { null }
        val messageObservable = loadMessagesWhenLoggedIn(chatId).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            remoteLoaded = true
        }.doOnError { throwable ->
            remoteLoaded = false
            errors.add(throwable)
        }.onErrorReturn { null }
        // The triple holds null for each failed part. handleChatInfoZip consults the flags, not
        // the values.
        addSubscription(
            bindToLifecycle(
                Observable.zip(chatDetailObservable, cardObservable, messageObservable) { chatSession, card, messages ->
                    Triple<ChatSession?, NewsInfo?, List<EMMessage>?>(chatSession, card, messages)
                }
            ).doOnTerminate {
                // Runs on both completion and error, so the next requestChatDataOnce can load
                // again.
                requesting = false
            }.subscribe(Action1 { data ->
                handleChatInfoZip(data)
            }, IgnoreThrowableAction())
        )
    }

    // Loads the messages stored before the oldest one already in the conversation.
    private fun createChatMessagesObservable(chatId: String?): Observable<List<EMMessage>> {
        // The page size equals the number of messages already in memory: 30 loaded messages ask
        // for up to 30 older ones. An empty conversation yields an empty list, which
        // loadMessageHistory ignores.
        return Observable.unsafeCreate<List<EMMessage>> { subscriber ->
            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            val oldestMessageId = conversation?.allMessages?.firstOrNull()?.msgId
            val messages = if (conversation != null && oldestMessageId != null) {
                conversation.loadMoreMsgFromDB(oldestMessageId, conversation.allMessages.size)
            } else {
                emptyList()
            }
            subscriber.onNext(messages)
            subscriber.onCompleted()
        }
    }

    /**
     * Resets every load flag so that a reused instance starts a fresh load. The ids come from the
     * argument keys that newInstance writes.
     */
    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        cafeId = arguments?.getString("cafe-id")
        userId = arguments?.getString("user-id")
        chatId = arguments?.getString("chat-id")
        dataReady = false
        conversationLoaded = false
        remoteLoaded = false
        requesting = false
        memberLoaded = false
        // Listener calls are handed to handleReceivedMessages and handleDeliveredMessages, which
        // filter by chatId.
        messageListener = object : LoggingMessageListener("ChatDetailFragment") {
            override fun onMessageReceived(list: MutableList<EMMessage>?) {
                super.onMessageReceived(list)
                handleReceivedMessages(list)
            }

            override fun onMessageDelivered(list: MutableList<EMMessage>?) {
                super.onMessageDelivered(list)
                handleDeliveredMessages(list)
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
        menuHelper = ChatMenuObserverHelper()
        // The helpers are lifecycle observers of this fragment. menuHelper and draftHelper are
        // also kept in fields for later use.
        lifecycle.addObserver(menuHelper)
        lifecycle.addObserver(emojiHelper)
        imageHelper = ChatImageHelper(isGroup = false, userId = userId, chatId = chatId, dataHelper = dataHelper, fallbackText = cafeId)
        lifecycle.addObserver(imageHelper!!)
        lifecycle.addObserver(ChatMessageMenuHelper())
        draftHelper = ChatDetailDraftHelper(chatId)
        lifecycle.addObserver(draftHelper!!)
        popupHelper.setFragment(this)
        // The analytics page name is set early here and set again when cafeChat is resolved.
        SA_APP_VIEW_SCREEN_HELPER.pageName = buildChatTypeLabel()
        SA_APP_VIEW_SCREEN_HELPER.friendId = userId
        lifecycle.addObserver(voiceRecordHelper)
        chatController = VoiceChatPlayer()
        lifecycle.addObserver(cafeChatViewHelper)
        lifecycle.addObserver(BarTalkQuestionHelper(userId, chatId))
        remindCardHelper = ChatDetailRemindCardHelper(dataHelper, this)
        lifecycle.addObserver(ListenStudyRoomHelper(entrySource = "私信"))
    }

    /**
     * The adapter is created before the views are found, and setupRecyclerView attaches it.
     */
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setupHeaderAction()
        popupHelper.bindViews()
        adapter = ChatListAdapter(getHashId(), chatId, cafeId, dataHelper, SA_APP_VIEW_SCREEN_HELPER, chatController)
        recyclerView = findView(R.id.fragment_chat_detail__recycler_view) as RecyclerView?
        inputView = findView(R.id.fragment_chat_detail__text_input) as EditText?
        sendTextView = findView(R.id.fragment_chat_detail__send_text) as TextView?
        emojiButton = findView(R.id.fragment_chat_detail__emoji_button) as ImageView?
        voiceButton = findView(R.id.fragment_chat_detail__voice_button) as ImageView?
        callButton = findView(R.id.fragment_chat_detail__call_button) as ImageView?
        imageButton = findView(R.id.fragment_chat_detail__image_button) as ImageView?
        attachButton = findView(R.id.fragment_chat_detail__attach_button) as ImageView?
        rightTextView = findView(R.id.fragment_chat_detail__right_text) as TextView?
        bottomBar = findView(R.id.fragment_chat_detail__bottom_bar) as ConstraintLayout?
        setupRecyclerView()
        callButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                CallConferenceHelper.startCall(chatId, userId)
                val trackParams = HashMap<String, Any?>()
                trackParams["friend_id"] = userId
                trackParams["element_content"] = "电话"
                SensorsTracker.trackPageClick("私信窗口", trackParams)
            }
        })
        inputView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // A blank or whitespace-only input marks the send button as unselected and toggles
                // the popup helper off.
                val text = inputView?.text?.toString()?.trim()
                val hasText = !text.isNullOrEmpty()
                sendTextView?.isSelected = hasText
                popupHelper.toggle(hasText)
            }
        })
        // Restored after the watcher is added, so any restored text goes through onTextChanged.
        draftHelper?.restoreDraft(inputView)
        sendTextView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                val text = inputView?.text?.toString()?.trim()
                // The text is trimmed; blank input becomes empty, and sendTextMessage then returns
                // without sending.
                sendTextMessage(chatId, text)
            }
        })
        imageHelper?.bindViews(view, recyclerView, inputView)
        refreshTitle()
        voiceRecordHelper.bindViews()
        cafeChatViewHelper.bindViews()
    }

    /**
     * Resolves an unknown mode. No cafe id means private mode. Otherwise the pairing status
     * decides: a friend means private mode and a non-friend means cafe mode, while a missing
     * answer or an error ends the request. Each decided branch reloads through loadChatData.
     */
    private fun loadChatConversation(cafeId: String?, userId: String?) {
        if (cafeId.isNullOrEmpty()) {
            dataHelper.cafeChat = false
            SA_APP_VIEW_SCREEN_HELPER.pageName = buildChatTypeLabel()
            loadChatData()
            return
        }
        if (userId.isNullOrEmpty()) {
            requesting = false
            return
        }
        addSubscription(
            bindToLifecycle(
                getChatInfoObservable(cafeId, userId)
            ).doOnError {
                requesting = false
            }.subscribe(Action1 { pairingStatus ->
                when (pairingStatus?.isFriend) {
                    true -> {
                        dataHelper.cafeChat = false
                        SA_APP_VIEW_SCREEN_HELPER.pageName = buildChatTypeLabel()
                        loadChatData()
                    }
                    false -> {
                        dataHelper.cafeChat = true
                        SA_APP_VIEW_SCREEN_HELPER.pageName = buildChatTypeLabel()
                        loadChatData()
                    }
                    else -> requesting = false
                }
            }, IgnoreThrowableAction())
        )
    }

    /**
     * Attaching the view also syncs, just as onShow and onResume do.
     */
    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        syncOnResume()
    }

    /**
     * Cafe-mode load, fetching the pairing status and the in-memory messages in parallel, with the
     * same error-to-null handling as loadChatDetails.
     */
    private fun loadChatWithHistory(cafeId: String, userId: String, chatId: String) {
        errors.clear()
        val pairingStatusObservable = getChatInfoObservable(cafeId, userId).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            infoLoaded = true
        }.doOnError { throwable ->
            infoLoaded = false
            errors.add(throwable)
        }.onErrorReturn { null }
        val messagesObservable = loadMessagesWhenLoggedIn(chatId).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            remoteLoaded = true
        }.doOnError { throwable ->
            remoteLoaded = false
            errors.add(throwable)
        }.onErrorReturn { null }
        addSubscription(
            bindToLifecycle(
                Observable.zip(pairingStatusObservable, messagesObservable) { pairingStatus, messages ->
                    Pair<PairingStatus?, List<EMMessage>?>(pairingStatus, messages)
                }
            ).doOnTerminate {
                requesting = false
            }.subscribe(Action1 { data ->
                handleChatDetails(data)
            }, IgnoreThrowableAction())
        )
    }

    /**
     * Logs in to Hyphenate first, then reads all in-memory messages.
     */
    private fun loadMessagesWhenLoggedIn(chatId: String?): Observable<List<EMMessage>> {
        return HXAccountHelper.loginHxAccountFor().observeOn(AndroidSchedulers.mainThread()).flatMap { createMessageObservable(chatId) }
    }

    /**
     * Each subscription is bound to the lifecycle and ignores errors. Most filter by chat id, user
     * id or getHashId, so events for other pages are skipped.
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // A ServiceChatHelper event, like a login event, triggers a reload.
        addSubscription(
            bindToLifecycle(
                RxBus.observe(ServiceChatHelper::class.java)
            ).subscribe({
                requestChatDataOnce()
            }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(
                RxBus.observe(UserExtraEvent::class.java).filter { it.userId == userId }
            ).subscribe({ event ->
                dataHelper.chatDetail?.toUserRemarkName = event.extra
                // A new remark name changes the title priority in buildTitleText.
                refreshTitle()
                refreshAdapterAsync()
            }, IgnoreThrowableAction())
        )
        // A DraftSaveEvent whose content equals this user id carries the blacklist flag here.
        addSubscription(
            bindToLifecycle(
                RxBus.observe(DraftSaveEvent::class.java).filter { it.content == userId }
            ).subscribe({ event ->
                setBlacklisted(event.active)
            }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(
                RxBus.observe(LoginSuccessEvent::class.java)
            ).subscribe({
                requestChatDataOnce()
            }, IgnoreThrowableAction())
        )
        // Emoji events for this page are inserted at the cursor, and empty ones are dropped.
        addSubscription(
            bindToLifecycle(
                RxBus.observe(AppendEmojiEvent::class.java)
            ).filter { it.eventFilter == getHashId() }.subscribe(Action1 { event ->
                val emoji = event.emoji
                if (emoji.isNullOrEmpty()) {
                    return@Action1
                }
                inputView?.let { editText ->
                    insertTextAtCursor(editText, emoji)
                }
            }, IgnoreThrowableAction())
        )
        // Pairs with markConversationRead, which posts ConversationRef after marking the
        // conversation read locally.
        addSubscription(
            bindToLifecycle(
                RxBus.observe(ConversationRef::class.java)
            ).filter { it.conversationId == chatId }.subscribe({
                clearUnreadCount(userId)
            }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(
                RxBus.observe(ConversationEventBase::class.java)
            ).filter { it.conversationId == chatId }.subscribe({
                refreshAdapterAsync()
            }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(
                RxBus.observe(HxIdHolder::class.java)
            ).filter { it.toHxId == chatId }.subscribe({
                refreshAdapterAsync()
                scrollToBottom()
            }, IgnoreThrowableAction())
        )
        // Fires only for a non-empty topicId equal to userId.
        addSubscription(
            bindToLifecycle(
                RxBus.observe(TopicEvent::class.java)
            ).filter { !it.topicId.isNullOrEmpty() && it.topicId == userId }.subscribe({
                refreshIfVisible()
            }, IgnoreThrowableAction())
        )
        // Recorded audio for this page is sent as a voice message.
        addSubscription(
            bindToLifecycle(
                RxBus.observe(AudioFileInfo::class.java)
            ).filter { it.pageId == getHashId() }.subscribe({ audioInfo ->
                sendVoiceMessage(chatId, audioInfo.filePath, audioInfo.duration)
            }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(
                RxBus.observe(ChatMessageItem::class.java)
            ).filter {
                val emMessage = it.message
                // Only voice messages of this conversation pass. A created one refreshes the list
                // and scrolls.
                !(emMessage.conversationId() != chatId || emMessage.type != EMMessage.Type.VOICE)
            }.subscribe({
                handleMessageStatus(EMMessage.Status.CREATE)
            }, IgnoreThrowableAction())
        )
        // A resend request for this page.
        addSubscription(
            bindToLifecycle(
                RxBus.observe(MessageWithPosition::class.java)
            ).filter { it.pageId == getHashId() }.subscribe({ positionEvent ->
                resendMessage(positionEvent.message)
            }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(
                RxBus.observe(MessageHolder::class.java)
            ).filter {
                val emMessage = it.message
                !(emMessage.conversationId() != chatId || emMessage.type != EMMessage.Type.VOICE)
            }.subscribe({
                handleMessageStatus()
            }, IgnoreThrowableAction())
        )
    }

    override fun onShow() {
        super.onShow()
        syncOnResume()
    }

    override fun onHide() {
        super.onHide()
        chatController?.stop()
    }

    /**
     * Undoes the registrations made in onReadArguments: the SDK listener, the draft observer and
     * the voice player.
     */
    override fun onReset() {
        super.onReset()
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        draftHelper?.let {
            lifecycle.removeObserver(it)
        }
        draftHelper = null
        chatController?.stop()
        chatController = null
    }

    override fun clearViews() {
        super.clearViews()
        adapter = null
        recyclerView = null
        // The draft is saved while inputView is still set, which is why this comes before it is
        // nulled.
        draftHelper?.saveDraft(inputView)
        inputView = null
        sendTextView = null
        emojiButton = null
        voiceButton = null
        callButton = null
        imageButton = null
        attachButton = null
        rightTextView = null
        bottomBar = null
        imageHelper?.unbindView()
        popupHelper.unbindViews()
        titleView = null
        closeButton = null
        reportView = null
        voiceRecordHelper.release()
        cafeChatViewHelper.unbindViews()
    }

    override fun onPause() {
        super.onPause()
        chatController?.stop()
    }

    /**
     * When the page is visible, it also prompts for notification settings.
     */
    override fun onResume() {
        super.onResume()
        syncOnResume()
        if (isVisible) {
            NotificationSettingsPrompter.showNotificationSettingsPrompt(activity, "chat", "为即时通知你对方的回复，请授权我们发推送给你")
        }
    }

    /**
     * A delivered text, image or voice message sent to this chat changes the own-message count, so
     * the reply rules are recomputed.
     */
    private fun handleDeliveredMessages(list: List<EMMessage?>?) {
        list?.forEach { message ->
            if (message?.chatType == EMMessage.ChatType.Chat && message.to == chatId) {
                when (message.type) {
                    EMMessage.Type.TXT, EMMessage.Type.IMAGE, EMMessage.Type.VOICE -> {
                        updateSendPermission()
                        updateInputEnabledState()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Messages from this chat's user refresh the list in a post to the list. Other senders and
     * group messages are skipped.
     */
    private fun handleReceivedMessages(list: List<EMMessage?>?) {
        list?.forEach { message ->
            if (message?.chatType == EMMessage.ChatType.Chat && message.from == chatId) {
                recyclerView?.post {
                    // Read before the refresh. The list scrolls down unless listHelper reports
                    // true; a null result scrolls too.
                    val overflowing = listHelper.isOverflowing()
                    updateSendPermission()
                    updateInputEnabledState()
                    refreshAdapterAsync()
                    if (overflowing != true) {
                        scrollToBottom()
                    }
                }
                // Only a resumed, visible page marks the conversation read here; otherwise
                // syncOnResume does it later.
                if (isResumed && isVisible) {
                    markConversationRead(chatId)
                }
            }
        }
    }

    /**
     * Inserts at the cursor when it lies inside the text, and appends when the cursor is at the
     * end or there is no selection (-1). Example: "ab" with cursor 1 gives "a", the emoji, then
     * "b"; cursor 2 appends.
     */
    private fun insertTextAtCursor(editText: EditText, text: CharSequence) {
        val cursor = editText.selectionStart
        val editable = editText.editableText
        if (cursor >= 0 && cursor < editable.length) {
            editable.insert(cursor, text)
        } else {
            editable.append(text)
        }
    }

    /**
     * Checks in order that both ids are present, that the file exists and lasts at least 1000 ms
     * (else the too-short toast, so 800 ms fails), that the account is not permanently muted, and
     * that no voice send is running.
     */
    private fun sendVoiceMessage(chatId: String?, filePath: String?, duration: Long) {
        if (chatId.isNullOrEmpty() || filePath.isNullOrEmpty()) {
            return
        }
        if (!File(filePath).exists() || duration < 1000L) {
            showShortToast("录音时间太短")
            return
        }
        if (UserSession.getAccount()?.punishType == "black") {
            showShortToast("抱歉，你已被永久禁言")
            return
        }
        if (voiceSending) {
            return
        }
        voiceSending = true
        MessageSender.sendChatVoiceMessage(
            conversationId = chatId, voiceFilePath = filePath, voiceTimeMilliSeconds = duration,
            fromUserId = UserSession.getAccount()?.uid, userId = userId, cafeId = getCafeIdIfActive(), ignoreNotification = false
        ).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            reportChatStatus(2)
            trackMessageSent("语音")
        }.doOnTerminate {
            voiceSending = false
        }.subscribe(Action1 {
            handleMessageStatus()
        }, object : HttpErrorToastHandler(this@ChatDetailFragment, true) {
            override fun onError(throwable: Throwable) {
                // Error code 210 is handled as sent: the list refreshes and a warning replaces the
                // error toast.
                if (throwable is HyphenateException && throwable.errorCode == 210) {
                    handleMessageStatus()
                    showWarning("消息已发出，但被对方拒收了。")
                } else {
                    super.onError(throwable)
                }
            }
        })
    }

    /**
     * dataReady needs all three parts. Only parts that succeeded overwrite dataHelper, so a failed
     * part keeps its previous value.
     */
    private fun handleChatInfoZip(data: Triple<ChatSession?, NewsInfo?, List<EMMessage>?>) {
        dataReady = isReadyToShow()
        val session = dataHelper
        if (conversationLoaded) {
            session.chatDetail = data.first
            // Seeded from the session (friend, or not the sponsor), then refined by
            // updateSendPermission below.
            session.isReplyEnabled = (
                when (data.first?.isFriend) {
                    true -> true
                    else -> data.first?.isSponsor == false
                }
            )
        }
        if (memberLoaded) {
            session.chatCard = data.second
        }
        if (remoteLoaded) {
            session.isRefreshed = true
        }
        // The reply rules are computed before they are applied to the input views.
        updateSendPermission()
        updateInputEnabledState()
        updateTalkingIndicator()
        // The title and the screen-view tracking need the session or the card.
        if (conversationLoaded || memberLoaded) {
            refreshTitle()
            val chatDetail = data.first
            SA_APP_VIEW_SCREEN_HELPER.topicId = chatDetail?.topicId
            SA_APP_VIEW_SCREEN_HELPER.topicName = chatDetail?.topic?.name
            SA_APP_VIEW_SCREEN_HELPER.startTime = chatDetail?.topic?.dateStarted
            SA_APP_VIEW_SCREEN_HELPER.chatDuration = chatDetail?.topic?.duration
            SA_APP_VIEW_SCREEN_HELPER.track()
        }
        if (conversationLoaded || memberLoaded || remoteLoaded) {
            refreshAdapterAsync()
            if (data.third.isNullOrEmpty().not()) {
                scrollToBottom()
            }
        }
        // These run after every load, whether or not any part succeeded. The error toasts come
        // after the state has been applied.
        pushChatInfoToHelper()
        flushPendingMessages()
        setupHeaderViews()
        view?.let { remindCardHelper?.bind(it) }
    }

    /**
     * Guards check that the ids and text are present, that the account is not muted, and that no
     * text send is running.
     */
    private fun sendTextMessage(chatId: String?, text: String?) {
        if (chatId.isNullOrEmpty() || text.isNullOrEmpty()) {
            return
        }
        if (UserSession.getAccount()?.punishType == "black") {
            showShortToast("抱歉，你已被永久禁言")
            return
        }
        if (textSending) {
            return
        }
        textSending = true
        val currentUserId = UserSession.getAccount()?.uid
        addSubscription(
            bindToLifecycle(
                MessageSender.sendChatTextMessage(
                    conversationId = chatId, content = text,
                    fromUserId = currentUserId, userId = userId, cafeId = getCafeIdIfActive(), ignoreNotification = false
                )
            ).doOnSubscribe {
                // The length code is 1 for text under 15 characters and 2 otherwise; for example,
                // 14 characters give 1 and 15 give 2.
                reportChatStatus(if (text.length < 15) 1 else 2)
                trackMessageSent("文本")
            }.doOnTerminate {
                textSending = false
            }.subscribe(Action1 {
                resetInputAndRefresh()
            }, object : HttpErrorToastHandler(this@ChatDetailFragment, true) {
                override fun onError(throwable: Throwable) {
                    if (throwable is HyphenateException && throwable.errorCode == 210) {
                        resetInputAndRefresh()
                        showWarning("消息已发出，但被对方拒收了。")
                    } else {
                        super.onError(throwable)
                    }
                }
            })
        )
    }

    /**
     * Handles cafe-mode results. dataReady needs both parts, and a failed pairing status keeps the
     * previous coffeeChatDetail.
     */
    private fun handleChatDetails(data: Pair<PairingStatus?, List<EMMessage>?>) {
        dataReady = infoLoaded && remoteLoaded
        if (infoLoaded) {
            dataHelper.coffeeChatDetail = data.first
            updateSendPermission()
            SA_APP_VIEW_SCREEN_HELPER.track()
        }
        if (remoteLoaded) {
            dataHelper.isRefreshed = true
        }
        if (infoLoaded) {
            refreshTitle()
            updateTalkingIndicator()
            setupHeaderViews()
            cafeChatViewHelper.refreshViews()
            updateInputEnabledState()
        }
        if (infoLoaded || remoteLoaded) {
            refreshAdapterAsync()
            if (data.second.isNullOrEmpty().not()) {
                scrollToBottom()
            }
        }
        flushPendingMessages()
    }

    /**
     * Recomputes the reply rules and refreshes the list. Only a CREATE status scrolls, using the
     * 500 ms delay when the list is not yet laid out.
     */
    private fun handleMessageStatus(status: EMMessage.Status? = null) {
        updateSendPermission()
        updateInputEnabledState()
        refreshAdapterAsync()
        if (status == EMMessage.Status.CREATE) {
            recyclerView?.let { view ->
                if (view.height > 0) {
                    scrollToBottom()
                } else {
                    scrollToBottom(500L)
                }
            }
        }
    }

    /**
     * Posted, so the item count is read when the scroll runs. An empty list does not scroll.
     */
    internal fun scrollToBottom(delayMillis: Long = 0L) {
        recyclerView?.postDelayed({
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && layoutManager.itemCount > 0) {
                layoutManager.scrollToPosition(layoutManager.itemCount - 1)
            }
        }, delayMillis)
    }

    /**
     * A position at or past the item count is skipped.
     */
    private fun scrollToPositionDelayed(position: Int, delayMillis: Long = 0L) {
        recyclerView?.postDelayed({
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && position < layoutManager.itemCount) {
                layoutManager.scrollToPosition(position)
            }
        }, delayMillis)
    }

    /**
     * Resends the message with the same status report, tracking label and error 210 handling as
     * the voice path.
     */
    private fun resendMessage(message: EMMessage) {
        MessageSender.resentMessage(message, userId, false).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            reportChatStatus(2)
            trackMessageSent("语音")
        }.subscribe(Action1 {
            handleMessageStatus()
        }, object : HttpErrorToastHandler(this@ChatDetailFragment, true) {
            override fun onError(throwable: Throwable) {
                if (throwable is HyphenateException && throwable.errorCode == 210) {
                    handleMessageStatus()
                    showWarning("消息已发出，但被对方拒收了。")
                } else {
                    super.onError(throwable)
                }
            }
        })
    }

    /**
     * Any missing id ends the request without loading.
     */
    private fun loadChatIfAllPresent(cafeId: String?, userId: String?, chatId: String?) {
        if (cafeId.isNullOrEmpty() || userId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            requesting = false
        } else {
            loadChatWithHistory(cafeId, userId, chatId)
        }
    }

    /**
     * The topic fields come from chatDetail, and the page name follows the current mode.
     */
    private fun trackMessageSent(value: String) {
        MessageSendTracker.trackSendMessage(
            topicId = dataHelper.chatDetail?.topicId,
            topicName = dataHelper.chatDetail?.topic?.name,
            startTime = dataHelper.chatDetail?.topic?.dateStarted,
            type = value,
            friendId = userId,
            pageName = buildChatTypeLabel(),
            chatDuration = dataHelper.chatDetail?.topic?.duration,
            topicSort = dataHelper.chatDetail?.topic?.topicType,
            relationshipType = dataHelper.chatDetail?.type
        )
    }

    companion object factory {

        /**
         * Starts from the tracking bundle for sourceName and adds the three ids under the keys
         * that onReadArguments reads.
         */
        fun newInstance(cafeId: String? = null, userId: String, chatId: String, sourceName: String? = null): ChatDetailFragment {
            val fragment = ChatDetailFragment()
            val args = SensorsBundles.buildFrom(sourceName, null, null, null, null, null)
            args.putString("cafe-id", cafeId)
            args.putString("user-id", userId)
            args.putString("chat-id", chatId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Does nothing without both ids. If a fragment for this chat already exists, it pops back
         * to it when the state is not saved (flag 0 keeps that entry) and never opens a second
         * one. Otherwise it posts a new instance without a cafe id.
         */
        fun openChatDetail(context: Context? = null, userId: String?, chatId: String?, sourceName: String? = null) {
            if (userId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
                return
            }
            val key = buildConversationKey(chatId)
            val fragmentManager = (context as? FragmentActivity)?.supportFragmentManager
            if (fragmentManager?.findFragmentByTag(key) != null) {
                if (fragmentManager.isStateSaved.not()) {
                    fragmentManager.popBackStack(key, 0)
                }
                return
            }
            newInstance(userId = userId, chatId = chatId, sourceName = sourceName).postShowEvent()
        }

        fun start(context: Context? = null, userId: String?, chatId: String?, sourceName: String? = null) =
                openChatDetail(context, userId, chatId, sourceName)

        fun buildConversationKey(conversationId: String?): String {
            return "${ChatDetailFragment::class.java.name}@conversationId:$conversationId"
        }

        /**
         * True when any message's sender equals a non-empty userId; a null list gives false.
         */
        private fun containsMessageFrom(userId: String?, messages: List<EMMessage?>?): Boolean {
            var match: EMMessage? = null
            messages?.forEach {
                val fromId = it?.from
                if (match == null && fromId == userId && userId.isNullOrEmpty().not()) {
                    match = it
                }
            }
            return match != null
        }

        /**
         * Friends and non-sponsors count as active without any check of the messages.
         */
        fun hasChatMessages(chatDetail: ChatSession?, chatId: String?): Boolean {
            if (chatDetail?.isFriend == true || chatDetail?.isSponsor == false) {
                return true
            }
            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            return containsMessageFrom(chatId, conversation?.allMessages)
        }
    }
}

/**
 * 消息列表分页加载 body
 */
internal class LoadLatestMessagesOnSubscribe(
    private val conversationId: String?
) : Observable.OnSubscribe<List<EMMessage>?> {
    /**
     * Reads up to 20 messages from the database starting from a null message id, marks the
     * conversation read and posts ConversationRef. An empty id or a missing conversation emits
     * null. It completes in every case.
     */
    override fun call(subscriber: Subscriber<in List<EMMessage>?>) {
        if (!conversationId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            EMClient.getInstance().chatManager().getConversation(conversationId)?.let {
                val messages = it.loadMoreMsgFromDB(null, 20)
                it.markAllMessagesAsRead()
                RxBus.post(ConversationRef(conversationId))
                subscriber.onNext(messages)
            } ?: run {
                subscriber.onNext(null)
            }
        } else {
            subscriber.onNext(null)
        }

        subscriber.onCompleted()
    }
}

/**
 * 消息列表分页加载 body
 */
internal class LoadMessagesFromIdOnSubscribe(
        private val conversationId: String?
) : Observable.OnSubscribe<List<EMMessage>?> {
    /**
     * Works like LoadLatestMessagesOnSubscribe, but starts from the id of the first message in
     * memory, or from null when none is in memory.
     */
    override fun call(subscriber: Subscriber<in List<EMMessage>?>) {
        if (!conversationId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            EMClient.getInstance().chatManager().getConversation(conversationId)?.let {
                val messages = it.loadMoreMsgFromDB(it.allMessages?.getOrNull(0)?.msgId, 20)
                it.markAllMessagesAsRead()
                RxBus.post(ConversationRef(conversationId))
                subscriber.onNext(messages)
            } ?: run {
                subscriber.onNext(null)
            }
        } else {
            subscriber.onNext(null)
        }

        subscriber.onCompleted()
    }
}

/**
 * 信息合并到一个tripple
 */
internal object JoinToTripleFunc : Func3<ChatSession, NewsInfo, List<EMMessage>, Triple<ChatSession, NewsInfo, List<EMMessage>>> {
    /**
     * Packs the three zip results into a Triple, in order.
     */
    override fun call(
            a: ChatSession,
            b: NewsInfo,
            c: List<EMMessage>
    ): Triple<ChatSession, NewsInfo, List<EMMessage>> {
        return Triple(a, b, c)
    }

}

/**
 * 信息合并到一个pair
 */
internal object JoinToPairFunc : Func2<PairingStatus, List<EMMessage>, Pair<PairingStatus, List<EMMessage>>> {
    override fun call(
            a: PairingStatus,
            b: List<EMMessage>
    ): Pair<PairingStatus, List<EMMessage>> {
        return Pair(a, b)
    }

}

/**
 * Maps any throwable to null.
 */
internal object ErrorToNullFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

internal object ErrorSwallowFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

internal object ErrorVoidFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

internal object ErrorDropFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

internal object ErrorIgnoreFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

/**
 * Scrolls the fragment's list to the newest item when the layout bottom rises by 250 px or more
 * while the list has height. Example: a change from 1800 to 1100 is 700, so it scrolls; a change
 * from 1800 to 1700 does not.
 */
internal class KeyboardHeightListener(
        private val recyclerView: RecyclerView,
        private val fragment: ChatDetailFragment
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int,
            bottom: Int, oldLeft: Int, oldTop: Int,
            oldRight: Int, oldBottom: Int
    ) {
        if (oldBottom - bottom >= 250 && recyclerView.height > 0) {
            fragment.scrollToBottom()
        }
    }

}
