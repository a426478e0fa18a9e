/*
 * Shows a group chat room tied to an application: a member list, a message board read from the
 * EMClient conversation, a countdown to the start time, and a text input that appears only while
 * the chat counts as confirmed or signed. onReadArguments reads the three ids and registers the
 * EMClient group and message listeners, and onInitViews binds the views and adapters. reloadChat
 * zips four loads (application detail, captains, conversation messages, discounts) into the shared
 * applicationDetail; it runs on resume, show, attach, the end of the countdown and matching RxBus
 * events. The detail's start time and the server Date header drive a CountDownTimer, and onReset
 * unregisters the listeners and stops that timer.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMGroupChangeListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.partyroom.detail.PartyRoomDetail
import com.dorveria.handshake.chat.switchmap.MessageAdapter
import com.dorveria.handshake.chat.switchmap.PartyMemberAdapter
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.chat.listener.LoggingGroupChangeListener
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.analytics.MessageSendTracker
import com.dorveria.handshake.chat.service.ServiceChatHelper
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.Sextuple
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.feature.maskedball.controller.helper.MatchHelper
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.event.UserCountEvent
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender as ChatMessageSender
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor
import com.dorveria.handshake.feature.maskedball.view.ItemLinearLayoutManager
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.GroupChatDialogHelper
import com.dorveria.handshake.feature.maskedball.view.fragment.ApplicationDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.GroupingFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.TopicFailureFragment
import com.dorveria.handshake.feature.maskedball.view.helper.ChatMessageMenuHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.OPENBOARDApi
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.EventDetail
import com.dorveria.handshake.model4.PartyMembers
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.network.api2.PrivilegeApi
import com.dorveria.handshake.model5.DiscountItem
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func4
import rx.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 大厅组 IM 聊天详情 Fragment。
 */
class BigGroupChatDetailFragment : FDFragment(),
    BackPressHandler {

    /**
     * Ids come from the "topic-id", "application-id" and "chat-id" arguments. chatId is also the
     * EMClient group and conversation id that the listeners, the message handling and the
     * mark-read step compare against.
     */
    var topicId: String? = null
        private set
    var applicationId: String? = null
        private set
    var chatId: String? = null
        private set
    /**
     * One holder that every load fills in. The same instance goes to both adapters and to the more
     * menu, and loads assign its fields rather than replacing it.
     */
    private var applicationDetail: PartyRoomDetail? = null
    /**
     * Each *Loaded flag records whether that stream emitted in the last zipped load. allLoaded is
     * their conjunction, taken when the zip delivers, and it decides in
     * scrollChatToBottomIfVisible whether to reload or only mark the conversation read.
     */
    private var allLoaded = false
    private var detailLoaded = false
    private var failuresLoaded = false
    private var messagesLoaded = false
    private var discountsLoaded = false
    /**
     * Re-entry guards. loadingChat covers reloadChat's zipped load, loadingMessages covers
     * loadApplicationFromChat and loadingBoard covers loadBoardData. Each is cleared in its
     * stream's doOnTerminate; loadingChat is also cleared directly when an id is missing.
     */
    private var loadingChat = false
    private var loadingMessages = false
    private var loadingBoard = false
    /**
     * Errors collected by the four streams of loadChatAndBoard before each stream turns its error
     * into a null value. The list is cleared at the start of each load and emptied by
     * reportLoadErrors.
     */
    private val loadErrors: MutableList<Throwable> = ArrayList()

    private var chatAdapter: PartyMemberAdapter? = null
    private var boardAdapter: MessageAdapter? = null

    private var groupChangeListener: EMGroupChangeListener? = null
    private var messageListener: EMMessageListener? = null
    private var matchHelper: MatchHelper? = null

    private var backButton: ImageView? = null
    private var statusView: TextView? = null
    private var countdownView: TextView? = null
    private var memberView: TextView? = null
    private var messageList: RecyclerView? = null
    private var boardList: RecyclerView? = null
    private var chatInputView: TextView? = null
    private var chatEditText: EditText? = null
    private var chatSendView: TextView? = null
    private var chatCloseView: ImageView? = null
    private var messageInputPlaceholder: Group? = null
    private var messageInputEdit: Group? = null

    private var countDownTimer: CountDownTimer? = null
    /**
     * isInputingMessage remembers whether the editor should be expanded, so later loads can
     * reapply it through setInputVisible. sending blocks a second send until the first one
     * terminates.
     */
    private var isInputingMessage = false
    private var sending = false
    /**
     * Set the first time a group_failure status is handled. The shown code never clears it, so the
     * failure or grouping screen opens at most once per fragment instance.
     */
    private var groupFailureHandled = false
    var isDialogShowing = false
    private var statsHelper: MaskedBallActionHelper? = null
    /**
     * Tracks board item heights. Its isOverflowing result is compared with != true, so a null
     * result counts as not overflowing.
     */
    private val scrollHelper = ItemHeightMonitor()


    override fun getLayoutId(): Int {
        return R.layout.biggroupchat_bigroom_fragment_big_group_chat_detail
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        topicId = getArguments()?.getString("topic-id")
        applicationId = getArguments()?.getString("application-id")
        chatId = getArguments()?.getString("chat-id")
        // A fresh, empty holder is created on each argument read, and the views created later bind
        // to this instance.
        applicationDetail = PartyRoomDetail()
        // Resets the load and input state for the new arguments.
        allLoaded = false
        detailLoaded = false
        failuresLoaded = false
        messagesLoaded = false
        loadingChat = false
        isInputingMessage = false

        // Each group callback acts only when the event's group id is non-empty and equals chatId
        // as read at call time.
        groupChangeListener = object : LoggingGroupChangeListener(
            "BigGroupChatDetailFragment") {
            override fun onGroupDestroyed(groupId: String?, groupName: String?) {
                super.onGroupDestroyed(groupId, groupName)
                val activeChatId = chatId
                if (!groupId.isNullOrEmpty() && groupId == activeChatId) {
                    // Posting PairWithFlag with this fragment's own ids also passes the filter in
                    // onInitSubscriptions, which then calls reloadChat.
                    RxBus.post(PairWithFlag(topicId, applicationId))
                    markConversationRead(chatId)
                }
            }

            override fun onMemberExited(groupId: String?, memberId: String?) {
                super.onMemberExited(groupId, memberId)
                val activeChatId = chatId
                if (!groupId.isNullOrEmpty() && groupId == activeChatId) {
                    // A membership change refreshes the application detail and members, not the
                    // board. refreshFromGroup false skips the extra jump to the bottom.
                    sendChatMessageDelayed(applicationId, false)
                }
            }

            override fun onMemberJoined(groupId: String?, memberId: String?) {
                super.onMemberJoined(groupId, memberId)
                val activeChatId = chatId
                if (!groupId.isNullOrEmpty() && groupId == activeChatId) {
                    sendChatMessageDelayed(applicationId, false)
                }
            }

            override fun onUserRemoved(groupId: String?, groupName: String?) {
                super.onUserRemoved(groupId, groupName)
                // onChatClosed does its own id check, then posts PairWithFlag, marks the
                // conversation read and backs out of the screen.
                onChatClosed(groupId)
            }
        }

        messageListener = object : LoggingMessageListener("BigGroupChatDetailFragment") {
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                // The whole batch is passed on, and each message is filtered by recipient inside
                // handleNewMessages.
                handleNewMessages(messages)
            }
        }

        statsHelper = MaskedBallActionHelper(this, "BigGroupChatDetailFragment")
        // Both listeners are registered here and removed in onReset, and they hold this fragment
        // until then.
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)

        // MatchHelper observes the fragment lifecycle and receives group updates from
        // startCountdown.
        matchHelper = MatchHelper().also { lifecycle.addObserver(it) }
        lifecycle.addObserver(ChatMessageMenuHelper())

        // Page fields for the inherited view-screen tracker. The topic name, start time and
        // capacity are added, and track() is called, only after a successful detail load in
        // onChatDataLoaded.
        val tracker = SA_APP_VIEW_SCREEN_HELPER
        tracker.pageName = "聊天界面"
        tracker.pageType = "聊天界面_大厅"
        tracker.topicId = topicId
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        // Both adapters receive the shared applicationDetail; the board adapter also gets chatId,
        // the tracker and hashId.
        chatAdapter = PartyMemberAdapter(applicationDetail)
        boardAdapter = MessageAdapter(
            chatId,
            applicationDetail,
            SA_APP_VIEW_SCREEN_HELPER,
            hashId
            )

        // Each lookup is cast to a nullable type, so a view missing from the layout leaves its
        // field null and every later use goes through ?.
        backButton = findViewById(
            R.id.biggroupchat_bigroom_imageView_back_button) as ImageView?
        statusView = findViewById(
            R.id.biggroupchat_bigroom_textView_status) as TextView?
        countdownView = findViewById(
            R.id.biggroupchat_bigroom_textView_chat_countdown) as TextView?
        messageList = findViewById(
            R.id.biggroupchat_bigroom_recyclerView_message_list) as RecyclerView?
        boardList = findViewById(
            R.id.biggroupchat_bigroom_recyclerView_board_list) as RecyclerView?
        chatInputView = findViewById(
            R.id.biggroupchat_bigroom_textView_message_input) as TextView?
        chatEditText = findViewById(
            R.id.biggroupchat_bigroom_editText_message) as EditText?
        chatSendView = findViewById(
            R.id.biggroupchat_bigroom_textView_message_send) as TextView?
        chatCloseView = findViewById(
            R.id.biggroupchat_bigroom_imageView_close_button) as ImageView?
        messageInputPlaceholder = findViewById(
            R.id.biggroupchat_bigroom_group_message_input_placeholder) as Group?
        messageInputEdit = findViewById(
            R.id.biggroupchat_bigroom_group_message_input_edit) as Group?
        memberView = findViewById(
            R.id.biggroupchat_bigroom_textView_member_count) as TextView?

        backButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(vId: Int, v: View) {
                // Goes through the same BackStackManager path as the system back key.
                onBackPressed()
            }
        })
        val moreButton = findViewById(
            R.id.biggroupchat_bigroom_imageView_more_button) as ImageView?
        moreButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(vId: Int, v: View) {
                // No popup while the fragment is detached, because the popup needs a context.
                val ctx = context ?: return
                val wd = MoreMenuPopWindow(hashId, ctx, eventParams = SA_APP_VIEW_SCREEN_HELPER)
                wd.showPartyRoomMenu(v, detail = applicationDetail)
            }
        })
        val rulesButton = findViewById(
            R.id.biggroupchat_bigroom_textView_rules_arrow) as TextView?
        rulesButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(vId: Int, v: View) {
                // Nothing opens until a detail with a topic has loaded.
                val topic = applicationDetail?.applicationDetail?.topic ?: return
                val src = applicationDetail?.applicationDetail?.roomSource
                TopicDescriptionFragment.newInstance(topic, src).start()
            }
        })
        memberView?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(vId: Int, v: View) {
                // Posts the application id and hashId for UserCountEvent subscribers.
                RxBus.post(UserCountEvent(applicationId, hashId))
            }
        })

        // refreshInputState runs last, after every view it touches has been looked up. It hides
        // both input groups unless the detail present at that moment passes isChatConfirmed.
        setupChatList()
        setupBoardList()
        setupClickListeners()
        refreshInputState()
    }

    private fun setupChatList() {
        val list = messageList ?: return
        list.setHasFixedSize(true)
        list.itemAnimator = DefaultItemAnimator()
        list.adapter = chatAdapter
        // Removes the adapter when the list leaves the window and puts chatAdapter back when it is
        // attached again, but only if no adapter is set.
        list.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (v is RecyclerView && v.adapter == null) {
                    v.adapter = chatAdapter
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (v is RecyclerView) {
                    v.adapter = null
                }
            }
        })
    }

    private fun setupBoardList() {
        val list = boardList ?: return
        list.setHasFixedSize(true)
        // Both the ItemLinearLayoutManager and attachTo connect scrollHelper to this list; later
        // isOverflowing checks rely on that link.
        list.layoutManager = ItemLinearLayoutManager(list.context, scrollHelper)
        list.itemAnimator = DefaultItemAnimator()
        list.adapter = boardAdapter
        scrollHelper.attachTo(list)
        // Same detach and reattach handling as the member list, restoring boardAdapter.
        list.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (v is RecyclerView && v.adapter == null) {
                    v.adapter = boardAdapter
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (v is RecyclerView) {
                    v.adapter = null
                }
            }
        })
        setupBoardScrollListener()
        // Keep the newest message in view when the list shrinks, e.g. when the keyboard opens
        list.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                scrollToBottomDelayed(0)
            }
        }
    }

    /**
     * Reloads the conversation whenever scrolling comes to rest with nothing above it. That
     * happens either at the top of a taller list (canDown true, canUp false) or when the whole
     * list fits (both false). Resting at the bottom (canDown false, canUp true) does nothing.
     */
    private fun setupBoardScrollListener() {
        boardList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val canDown = recyclerView.canScrollVertically(1)
                val canUp = recyclerView.canScrollVertically(-1)
                if (canDown && !canUp) {
                    loadAndFilterMessages()
                } else if (!canDown && !canUp) {
                    loadAndFilterMessages()
                }
            }
        })
    }

    private fun setupClickListeners() {
        chatInputView?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(vId: Int, v: View) {
                setInputVisible(true)
            }
        })
        chatEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Copies the draft into the collapsed placeholder, so the text is still visible
                // while the editor is hidden.
                chatInputView?.text = chatEditText?.text?.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        chatSendView?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(vId: Int, v: View) {
                // The draft is trimmed, so an all-whitespace draft becomes empty and
                // sendChatMessage ignores it.
                val message = chatEditText?.text?.toString()?.trim()
                sendChatMessage(chatId, message)
            }
        })
        chatCloseView?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(vId: Int, v: View) {
                setInputVisible(false)
            }
        })
    }

    fun refreshInputState() {
        refreshCountdownView()
        setInputVisible(isInputingMessage)
    }

    /**
     * The requested state is stored before the check, so it survives while the chat is not
     * confirmed and is reapplied on the next successful load.
     */
    private fun setInputVisible(visible: Boolean) {
        isInputingMessage = visible
        val application = applicationDetail?.applicationDetail
        val valid = isChatConfirmed(application)
        // When the chat is not confirmed, both the placeholder and the editor are hidden, leaving
        // no input at all.
        if (!valid) {
            messageInputPlaceholder?.visibility = View.GONE
            messageInputEdit?.visibility = View.GONE
            return
        }
        if (visible) {
            showMessageInput()
        } else {
            hideMessageInput()
        }
    }

    private fun showMessageInput() {
        messageInputPlaceholder?.visibility = View.GONE
        // Acts only on a change from GONE to VISIBLE, so repeated calls do not refocus the editor
        // or reopen the keyboard.
        if (messageInputEdit != null && messageInputEdit?.visibility == View.GONE) {
            messageInputEdit?.visibility = View.VISIBLE
            chatEditText?.visibility = View.VISIBLE
            chatEditText?.requestFocus()
            KeyboardUtils.showKeyboard(activity, chatEditText)
        }
    }

    private fun hideMessageInput() {
        messageInputPlaceholder?.visibility = View.VISIBLE
        // Mirrors showMessageInput: the keyboard is hidden and focus cleared only when the editor
        // was visible.
        if (messageInputEdit != null && messageInputEdit?.visibility == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(activity, chatEditText)
            chatEditText?.clearFocus()
            messageInputEdit?.visibility = View.GONE
        }
    }

    /**
     * Queues loadApplicationFromChat on messageList's handler. With messageList null nothing is
     * queued, and an empty id is dropped when the runnable runs.
     */
    private fun sendChatMessageDelayed(applicationId: String?, refreshFromGroup: Boolean) {
        messageList?.post {
            if (applicationId.isNullOrEmpty()) return@post
            loadApplicationFromChat(applicationId, refreshFromGroup)
        }
    }

    private fun loadApplicationFromChat(applicationId: String?, refreshFromGroup: Boolean) {
        // A call made while one is in flight is dropped, not queued.
        if (loadingMessages) return
        loadingMessages = true
        addSubscription(
            bindToLifecycle(retrieveApplicationDetail(applicationId))
                .doOnTerminate {
                    loadingMessages = false
                    // Overflow is sampled before the refresh is posted. If the board was not
                    // overflowing and refreshFromGroup is set, the board also jumps to its last
                    // item.
                    val overflowing = scrollHelper.isOverflowing()
                    scrollBoardToBottom()
                    if (refreshFromGroup && overflowing != true) {
                        scrollToBottomDelayed(0)
                    }
                }
                .subscribe(Action1 {
                    // On success the detail and members replace the holder's fields. The countdown
                    // then restarts from the new start time and server date, and the input state
                    // is reapplied.
                    applicationDetail?.let { detail ->
                        detail.applicationDetail = it.first
                        detail.partyMembers = it.third
                    }
                    startCountdown(it.first, it.second, it.third)
                    scrollChatToBottom()
                    setInputVisible(isInputingMessage)
                }, IgnoreThrowableAction())
        )
    }

    /**
     * 加载大厅组 IM 聊天（群详情 + 看板）。
     *
     * @param applicationId 申请 id
     * @param chatId        环信群 id
     */
    private fun loadChatIfValid(applicationId: String?, chatId: String?) {
        // Clears the guard that reloadChat set, because no stream will run to clear it.
        if (applicationId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            loadingChat = false
            return
        }
        loadChatAndBoard(applicationId, chatId)
    }

    private fun loadChatAndBoard(applicationId: String, chatId: String) {
        // Errors from the previous run are discarded before the four streams start.
        loadErrors.clear()
        // Each stream switches to the main thread, sets its flag on a value, records any error and
        // then emits null. zip therefore always gets four items, and one failed part does not
        // cancel the others.
        val detailObservable = retrieveApplicationDetail(applicationId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1 { detailLoaded = true })
            .doOnError(Action1 {
                detailLoaded = false
                loadErrors.add(it)
            })
            .onErrorReturn { null }

        // Captains come from the response body. A missing body gives a null list but still sets
        // failuresLoaded.
        val failuresObservable = Mentorboardv1NetManager.getInstance()
            .createService(OPENBOARDApi::class.java)
            .getFlashCaptain()
            .subscribeOn(Schedulers.io())
            .map { response -> response.body()?.captains }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1 { failuresLoaded = true })
            .doOnError(Action1 {
                failuresLoaded = false
                loadErrors.add(it)
            })
            .onErrorReturn { null }

        // Messages are read from the local conversation after the login step, and only displayable
        // ones are kept.
        val messagesObservable = fetchChatMessagesWhenLoggedIn(chatId)
            .map { messages -> messages?.filter { isDisplayableMessage(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1 { messagesLoaded = true })
            .doOnError(Action1 {
                messagesLoaded = false
                loadErrors.add(it)
            })
            .onErrorReturn { null }

        val discountsObservable = fetchDiscountList()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1 { discountsLoaded = true })
            .doOnError(Action1 {
                discountsLoaded = false
                loadErrors.add(it)
            })
            .onErrorReturn { null }

        // The zip is bound to the fragment lifecycle. loadingChat clears when it ends, whether it
        // succeeds or fails.
        addSubscription(
            bindToLifecycle(
                Observable.zip(
                    detailObservable,
                    failuresObservable,
                    messagesObservable,
                    discountsObservable,
                    Func4 { detail, captains, messages, discounts ->
                        Sextuple(detail?.first, detail?.second, detail?.third, captains, messages, discounts)
                    }
                )
            )
                .doOnTerminate { loadingChat = false }
                .subscribe(Action1 {
                    onChatDataLoaded(it)
                }, IgnoreThrowableAction())
        )
    }

    /**
     * Each part is applied only if its stream emitted, so a failed part leaves the previous value
     * in applicationDetail.
     */
    private fun onChatDataLoaded(
        data: Sextuple<ChatRoomDetail?, Date?, PartyMembers?, List<CaptainItem>?, List<EMMessage>?, List<DiscountItem>?>
    ) {
        // Computed from the flags of this run and kept, so scrollChatToBottomIfVisible can later
        // tell whether the run was complete.
        allLoaded = isAllLoaded()
        val detail = applicationDetail
        if (detail != null) {
            if (detailLoaded) {
                detail.applicationDetail = data.first
                detail.partyMembers = data.third
                val tracker = SA_APP_VIEW_SCREEN_HELPER
                tracker.topicName = detail.applicationDetail?.topic?.name
                tracker.startTime = detail.applicationDetail?.topic?.dateStarted
                tracker.topicCapacity = detail.applicationDetail?.topic?.capacity
                // The screen-view event is sent on every successful detail load, after the topic
                // fields are filled in.
                tracker.track()
            }
            if (failuresLoaded) {
                detail.chatCaptainList = data.fourth
            }
            if (messagesLoaded) {
                // Only the flag is set here; the messages themselves are not stored in the holder.
                detail.haveRefreshedMessageList = true
            }
            val application = detail.applicationDetail
            val topic = application?.topic
            // Updates statsHelper from whatever detail the holder now has, even when this run's
            // detail failed.
            statsHelper?.setChatInfo(
                null,
                topic?.id,
                application?.chatId,
                topicName = topic?.name,
                startTime = topic?.dateStarted
            )
        }
        if (detailLoaded) {
            setTitle(applicationDetail?.applicationDetail?.topic?.name)
            updateStatusBadge(applicationDetail?.applicationDetail?.topic)
            // data.second is the server Date header, so the remaining time is measured against
            // server time whenever that header was present.
            startCountdown(data.first, data.second, data.third)
            scrollChatToBottom()
            setInputVisible(isInputingMessage)
        }
        // The board scrolls only when the message read succeeded and returned at least one
        // message.
        if (messagesLoaded && !data.fifth.isNullOrEmpty()) {
            scrollBoardToBottom()
            scrollToBottomDelayed(0)
        }
        // An empty or failed discount list keeps any previous privileges.
        if (discountsLoaded && !data.sixth.isNullOrEmpty()) {
            applicationDetail?.userPrivilegeList = data.sixth
        }
        // Runs last, so the error toasts appear after whatever partial data arrived has been
        // applied.
        reportLoadErrors()
    }

    private fun isAllLoaded(): Boolean {
        return detailLoaded && failuresLoaded && messagesLoaded && discountsLoaded
    }

    /**
     * Passes each error to one handler in the order the errors arrived; the list ends up empty.
     */
    private fun reportLoadErrors() {
        if (loadErrors.isNotEmpty()) {
            val errorHandler = HttpErrorToastHandler(this, true)
            do {
                errorHandler.call(loadErrors.removeAt(0))
            } while (loadErrors.isNotEmpty())
        }
    }

    /**
     * Chains two requests. It first fetches the application and server date, then fetches members
     * only if that application passes isChatConfirmed; otherwise members are null. An error in
     * either request ends the stream with that error.
     */
    private fun retrieveApplicationDetail(
        applicationId: String?
    ): Observable<Triple<ChatRoomDetail, Date, PartyMembers?>> {
        return fetchChatInfo(applicationId).flatMap { pair ->
            if (isChatConfirmed(pair.first)) {
                fetchChatDetail(applicationId).map { members -> Triple(pair.first, pair.second, members) }
            } else {
                Observable.just(Triple(pair.first, pair.second, null))
            }
        }
    }

    /**
     * A missing or empty crowdType hides the badge with INVISIBLE, which keeps its space, and
     * clears its text.
     */
    private fun updateStatusBadge(topic: EventDetail?) {
        val openType = topic?.crowdType
        if (openType.isNullOrEmpty()) {
            statusView?.let {
                it.visibility = View.INVISIBLE
                it.text = null
            }
        } else {
            val view = statusView ?: return
            view.visibility = View.VISIBLE
            // An unknown crowdType gets an empty label in the pink style, following the three
            // mappers below.
            view.text = getStatusLabel(openType)
            view.setTextColor(getStatusTextColor(openType))
            view.setBackgroundResource(getStatusBackground(openType))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshCountdownView() {
        // Shown only while the chat is confirmed and time remains. For example, 3,725,000 ms left
        // displays as 01:02:05.
        val detail = applicationDetail ?: return
        val showCountdown = isChatConfirmed(detail.applicationDetail) &&
                detail.talkingLeftMilliseconds > 0L
        if (showCountdown) {
            countdownView?.visibility = View.VISIBLE
            countdownView?.text = "距离连麦还有 ${formatCountdown(detail.talkingLeftMilliseconds)}"
        } else {
            countdownView?.visibility = View.INVISIBLE
        }
    }

    private fun startCountdown(
        application: ChatRoomDetail?,
        serverTime: Date?,
        members: PartyMembers?
    ) {
        // Remaining time is the start time minus the server time, or minus the device clock when
        // the Date header is missing. For example, a start of 10:00:00 with a server time of
        // 09:58:30 gives 90,000 ms.
        val startTime = parseStartTime(application?.topic?.dateStarted)
        val countdown = startTime?.let { it - (serverTime?.time ?: System.currentTimeMillis()) }
        // The old timer is cancelled on every call, before any early return, so at most one timer
        // writes talkingLeftMilliseconds.
        countDownTimer?.cancel()
        // A missing or unparseable start time stores 0, which hides the countdown.
        applicationDetail?.talkingLeftMilliseconds = countdown ?: 0L
        refreshCountdownView()
        if (countdown == null) {
            return
        }
        // A chat that has already started skips the timer and reports its non-positive remainder
        // to matchHelper once.
        if (countdown <= 0L) {
            matchHelper?.onGroupUpdated(application, members, countdown)
            return
        }
        // Ticks once a second. Each tick updates the text, checks for group failure and passes the
        // remainder to matchHelper.
        countDownTimer = object : CountDownTimer(countdown, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                applicationDetail?.talkingLeftMilliseconds = millisUntilFinished
                refreshCountdownView()
                handleGroupFailure(application, members)
                matchHelper?.onGroupUpdated(application, members, millisUntilFinished)
                // In the 90,000 ms example, the member count stays visible for the first ticks and
                // is hidden once 60,000 ms or less remain.
                if (millisUntilFinished <= 60_000) {
                    memberView?.visibility = View.GONE
                } else {
                    memberView?.visibility = View.VISIBLE
                }
            }

            override fun onFinish() {
                applicationDetail?.talkingLeftMilliseconds = 0L
                refreshCountdownView()
                // At zero the whole chat reloads, unless a reload is already running.
                reloadChat()
            }
        }.also { it.start() }
    }

    /**
     * Uses a new formatter on each call, with the pattern yyyy-MM-dd'T'HH:mm:ssZZZZZ and the
     * default locale. Empty input or a ParseException gives null, which callers treat as an
     * unknown time.
     */
    private fun parseStartTime(startTime: String?): Long? {
        if (startTime.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
                .parse(startTime)?.time
        } catch (ex: ParseException) {
            null
        }
    }

    /**
     * Integer division drops the milliseconds, and each part is padded to two digits. Hours above
     * 99 print in full: 360,000,000 ms gives 100:00:00.
     */
    private fun formatCountdown(millis: Long): String {
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val secs = totalSeconds % 60
        val h = if (hours >= 10) "$hours" else "0$hours"
        val m = if (minutes >= 10) "$minutes" else "0$minutes"
        val s = if (secs >= 10) "$secs" else "0$secs"
        return "$h:$m:$s"
    }

    private fun isChatConfirmed(application: ChatRoomDetail?): Boolean {
        // && binds tighter than ||, so this reads: not null, and either status confirmed with the
        // topic end after now, or status signed. Now is the server dateNow when it parses,
        // otherwise the device clock. A missing end counts as 0, so a confirmed chat without an
        // end fails, while a signed chat passes regardless of times.
        return application != null && (application.status == "confirmed" &&
                (parseStartTime(application.topic?.dateEnd) ?: 0L) > (parseStartTime(application.dateNow) ?: System.currentTimeMillis()) || application.status == "signed")
    }

    private fun handleGroupFailure(application: ChatRoomDetail?, members: PartyMembers?) {
        // Called on every tick but acts at most once, and only for status group_failure.
        if (application?.status != "group_failure" || groupFailureHandled) return
        groupFailureHandled = true
        // Parlor topics get the grouping screen. Other topics get the failure screen, but only if
        // no ApplicationDetailFragment for this topic is in the fragment manager and applicationId
        // is non-empty.
        if (application.topic?.templateType == "parlor") {
            showGroupingIfNeeded(application, members)
        } else {
            val topicId = application.topic?.id
            if (!topicId.isNullOrEmpty() && findApplicationDetailFragment(topicId) == null) {
                if (!applicationId.isNullOrEmpty()) {
                    TopicFailureFragment.newInstance(
                        topicId,
                        application.topic?.name,
                        application.statusDesc
                    ).start()
                }
            }
        }
    }

    /**
     * Looks up the tag shape class-name@topic:id, the same shape getClassName builds for this
     * fragment.
     */
    private fun findApplicationDetailFragment(topicId: String?): Fragment? {
        if (topicId.isNullOrEmpty()) return null
        val tag = ApplicationDetailFragment::class.java.name + "@topic:" + topicId
        return activity?.supportFragmentManager?.findFragmentByTag(tag)
    }

    private fun showGroupingIfNeeded(application: ChatRoomDetail?, members: PartyMembers?) {
        val groupId = application?.id
        // Skipped when the application has no id, or when a fragment tagged with
        // GroupingFragment's class name already exists.
        if (groupId.isNullOrEmpty()) return
        val name = GroupingFragment::class.java.name
        val fragment = activity?.supportFragmentManager?.findFragmentByTag(name)
        if (fragment == null) {
            val currentMember = MatchHelper.getCurrentMember(members)
            val topic = application?.topic
            GroupingFragment.newInstance(
                groupId,
                MatchHelper.getMembers(members),
                currentMember?.avatar,
                SaTopic(
                    topic?.id,
                    topic?.name,
                    topic?.duration,
                    topic?.dateStarted,
                    topic?.topicType
                )
            ).start()
        }
    }

    /**
     * Labels for the crowdType values; any other value returns an empty string.
     */
    private fun getStatusLabel(status: String?): String {
        return when (status) {
            "open" -> "公开局"
            "private" -> "私密"
            "audible" -> "可旁听"
            else -> ""
        }
    }

    /**
     * open and audible share the green style; private and every other value get pink.
     */
    private fun getStatusBackground(status: String?): Int {
        return when (status) {
            "open", "audible" -> R.drawable.biggroupchat_bigroom_bg_chat_status_green
            else -> R.drawable.biggroupchat_bigroom_bg_chat_status_pink
        }
    }

    private fun getStatusTextColor(status: String?): Int {
        val resId = when (status) {
            "open", "audible" -> R.color.biggroupchat_bigroom_chat_status_green_text
            else -> R.color.biggroupchat_bigroom_chat_status_pink_text
        }
        return ContextCompat.getColor(context!!, resId)
    }

    /**
     * Pairs the response body with the HTTP Date header parsed by getDate. Either may be null, and
     * that header is what startCountdown uses as server time.
     */
    private fun fetchChatInfo(applicationId: String?): Observable<Pair<ChatRoomDetail, Date>> {
        return Mentorflashtalkv2NetManager.getInstance()
            .createService(ApplicationApi::class.java)
            .getApplicationWrapped(null, applicationId)
            .subscribeOn(Schedulers.io())
            .flatMap { response ->
                Observable.just(Pair(response.body(), response.headers().getDate("Date")))
            }
    }

    /**
     * Fetches members of the same application; it is only reached when the chat passes
     * isChatConfirmed.
     */
    private fun fetchChatDetail(applicationId: String?): Observable<PartyMembers> {
        return Mentorflashtalkv2NetManager.getInstance()
            .createService(ApplicationApi::class.java)
            .getApplicationMembers(null, applicationId)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Fetches the user's privilege list on the io scheduler; the result is stored in
     * userPrivilegeList only when non-empty.
     */
    private fun fetchDiscountList(): Observable<List<DiscountItem>> {
        return Mentorflashtalkv3NetManager.getInstance()
            .createService(PrivilegeApi::class.java)
            .getUserPrivileges(null)
            .subscribeOn(Schedulers.io())
    }

    private fun fetchEarlierMessages(chatId: String?): Observable<List<EMMessage>> {
        return Observable.unsafeCreate<List<EMMessage>> { subscriber ->
            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            // Emits every message the local conversation holds, or null when there is no
            // conversation, then completes. The read happens on the subscribing thread.
            subscriber.onNext(conversation?.allMessages)
            subscriber.onCompleted()
        }
    }

    private fun fetchEarlierMessagesWhenLoggedIn(chatId: String?): Observable<List<EMMessage>> {
        // Runs the login step first, then reads the conversation on the main thread.
        return HXAccountHelper.loginIfSignedIn()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { fetchEarlierMessages(chatId) }
    }

    private fun fetchChatMessages(chatId: String?): Observable<List<EMMessage>> {
        // Same local read as fetchEarlierMessages; this one is used by the zipped load.
        return Observable.unsafeCreate<List<EMMessage>> { subscriber ->
            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            subscriber.onNext(conversation?.allMessages)
            subscriber.onCompleted()
        }
    }

    private fun fetchChatMessagesWhenLoggedIn(chatId: String?): Observable<List<EMMessage>> {
        return HXAccountHelper.loginIfSignedIn()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { fetchChatMessages(chatId) }
    }

    /**
     * Re-reads the conversation after the list comes to rest at the top. On a non-empty
     * displayable result it refreshes the board and scrolls relative to what was visible before.
     */
    private fun loadAndFilterMessages() {
        addSubscription(
            bindToLifecycle(fetchEarlierMessagesWhenLoggedIn(chatId))
                .map { messages -> messages?.filter { isDisplayableMessage(it) } }
                .subscribe(
                    Action1 { messages ->
                    if (messages.isNullOrEmpty()) return@Action1
                    val layoutManager = boardList?.layoutManager as? LinearLayoutManager
                    // Both positions are captured before the refresh is posted, so they describe
                    // the old layout; -1 means no layout manager or no visible item.
                    val lastVisible = layoutManager?.findLastVisibleItemPosition() ?: -1
                    val lastCompletelyVisible = layoutManager?.findLastCompletelyVisibleItemPosition() ?: -1
                    scrollBoardToBottom()
                    scrollToLastVisible(lastVisible, lastCompletelyVisible, messages.size)
                },
                    HttpErrorToastHandler(this, true)
                )
        )
    }

    /**
     * Worked cases for size 20. If lastVisible is -1, the target is 19. If lastVisible and
     * lastCompletelyVisible are both 5, the target is 24. With 6 and 5, the target is 25. With 3
     * and -1, the target is 22.
     */
    private fun scrollToLastVisible(lastVisible: Int, lastCompletelyVisible: Int, size: Int) {
        val targetPosition = when {
            lastVisible < 0 -> size - 1
            lastVisible == lastCompletelyVisible -> lastVisible + (size - 1)
            lastCompletelyVisible >= 0 -> size + lastCompletelyVisible
            else -> lastVisible + (size - 1)
        }
        scrollToPositionDelayed(targetPosition, 0)
    }

    private fun scrollToPositionDelayed(position: Int, delayMillis: Long) {
        boardList?.postDelayed({
            // boardList is read again when the runnable runs, so cleared views stop it. Positions
            // at or past the current item count are ignored.
            val manager = boardList?.layoutManager as? LinearLayoutManager ?: return@postDelayed
            if (position < manager.itemCount) {
                manager.scrollToPosition(position)
            }
        }, delayMillis)
    }

    private fun sendChatMessage(chatId: String?, message: String?) {
        // Missing ids or empty text send nothing.
        if (chatId.isNullOrEmpty() || message.isNullOrEmpty()) return
        val account = UserSession.getAccount()
        // An account whose punishType is black gets a toast, and nothing is sent.
        if (account?.punishType == "black") {
            showToast("抱歉，你已被永久禁言")
            return
        }
        // Clicks while a send is in flight are ignored.
        if (sending) return
        sending = true
        addSubscription(
            bindToLifecycle(ChatMessageSender.sendGroupText(chatId, message, topicId))
                .doOnCompleted {
                    // Tracking happens only when the send completes, not when it fails.
                    val application = applicationDetail?.applicationDetail
                    val topic = application?.topic
                    MessageSendTracker.trackSendMessage(
                        topicId,
                        topic?.name,
                        topic?.dateStarted,
                        pageName = "聊天界面",
                        pageType = "聊天界面_大厅",
                        topicCapacity = topic?.capacity,
                        topicSort = topic?.topicType
                    )
                }
                .doOnTerminate { sending = false }
                .subscribe(Action1 {
                    chatEditText?.setText(null)
                    scrollBoardToBottom()
                    val list = boardList
                    if (list != null) {
                        // If the board has zero height, the input is collapsed and the scroll is
                        // posted 500 ms later. Otherwise the board scrolls at once.
                        if (list.height > 0) {
                            scrollToBottomDelayed(0)
                        } else {
                            setInputVisible(false)
                            scrollToBottomDelayed(500)
                        }
                    }
                }, HttpErrorToastHandler(this, true))
        )
    }

    private fun handleNewMessages(messages: List<EMMessage?>?) {
        if (messages == null) return
        val targetChatId = chatId
        messages.forEach { message ->
            if (message?.to != targetChatId) return@forEach
            if (message?.type == EMMessage.Type.TXT) {
                // gk_conference_op marks control messages. With no value the message is ordinary
                // and only the board is refreshed. gk_member_signed reloads members, and
                // gk_sysinfo reloads the detail with the group-refresh scroll. Any other value
                // does nothing.
                val operation = message.getStringAttribute("gk_conference_op", null)
                if (operation == null) {
                    scrollBoardIfNeeded()
                } else {
                    when (operation) {
                        "gk_member_signed" -> onMemberSigned(applicationId)
                        "gk_sysinfo" -> sendChatMessageDelayed(applicationId, true)
                    }
                }
            }
            // Marks the conversation read once for each matching message of any type, and only
            // while the fragment is resumed and visible.
            if (isResumed && isVisible) {
                markConversationRead(chatId)
            }
        }
    }

    private fun scrollBoardIfNeeded() {
        // Overflow is read before the refresh. A board that was not overflowing also jumps to its
        // last item; an overflowing board keeps its position.
        val shouldStick = scrollHelper.isOverflowing()
        scrollBoardToBottom()
        if (shouldStick != true) {
            scrollToBottomDelayed(0)
        }
    }

    private fun onMemberSigned(applicationId: String?) {
        // Queued on messageList like sendChatMessageDelayed, but it leads to loadBoardData, which
        // has its own guard.
        messageList?.post {
            if (applicationId.isNullOrEmpty()) return@post
            loadBoardData(applicationId)
        }
    }

    private fun loadBoardData(applicationId: String?) {
        // Same request and field updates as loadApplicationFromChat but without the board scroll.
        // It is guarded by loadingBoard, so it can run alongside that method.
        if (loadingBoard) return
        loadingBoard = true
        addSubscription(
            bindToLifecycle(retrieveApplicationDetail(applicationId))
                .doOnTerminate { loadingBoard = false }
                .subscribe(Action1 {
                    applicationDetail?.let { detail ->
                        detail.applicationDetail = it.first
                        detail.partyMembers = it.third
                    }
                    startCountdown(it.first, it.second, it.third)
                    scrollChatToBottom()
                    setInputVisible(isInputingMessage)
                }, IgnoreThrowableAction())
        )
    }

    private fun isDisplayableMessage(message: EMMessage?): Boolean {
        // Keeps text messages with no gk_conference_op or with gk_sysinfo. gk_member_signed and
        // every non-text message are left off the board.
        if (message?.type == EMMessage.Type.TXT) {
            val operation = message.getStringAttribute("gk_conference_op", null)
            if (operation == null) return true
            return operation == "gk_sysinfo"
        }
        return false
    }

    private fun scrollChatToBottomIfVisible() {
        // Acts only while resumed and visible. If the last zipped load was incomplete, including
        // before the first load, reloadChat runs through a zero-delay timer; otherwise the
        // conversation is only marked read.
        if (!isResumed || !isVisible) return
        if (!allLoaded) {
            addSubscription(
                bindToLifecycle(Observable.timer(0, TimeUnit.MILLISECONDS))
                    .subscribe(
                        Action1 { reloadChat() },
                        IgnoreThrowableAction()
                    )
            )
        } else {
            markConversationRead(chatId)
        }
    }

    private fun scrollChatToBottom() {
        // Only posts chatAdapter.refreshItems() to the member list's queue, and does nothing while
        // messageList is null.
        messageList?.post {
            chatAdapter?.refreshItems()
        }
    }

    private fun scrollBoardToBottom() {
        // Only posts boardAdapter.refresh() to the board's queue.
        boardList?.post {
            boardAdapter?.refresh()
        }
    }

    fun scrollToBottomDelayed(delayMillis: Long = 0L) {
        // Jumps to the last board item after the delay. It does nothing on an empty list, or once
        // boardList has been cleared before the runnable runs.
        boardList?.postDelayed({
            val layoutManager = boardList?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && layoutManager.itemCount > 0) {
                layoutManager.scrollToPosition(layoutManager.itemCount - 1)
            }
        }, delayMillis)
    }

    private fun onChatClosed(groupId: String?) {
        val activeChatId = chatId
        // An empty id, or an id for another chat, is ignored.
        if (groupId.isNullOrEmpty() || groupId != activeChatId) return
        RxBus.post(PairWithFlag(topicId, applicationId))
        markConversationRead(chatId)
        (activity as? GKActivity)?.let { activity ->
            activity.runOnUiThread {
                // The back press runs on the UI thread and is skipped if the activity is already
                // finishing.
                if (!activity.isFinishing) {
                    onBackPressed()
                }
            }
        }
    }

    private fun markConversationRead(chatId: String?) {
        if (chatId.isNullOrEmpty()) return
        // Loads the conversations first, then marks this one read and posts ConversationRef with
        // its id. A missing conversation leads to no post.
        EMClient.getInstance().chatManager().loadAllConversations()
        val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
        if (conversation != null) {
            conversation.markAllMessagesAsRead()
            RxBus.post(ConversationRef(chatId))
        }
    }

    fun reloadChat() {
        // Shared entry point for the countdown end, RxBus events and scrollChatToBottomIfVisible.
        // A call made during a running load is dropped.
        if (loadingChat) return
        loadingChat = true
        loadChatIfValid(applicationId, chatId)
    }

    override fun getClassName(): String {
        // Reads topic-id straight from the arguments rather than from the topicId field.
        return BigGroupChatDetailFragment::class.java.name + "@topic:" +
                arguments?.getString("topic-id")
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // A PairWithFlag whose topic or application id matches this fragment triggers a reload. An
        // empty id on the event never matches.
        addSubscription(
            bindToLifecycle(RxBus.observe(PairWithFlag::class.java))
                .filter {
                    (!it.topicId.isNullOrEmpty() && it.topicId == topicId) ||
                        (!it.applicationId.isNullOrEmpty() && it.applicationId == applicationId)
                }
                .subscribe(
                    object : Action1<PairWithFlag?> {
                        override fun call(pair: PairWithFlag?) {
                            reloadChat()
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
        // Any ServiceChatHelper event triggers a reload, with no id filter.
        addSubscription(
            bindToLifecycle(RxBus.observe(ServiceChatHelper::class.java))
                .subscribe(object : Action1<ServiceChatHelper?> {
                    override fun call(helper: ServiceChatHelper?) {
                        reloadChat()
                    }
                }, IgnoreThrowableAction())
        )
        // statsHelper binds its events here; after onReset it is null and this does nothing.
        statsHelper?.bindEvents()
    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        // Attach, resume and show all run the same pair: reload or mark read, then the dialog
        // helper.
        scrollChatToBottomIfVisible()
        GroupChatDialogHelper.showBigGroupChatDialog(this)
    }

    override fun onResume() {
        super.onResume()
        scrollChatToBottomIfVisible()
        GroupChatDialogHelper.showBigGroupChatDialog(this)
    }

    override fun onShow() {
        super.onShow()
        scrollChatToBottomIfVisible()
        GroupChatDialogHelper.showBigGroupChatDialog(this)
    }

    override fun onReset() {
        super.onReset()
        // Removes the listeners registered in onReadArguments and stops the timer. Runnables that
        // are already posted still read the view fields when they run.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener)
        statsHelper = null
        countDownTimer?.cancel()
        matchHelper = null
    }

    override fun clearViews() {
        // After this, every posted runnable and listener that reads these fields through ?. does
        // nothing.
        super.clearViews()
        chatAdapter = null
        boardAdapter = null
        backButton = null
        statusView = null
        countdownView = null
        messageList = null
        boardList = null
        chatInputView = null
        chatEditText = null
        chatSendView = null
        chatCloseView = null
        messageInputPlaceholder = null
        messageInputEdit = null
    }

    /**
     * 返回键回调。
     */
    override fun onBackPressed(): Boolean {
        // Passes the topic id, the loaded topic name and finish = true; the Boolean result comes
        // straight from BackStackManager.
        return BackStackManager.onBackPressed(
            topicId,
            applicationDetail?.applicationDetail?.topic?.name,
            finish = true
        )
    }

    companion object {
        fun newInstance(
            topicId: String,
            applicationId: String,
            chatId: String,
            usageFrom: String? = null,
            usageValue: String? = null,
            usageReason: String? = null
        ): BigGroupChatDetailFragment {
            return BigGroupChatDetailFragment().apply {
                // The tracking values go through SensorsBundles.buildFrom first. The three ids are
                // then added to the same bundle under the keys that onReadArguments reads.
                val args = SensorsBundles.buildFrom(usageFrom, null, null, usageReason, usageValue, null)
                args.putString("topic-id", topicId)
                args.putString("application-id", applicationId)
                args.putString("chat-id", chatId)
                arguments = args
            }
        }
    }
}
