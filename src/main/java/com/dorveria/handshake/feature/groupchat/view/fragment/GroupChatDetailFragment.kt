package com.dorveria.handshake.feature.groupchat.view.fragment

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dorveria.handshake.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.EMGroupChangeListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.permission.helper.PermissionHelper
import com.dorveria.handshake.common.util2.DateUtils as DateParser
import com.dorveria.handshake.common.model.Pair as ValuePair
import com.dorveria.handshake.common.model.ZipData3
import com.dorveria.handshake.common.model.bus.PrefsStore as PreferenceHelper
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.bus.DefaultErrorAction
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as CoreApiClient
import com.dorveria.handshake.model4.ChatLimit
import com.dorveria.handshake.model4.IdListRequest
import com.dorveria.handshake.model4.ParlorInfo2
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.model4.LeftTimesInfo
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.model4.RoomIdRequest as SpeakForm
import com.dorveria.handshake.coreapi.model.SpeakQuota
import com.dorveria.handshake.network.api2.RoomApi
import com.dorveria.handshake.api2.ListenApi
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession as UserHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.VoiceChatFloatingViewHelper
import com.dorveria.handshake.feature.gift.AudioRoomGiftHelper
import com.dorveria.handshake.feature.gift.BuyGiftHelper
import com.dorveria.handshake.feature.gift.event.GiftSentEvent
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatBecomeRoomAdminPresenter
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatDataPresenter
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatGiveGiftQuicklyPresenter
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatHandUpPresenter
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatInvitationMessagePresenter
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatLikeConferenceMemberPresenter
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatMemberPresenter as GroupChatRoleHelper
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatRoomMemberChangedPresenter
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatRoomCurrentQuestionPresenter
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatUseTimeCardPresenter
import com.dorveria.handshake.feature.groupchat.presenter.SwitchRoomHelper
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.UseTimeCardHintDialogFragment
import com.dorveria.handshake.feature.groupchat.view.helper.AudioRoomSayHelloHelper
import com.dorveria.handshake.feature.groupchat.view.helper.GroupChatBottomBarHelper
import com.dorveria.handshake.feature.groupchat.view.helper.GroupInfoViewHelper
import com.dorveria.handshake.feature.groupchat.view.helper.GroupChatExitHelper as RoomRemovalHelper
import com.dorveria.handshake.feature.maskedball.model.event.BecomeRoomMemberEvent
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef as ConversationReadEvent
import com.dorveria.handshake.feature.maskedball.model.event.GroupChatDataUpdatedEvent
import com.dorveria.handshake.feature.maskedball.model.event.InsertTextEvent
import com.dorveria.handshake.feature.maskedball.model.event.JoinConferenceEvent
import com.dorveria.handshake.feature.maskedball.model.event.MarkConversationReadEvent
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventO
import com.dorveria.handshake.feature.maskedball.model.event.PageRefreshEvent
import com.dorveria.handshake.feature.maskedball.model.event.RoomDataChangedEvent
import com.dorveria.handshake.feature.maskedball.model.event.RoomInfoChangedEvent
import com.dorveria.handshake.feature.maskedball.model.event.RoomMembersRefreshEvent
import com.dorveria.handshake.feature.maskedball.model.event.RoomNoticeEvent
import com.dorveria.handshake.biz.visitor.list.event.RoomRefreshEvent
import com.dorveria.handshake.feature.maskedball.model.event.RoomStateChangedEvent
import com.dorveria.handshake.feature.maskedball.model.event.RoomViewRefreshEvent
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.view.ItemLinearLayoutManager
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor as MessageListScrollState
import com.dorveria.handshake.feature.maskedball.view.dialog.WithoutAdminUserGuideDialogFragment
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.GroupChatDialogHelper as DialogQueueHelper
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.NewUserReceiveSpeakCardDialog
import com.dorveria.handshake.feature.maskedball.view.helper.AddTimeSuccessfulObjectAnimationHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatEmojiHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatImageHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ResultCallback as ChatImageSendListener
import com.dorveria.handshake.feature.maskedball.view.helper.ChatMessageMenuHelper
import com.dorveria.handshake.feature.maskedball.view.helper.GiveGiftSuccessfullyObjectAnimationHelper
import com.dorveria.handshake.feature.maskedball.view.helper.GrabSeatSuccessfulObjectAnimationHelper
import com.dorveria.handshake.feature.maskedball.view.helper.GroupChatVoteDownBarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.InviteToJoinRoomHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper as MaskedBallMenuHelper
import com.dorveria.handshake.feature.maskedball.view.helper.RecordGoodTimeAnimationHelper
import com.dorveria.handshake.feature.maskedball.view.helper.SayHelloHelper as RoomExitHelper
import com.dorveria.handshake.feature.maskedball.view.helper.UseSpeakCardHelper
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow as GroupChatMorePopupWindow
import com.dorveria.handshake.feature.me.view.helper.BuyCardsHelper
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.feature.visitor.event.VisitorRefreshEvent
import com.dorveria.handshake.analytics.SensorsTracker as ClickTracker
import com.dorveria.handshake.analytics.MessageSendTracker as MessageTracker
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as FragmentErrorHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles as SourceBundleHelper
import com.dorveria.handshake.greeting.api.GreetApi as GreetApiHelper
import com.dorveria.handshake.greeting.api.GreetStatus2Other as GreetStatus
import com.dorveria.handshake.greeting.api.GreetStatus2OtherChangedEvent as GreetStatusChangedEvent
import com.dorveria.handshake.module.groupchat.controller.helper.GroupChatGuideHelper
import com.dorveria.handshake.captain.blessing.BlessingPlayer as SoundPlayer
import com.dorveria.handshake.module.groupchat.data.event.BottomBarActionEvent
import com.dorveria.handshake.module.groupchat.data.event.JoinRoomClickEvent
import com.dorveria.handshake.groupchat.model.LeaveRoomEvent
import com.dorveria.handshake.module.groupchat.data.event.RoomActionEvent
import com.dorveria.handshake.groupchat.adapter.MessageAdapter as GroupChatMessageAdapter
import com.dorveria.handshake.groupchat.adapter.UserListAdapter as GroupListenerAdapter
import com.dorveria.handshake.module.handup.data.event.GreetRefreshEvent
import com.dorveria.handshake.parlor.request.ParlorActionRequest as HandActionEvent
import com.dorveria.handshake.chat.listener.LoggingGroupChangeListener as BaseGroupChangeListener
import com.dorveria.handshake.chat.listener.LoggingMessageListener as BaseMessageListener
import com.dorveria.handshake.module.mute.event.MuteAllEvent
import com.dorveria.handshake.module.mute.event.MuteAllSyncEvent
import com.dorveria.handshake.module.mute.event.UnmuteAllEvent
import com.dorveria.handshake.notification.helper.NotificationSettingsPrompter as PushPermissionHelper
import com.dorveria.handshake.calendar.CalendarEventHelper as ReminderHelper
import com.dorveria.handshake.module.room.data.event.RoomActionRequestEvent
import com.dorveria.handshake.module.session.data.event.SessionChangedEvent
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as RoomApiClient
import com.dorveria.handshake.roomapi.model.JoinRoomForm
import com.dorveria.handshake.roomapi.service.AudienceApi
import com.dorveria.handshake.roomapi.service.RoomMemberApi
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GroupChatDetailFragment : FDFragment(), BackPressHandler, ChatImageSendListener {

    private var isCrowdMember = false
    private var isTourist = false
    var topicId: String? = null
        @JvmName("topicIdProperty") get
        private set
    var applicationId: String? = null
        @JvmName("applicationIdProperty") get
        private set
    var roomId: String? = null
        @JvmName("roomIdProperty") get
        private set
    var chatId: String? = null
        @JvmName("chatIdProperty") get
        private set
    private var autoJoinConference = false
    private var isMemberChangedPresenterEnabled = false
    private var isSpaceshipAnimating = false
    /**
     * What the page knows about the room. The member area, switch-room helper and adapters hold
     * this same instance, which every load fills in place.
     */
    var roomState: RoomState? = null
        private set
    /**
     * A listener's speaking allowance; its chances and mute mirror into roomState.permission.
     */
    private var speakQuota: SpeakQuota? = null
    /**
     * True only after one load brought every part at once; it switches visibility handling from
     * reloading to marking read.
     */
    private var isAllDataLoaded = false

    // which parts of the latest group chat data load have to be applied
    private var applicationUpdated = false
    private var roomUpdated = false
    private var adminUsersUpdated = false
    private var messagesUpdated = false
    private var userCardUpdated = false
    private var speakQuotaUpdated = false
    private var giftsUpdated = false

    /**
     * Errors queued by loaders and handled in order after the next data load.
     */
    private val pendingErrors: MutableList<Throwable> = ArrayList()
    private var backImageView: ImageView? = null
    private var moreImageView: ImageView? = null
    private var titleTextView: TextView? = null
    private var messageRecyclerView: RecyclerView? = null
    private var listenerCountTextView: TextView? = null
    private var listenerRecyclerView: RecyclerView? = null
    private var listenerAdapter: GroupListenerAdapter? = null
    private val dataPresenter = GroupChatDataPresenter()
    private val currentQuestionPresenter = GroupChatRoomCurrentQuestionPresenter()
    @get:JvmName("bottomBarHelperProperty")
    val bottomBarHelper = GroupChatBottomBarHelper()
    private val becomeRoomAdminPresenter = GroupChatBecomeRoomAdminPresenter()
    private var animationContainer: FrameLayout? = null
    private var spaceshipAnimationView: LottieAnimationView? = null
    private var countdownValueTextView: TextView? = null
    private var countdownTextView: TextView? = null
    private var countdownUnitTextView: TextView? = null
    private var countdownGroup: Group? = null
    private var groupChangeListener: EMGroupChangeListener? = null
    private var messageListener: EMMessageListener? = null
    private var chatImageHelper: ChatImageHelper? = null
    private var groupInfoViewHelper: GroupInfoViewHelper? = null
    private var messageAdapter: GroupChatMessageAdapter? = null
    private var maskedBallMenuHelper: MaskedBallMenuHelper? = null
    private lateinit var inviteToJoinRoomHelper: InviteToJoinRoomHelper
    private lateinit var addTimeSuccessfulObjectAnimationHelper: AddTimeSuccessfulObjectAnimationHelper
    private lateinit var grabSeatSuccessfulObjectAnimationHelper: GrabSeatSuccessfulObjectAnimationHelper
    private lateinit var giveGiftSuccessfullyObjectAnimationHelper: GiveGiftSuccessfullyObjectAnimationHelper
    private lateinit var recordeGoodTimeAnimationHelper: RecordGoodTimeAnimationHelper
    private lateinit var useSpeakCardHelper: UseSpeakCardHelper
    private val chatEmojiHelper = ChatEmojiHelper()
    private lateinit var audioRoomGiftHelper: AudioRoomGiftHelper
    private var isGreetRequesting = false
    private var voteDownBarHelper = GroupChatVoteDownBarHelper()
    private val scrollState = MessageListScrollState()
    /**
     * True while a text message is in flight; further sends are dropped.
     */
    private var isSending = false

    // countdown until a listener may speak again
    private var speakIntervalTimer: CountDownTimer? = null
    /**
     * Seconds left before a crowd member may speak again; 0 means speaking is allowed.
     */
    private var speakIntervalSeconds = 0

    // countdown until the conference ends
    private var conferenceTimer: CountDownTimer? = null
    /**
     * Seconds left in the conference; 0 when there is no countdown.
     */
    private var conferenceRemainingSeconds = 0

    /**
     * Armed while more than 180 seconds remain, so the time-card hint fires only on crossing that
     * mark.
     */
    private var isTimeCardHintPending = false
    private var entryActionHandled = false
    /**
     * Set once an automatic join has started or found this chat's conference running, so later
     * triggers do nothing.
     */
    private var conferenceAutoJoined = false
    private var reminderAdded = false

    private fun addTopicReminderIfNeeded() {
        // The reminder is added at most once per fragment and never for crowd members. The flag is
        // set even with no activity, so a missing activity skips it for good.
        if (reminderAdded) {
            return
        }
        if (isCrowdMember) {
            return
        }
        val topicName = roomState?.roomDetail?.getTopic()?.getName()
        val startTime = DateParser.parseToMillis(roomState?.roomDetail?.topic?.dateStarted)
        // A topic needs both a name and a parseable start time before a reminder is considered.
        if (!topicName.isNullOrEmpty() && startTime != null) {
            val fragmentActivity = activity
            if (fragmentActivity != null) {
                ReminderHelper.scheduleReminder(fragmentActivity, topicName, startTime)
            }
            reminderAdded = true
        }
    }

    private fun hideFloatingViewIfCurrent() {
        if (isResumed && isVisible) {
            val conference = ConferenceHelper.getCurrentConference()
            // The floating conference view is hidden only when this page shows the chat that owns
            // the running conference. onInvisible and releaseResources show it again.
            if (conference != null && conference.topicId == topicId && conference.chatId == chatId) {
                VoiceChatFloatingViewHelper.hide()
            }
        }
    }

    private fun getShownAdminGuideList(): ArrayList<String>? {
        // A stored value that fails to parse is treated as an empty list. A missing value yields
        // null, which callers treat the same as "not shown yet".
        return try {
            Gson().fromJson<ArrayList<String>>(
                    PreferenceHelper.instance.getString("has_shown_admin_user_guide_list"),
                    object : TypeToken<ArrayList<String>>() {}.type)
        } catch (e: Exception) {
            ArrayList()
        }
    }

    private fun refreshSpeakQuota() {
        val currentRoomId = roomId
        // The quota is refetched only for crowd members with a known room id. On success the bar
        // and status are redrawn.
        if (isCrowdMember && !currentRoomId.isNullOrEmpty()) {
            addSubscription(bindLifecycle(CoreApiClient.getInstance().create(RoomApi::class.java)
                    .getSpeakQuota(null, roomId)
                    .subscribeOn(Schedulers.io()))
                    .subscribe(Action1 { speakQuota ->
                        applySpeakQuota(speakQuota)
                        bottomBarHelper.refresh()
                        groupInfoViewHelper?.updateRaiseHandButton()
                    }, DefaultErrorAction()))
        }
    }

    private fun playNewbieGrabSeatSound() {
        activity?.runOnUiThread {
            if (isResumed && isVisible && !isRemoving) {
                val ownerId = roomState?.adminUserId
                if (!ownerId.isNullOrEmpty()) {
                    // Only the room owner hears the newbie seat-grab sound, and only while the
                    // page is on screen.
                    if (ownerId == UserHelper.getCurrentUser()?.getUid()) {
                        SoundPlayer().play("asset:///newbie_grab_seat_200902.mp3")
                    }
                }
            }
        }
    }

    private fun onNewChatMessage() {
        // The scroll state is read before the refresh, because the refresh can move the list. A
        // null state counts as not scrolled away, so the list follows new messages.
        val isScrolledAway = scrollState.isOverflowing()
        refreshMessageList()
        if (isScrolledAway != true) {
            scrollToBottom()
        }
    }

    private fun consumeSpeakChance() {
        if (isCrowdMember) {
            val remainingCount = speakQuota?.getRemainingCount() ?: 0
            // The local quota is decremented before the server call, so the bottom bar and status
            // reflect the used chance at once. A count already at 0 is left at 0.
            if (remainingCount > 0) {
                speakQuota?.setRemainingCount(remainingCount - 1)
                roomState?.permission?.setLeftTimes(remainingCount - 1)
                val speakInterval = speakQuota?.getSpeakInterval() ?: 0
                if (speakInterval > 0) {
                    // A previous interval timer is cancelled before a new one starts, so only one
                    // countdown ever drives speakIntervalSeconds.
                    speakIntervalTimer?.cancel()
                    speakIntervalSeconds = speakInterval
                    // The duration is computed in Long, so a speak interval of 5 gives 5000 ms
                    // with one tick per second.
                    val timer = object : CountDownTimer(1000L * speakInterval, 1000L) {
                        override fun onFinish() {
                            speakIntervalSeconds = 0
                            bottomBarHelper.refresh()
                            groupInfoViewHelper?.updateRaiseHandButton()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            bottomBarHelper.refresh()
                            // Counts down from the quota's interval by one per tick; onFinish
                            // forces it to 0 so the bottom bar unlocks even if a tick was missed.
                            speakIntervalSeconds = getSpeakIntervalSeconds() - 1
                        }
                    }
                    timer.start()
                    speakIntervalTimer = timer
                }
            }
            val userId = UserHelper.getCurrentUser()?.getUid()
            if (!userId.isNullOrEmpty()) {
                val listenApi = CoreApiClient.getInstance().create(ListenApi::class.java)
                val speakForm = SpeakForm()
                speakForm.setRoomId(roomId)
                listenApi.sendCrowdMemberMessage(null, userId, speakForm)
                        .subscribeOn(Schedulers.io())
                        .subscribe(Action1 { }, DefaultErrorAction())
            }
            bottomBarHelper.refresh()
            groupInfoViewHelper?.updateRaiseHandButton()
        }
    }

    private fun handlePendingErrors() {
        if (pendingErrors.isNotEmpty()) {
            val errorHandler = object : FragmentErrorHandler(this@GroupChatDetailFragment, true) {
                override fun handleError(code: Int, error: ApiError?) {
                    val errorCode = error?.getCode()
                    // Errors saying the user is not in this room are dropped silently; every other
                    // code goes to the default fragment handling.
                    if (errorCode == "not_in_this_room" || errorCode == "you_not_in_rocurreom") {
                        return
                    }
                    super.handleError(code, error)
                }
            }
            // The queue is drained in arrival order. Each error is removed before it is handled,
            // so an error added while handling is processed in this same loop.
            do {
                errorHandler.call(pendingErrors.removeAt(0))
            } while (pendingErrors.isNotEmpty())
        }
    }

    private fun joinRoom() {
        val userId = UserHelper.getCurrentUser()?.getUid()
        val targetRoomId = roomState?.roomDetail?.getRoom()?.getId()
        if (!userId.isNullOrEmpty() && !targetRoomId.isNullOrEmpty()) {
            val memberApi = RoomApiClient.getInstance().create(RoomMemberApi::class.java)
            val joinRoomForm = JoinRoomForm()
            joinRoomForm.setType("self")
            joinRoomForm.setUserId(userId)
            joinRoomForm.setRoomId(targetRoomId)
            addSubscription(bindLifecycle(memberApi.joinRoom(null, joinRoomForm).subscribeOn(Schedulers.io()))
                    .subscribe(Action1 { result ->
                        if (result?.getSuccess() == true) {
                            isCrowdMember = true
                            isTourist = false
                            roomId = targetRoomId
                            roomState?.isCrowdMember = (true)
                            roomState?.isTourist = (false)
                            val conference = ConferenceHelper.getCurrentConference()
                            // After joining as a crowd member, three cases apply. With no
                            // conference, a join is requested. If this chat's conference is
                            // running, it switches to the member role in place. If another chat's
                            // conference is running, the user is only told to hang up.
                            if (conference == null) {
                                requestPermissionAndJoinConference(isCrowdMember(), getTopicId(), getApplicationId(),
                                        getRoomId(), getChatId())
                            } else if (conference.topicId == getTopicId() && conference.chatId == getChatId()) {
                                conference.isCrowdMember = true
                                conference.isTourist = false
                                conference.roomId = targetRoomId
                                ConferenceHelper.refreshCurrentConference()
                            } else {
                                showToast("其他聚会正在连麦中，挂断后可连麦此聚会")
                            }
                            // The arguments are rewritten so a recreated fragment reads the new
                            // role and room id in initData.
                            val fragmentArguments = arguments
                            if (fragmentArguments != null) {
                                fragmentArguments.putBoolean("is-crowd-member", true)
                                fragmentArguments.putBoolean("is-tourist", false)
                                fragmentArguments.putString("room-id", targetRoomId)
                            }
                            bottomBarHelper.refresh()
                            groupInfoViewHelper?.updateRaiseHandButton()
                            refreshData()
                        }
                    }, FragmentErrorHandler(this)))
        }
    }

    private fun initMessageRecyclerView() {
        val recyclerView = messageRecyclerView
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = ItemLinearLayoutManager(recyclerView.context, scrollState)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = messageAdapter
            scrollState.attachTo(recyclerView)
            // The adapter is removed from the list when it leaves the window and put back on
            // return. It is re-set only when empty, so an adapter set elsewhere is kept.
            recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    if (view is RecyclerView) {
                        if (view.adapter == null) {
                            view.adapter = messageAdapter
                        }
                    }
                }

                override fun onViewDetachedFromWindow(view: View) {
                    if (view is RecyclerView) {
                        view.adapter = null
                    }
                }
            })
            addLoadMoreScrollListener()
            // Only a shrinking bottom edge scrolls; growth, such as the keyboard closing, leaves
            // the position alone.
            recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                // keeps the latest message in sight when the list gets shorter, e.g. when the keyboard opens
                if (bottom < oldBottom) {
                    recyclerView.post { scrollToBottom() }
                }
            }
        }
    }

    private fun initListenerRecyclerView() {
        val recyclerView = listenerRecyclerView
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = listenerAdapter
            recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    if (view is RecyclerView) {
                        if (view.adapter == null) {
                            view.adapter = listenerAdapter
                        }
                    }
                }

                override fun onViewDetachedFromWindow(view: View) {
                    if (view is RecyclerView) {
                        view.adapter = null
                    }
                }
            })
        }
    }

    private fun isAllDataUpdated(): Boolean {
        return applicationUpdated && roomUpdated && adminUsersUpdated && messagesUpdated && userCardUpdated
                && speakQuotaUpdated && giftsUpdated
    }

    private fun refreshOrMarkRead() {
        if (isResumed && isVisible) {
            // Until one load has brought every part, becoming visible triggers another full
            // reload. After that it only marks the chat read.
            if (!isAllDataLoaded) {
                // The zero-delay timer runs refreshData after the current lifecycle callback
                // returns instead of inside it.
                addSubscription(bindLifecycle(Observable.timer(0L, TimeUnit.MILLISECONDS))
                        .subscribe(Action1 {
                            refreshData()
                        }, DefaultErrorAction()))
            } else {
                markConversationRead(chatId)
            }
        }
    }

    private fun trackShowHandClick() {
        val map = HashMap<String, Any?>()
        map["element_content"] = "递个爪"
        map["page_name"] = "聊天界面"
        map["page_type"] = if (isCrowdMember) "聊天界面_旁听房间" else "聊天界面_房间"
        map["topic_id"] = topicId
        map["topic_name"] = roomState?.roomDetail?.getTopic()?.getName()
        map["room_id"] = roomState?.roomDetail?.getRoom()?.getId()
        map["template_type"] = "parlor"
        map["owner_id"] = roomState?.adminUserId
        map["topic_id"] = topicId
        ClickTracker.trackClick(SA_APP_VIEW_SCREEN_HELPER, map)
    }

    private fun registerMuteEvents() {
        addSubscription(bindLifecycle(RxBus.toObservable(UnmuteAllEvent::class.java))
                .filter { it.getChatId() == getChatId() }
                .subscribe(Action1 {
                    roomState?.muted = false
                    bottomBarHelper.refresh()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(MuteAllEvent::class.java))
                .filter { it.getChatId() == getChatId() }
                .subscribe(Action1 {
                    roomState?.muted = true
                    bottomBarHelper.refresh()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(MuteAllSyncEvent::class.java))
                .filter { it.getChatId() == getChatId() }
                .subscribe(Action1 {
                    roomState?.muted = true
                    bottomBarHelper.refresh()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(GreetStatusChangedEvent::class.java))
                .subscribe(Action1 {
                    handleGreetStatusChanged(it)
                }, DefaultErrorAction()))
    }

    private fun updateListenerViews() {
        val memberInfo = roomState?.crowdMembers
        val listenerCount = memberInfo?.radioMembers?.size ?: 0
        // Open rooms show only the listener count. Audible rooms also show the listener list. Any
        // other or missing mode hides both.
        when (memberInfo?.room?.crowdType) {
            "open" -> {
                listenerCountTextView?.let {
                    it.visibility = View.VISIBLE
                    it.text = "${listenerCount}人 旁听"
                }
                listenerRecyclerView?.visibility = View.GONE
            }
            "audible" -> {
                listenerCountTextView?.let {
                    it.visibility = View.VISIBLE
                    it.text = "旁听 $listenerCount"
                }
                listenerRecyclerView?.visibility = View.VISIBLE
                listenerAdapter?.refresh()
            }
            else -> {
                listenerCountTextView?.visibility = View.GONE
                listenerRecyclerView?.visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTitle() {
        val room = roomState?.roomDetail?.getRoom()
        val topic = roomState?.roomDetail?.getTopic()
        // The title needs both room and topic; otherwise it is cleared rather than left stale.
        if (room != null && topic != null) {
            titleTextView?.text = "${room.getName()} ${topic.getName()}"
        } else {
            titleTextView?.text = null
        }
    }

    private fun updateTopIcons() {
        // Tourists in the crowd get no top icons. Otherwise the back icon depends on whether this
        // chat's conference is the current one.
        if (isCrowdMember && isTourist) {
            backImageView?.visibility = View.INVISIBLE
            moreImageView?.visibility = View.INVISIBLE
        } else {
            backImageView?.visibility = View.VISIBLE
            moreImageView?.visibility = View.VISIBLE
            val conference = ConferenceHelper.getCurrentConference()
            if (conference != null && conference.topicId == topicId && conference.chatId == chatId) {
                backImageView?.setImageResource(R.drawable.ic_back_minimize)
            } else {
                backImageView?.setImageResource(R.drawable.ic_back)
            }
        }
    }

    private fun showWithoutAdminGuideIfNeeded() {
        val data = roomState
        // Room admins never see the guide, and it needs data plus the without-admin state.
        if (data != null && !data.hasShownWithoutAdminUserGuide && !data.isRoomAdmin()) {
            if (data.existAdminUser == false) {
                val shownList = getShownAdminGuideList()
                // The guide is shown at most once per application id across sessions, via the
                // stored list, and once per data object via hasShownWithoutAdminUserGuide.
                if (shownList?.contains(applicationId) != true) {
                    data.hasShownWithoutAdminUserGuide = true
                    val fragmentManager = activity?.supportFragmentManager
                    if (fragmentManager != null) {
                        WithoutAdminUserGuideDialogFragment.newInstance(applicationId,
                                data.adminUserId, getFragmentId())
                                .showNow(fragmentManager, "WithoutAdminUserGuideDialogFragment")
                    }
                }
            }
        }
    }

    private fun handleRemovedFromGroup(showRemovedDialog: Boolean) {
        // A crowd member who is also a tourist stays on the page. A crowd member who is not a
        // tourist closes the page and leaves the audience.
        if (isCrowdMember) {
            if (!isTourist) {
                finishFragment()
                leaveAsListener(roomId)
            }
        } else {
            if (showRemovedDialog) {
                RoomRemovalHelper.leaveRoom(this, applicationId,
                        roomState?.roomDetail?.getRoom()?.getId(),
                        roomState?.roomDetail?.getMembers()?.size,
                        roomState?.roomDetail?.getTopic()?.getName(),
                        roomState?.roomDetail?.topic?.dateStarted)
            } else {
                val currentRoomId = roomState?.roomDetail?.getRoom()?.getId()
                if (!currentRoomId.isNullOrEmpty()) {
                    // The exit dialog needs both a room id and an application id; without either,
                    // only the mute mark and member reload below happen.
                    if (!applicationId.isNullOrEmpty()) {
                        RoomExitHelper.sayHelloIfNeeded(roomState?.roomDetail?.getRoom()?.getId()!!,
                                applicationId!!, roomState?.roomDetail?.getMembers()?.size)
                    }
                }
            }
            val selfMemberId = roomState?.currentUserId
            if (!selfMemberId.isNullOrEmpty()) {
                // A countdown of 0 stamped with the current time marks the user's own mute entry
                // for the bottom bar after leaving the room.
                roomState?.roomHangupMap?.put(selfMemberId, ValuePair(System.currentTimeMillis(), 0L))
                bottomBarHelper.refresh()
            }
            reloadRoomMembers(applicationId, roomId)
        }
    }

    private fun addLoadMoreScrollListener() {
        messageRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val canScrollDown = recyclerView.canScrollVertically(1)
                    val canScrollUp = recyclerView.canScrollVertically(-1)
                    // Both branches load older messages once scrolling stops, either at the top of
                    // a scrollable list or when the list does not fill the screen.
                    if (canScrollDown && !canScrollUp) {
                        loadMoreMessages()
                    } else if (!canScrollDown && !canScrollUp) {
                        loadMoreMessages()
                    }
                }
            }
        })
    }

    private fun createGroupChangeListener(): BaseGroupChangeListener {
        return object : BaseGroupChangeListener("GroupChatDetailFragment") {
            override fun onGroupDestroyed(groupId: String?, groupName: String?) {
                super.onGroupDestroyed(groupId, groupName)
                if (!groupId.isNullOrEmpty() && groupId == getChatId()) {
                    RxBus.post(RoomRefreshEvent(getTopicId(), getApplicationId()))
                    markConversationRead(getChatId())
                }
            }

            override fun onMemberExited(groupId: String?, member: String?) {
                super.onMemberExited(groupId, member)
                // Member join and exit trigger a reload here only when the member-changed
                // presenter is off; mute list changes always reload.
                if (!isMemberChangedPresenterEnabled && !groupId.isNullOrEmpty() && groupId == getChatId()) {
                    reloadRoomMembers(getApplicationId(), getRoomId())
                }
            }

            override fun onMemberJoined(groupId: String?, member: String?) {
                super.onMemberJoined(groupId, member)
                if (!isMemberChangedPresenterEnabled && !groupId.isNullOrEmpty() && groupId == getChatId()) {
                    reloadRoomMembers(getApplicationId(), getRoomId())
                }
            }

            override fun onMuteListAdded(groupId: String?, mutes: MutableList<String>?, muteExpire: Long) {
                super.onMuteListAdded(groupId, mutes, muteExpire)
                if (!groupId.isNullOrEmpty() && groupId == getChatId()) {
                    reloadRoomMembers(getApplicationId(), getRoomId())
                }
            }

            override fun onMuteListRemoved(groupId: String?, mutes: MutableList<String>?) {
                super.onMuteListRemoved(groupId, mutes)
                if (!groupId.isNullOrEmpty() && groupId == getChatId()) {
                    reloadRoomMembers(getApplicationId(), getRoomId())
                }
            }

            override fun onUserRemoved(groupId: String?, groupName: String?) {
                super.onUserRemoved(groupId, groupName)
                handleUserRemoved(groupId)
            }
        }
    }

    override fun releaseData() {
        super.releaseData()
        // The listeners removed here are the ones registered in initData. The timers are cancelled
        // so no tick touches released views.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener)
        // After this the menu helper is null, so updateMaskedBallMenuHelperValues does nothing.
        maskedBallMenuHelper = null
        val conference = ConferenceHelper.getCurrentConference()
        if (conference != null && conference.topicId == topicId && conference.chatId == chatId) {
            VoiceChatFloatingViewHelper.show()
        }
        conferenceTimer?.cancel()
        speakIntervalTimer?.cancel()
    }

    override fun releaseViews() {
        super.releaseViews()
        groupInfoViewHelper?.release()
        messageAdapter = null
        backImageView = null
        moreImageView = null
        titleTextView = null
        messageRecyclerView = null
        listenerCountTextView = null
        listenerRecyclerView = null
        listenerAdapter = null
        currentQuestionPresenter.clearViews()
        bottomBarHelper.release()
        animationContainer = null
        countdownValueTextView = null
        countdownTextView = null
        countdownUnitTextView = null
        countdownGroup = null
        chatImageHelper?.unbindView()
        becomeRoomAdminPresenter.dismissConfirmDialog()
    }

    override fun getClassName(): String {
        val argumentTopicId = arguments?.getString("topic-id")
        val argumentChatId = arguments?.getString("chat-id")
        // The tag is built from the arguments, so each topic and chat pair gets its own tag, e.g.
        // "…GroupChatDetailFragment@topic:t1,roomChatId:c1". A missing id appears as "null".
        return GroupChatDetailFragment::class.java.name + "@topic:" + argumentTopicId + ",roomChatId:" + argumentChatId
    }

    override fun registerEvents() {
        super.registerEvents()
        addSubscription(bindLifecycle(RxBus.toObservable(RoomInfoChangedEvent::class.java))
                .filter { it.getTopicId() == getTopicId() && it.getChatId() == getChatId() }
                .subscribe(Action1 {
                    refreshRoomViews()
                    GroupChatGuideHelper.check(this)
                    RxBus.post(GroupChatDataUpdatedEvent())
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(RoomViewRefreshEvent::class.java))
                .filter { it.getTopicId() == getTopicId() && it.getChatId() == getChatId() }
                .subscribe(Action1 {
                    refreshRoomViews()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(RoomMembersRefreshEvent::class.java))
                .filter { it.getTopicId() == getTopicId() && it.getChatId() == getChatId() }
                .subscribe(Action1 {
                    groupInfoViewHelper?.refreshMembers()
                    bottomBarHelper.refresh()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(MarkConversationReadEvent::class.java))
                .filter { it.getTopicId() == getTopicId() && it.getChatId() == getChatId() }
                .subscribe(Action1 {
                    markConversationRead(it.getConversationId())
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(RoomNoticeEvent::class.java))
                .subscribe(Action1 { }, DefaultErrorAction()))
        // A refresh matches on either the topic id or the application id. An empty id on the event
        // never matches.
        addSubscription(bindLifecycle(RxBus.toObservable(RoomRefreshEvent::class.java))
                .filter {
                    (!it.getTopicId().isNullOrEmpty() && it.getTopicId() == getTopicId())
                            || (!it.getApplicationId().isNullOrEmpty() && it.getApplicationId() == getApplicationId())
                }
                .subscribe(Action1 {
                    refreshData()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(SessionChangedEvent::class.java))
                .subscribe(Action1 {
                    refreshData()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(PageRefreshEvent::class.java))
                .filter { it.getPageId() == getFragmentId() }
                .subscribe(Action1 {
                    refreshData()
                }, DefaultErrorAction()))
        // Only state changes for the loaded room refresh the page; before the room detail loads,
        // only events with a null room id pass.
        addSubscription(bindLifecycle(RxBus.toObservable(RoomStateChangedEvent::class.java))
                .filter { it?.getRoomId() == roomState?.roomDetail?.getRoom()?.getId() }
                .subscribe(Action1 {
                    refreshData()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(InsertTextEvent::class.java))
                .filter { it.getPageId() == getFragmentId() }
                .subscribe(Action1 {
                    if (!it.getText().isNullOrEmpty()) {
                        val editText = bottomBarHelper.getEditText()
                        if (editText != null) {
                            insertText(editText, it.getText())
                        }
                    }
                }, DefaultErrorAction()))
        // Only a crowd member of this topic and room can be promoted to room member.
        addSubscription(bindLifecycle(RxBus.toObservable(BecomeRoomMemberEvent::class.java))
                .filter { isCrowdMember() && it.getTopicId() == getTopicId() && it.getRoomId() == getRoomId() }
                .subscribe(Action1 {
                    becomeRoomMember(it)
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(JoinRoomClickEvent::class.java))
                .filter { it.getPageId() == getFragmentId() }
                .subscribe(Action1 {
                    joinRoom()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(RoomActionRequestEvent::class.java))
                .filter { it.getPageId() == getFragmentId() }
                .subscribe(Action1 {
                    RxBus.post(RoomActionEvent(getFragmentId(), getTopicId(),
                            roomState?.roomDetail?.getRoom()?.getId(),
                            roomState?.roomDetail?.getTopic()))
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(BottomBarActionEvent::class.java))
                .filter { it.getPageId() == getFragmentId() }
                .subscribe(Action1 {
                    bottomBarHelper.performAction()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(RoomDataChangedEvent::class.java))
                .subscribe(Action1 {
                    refreshData()
                }, DefaultErrorAction()))
        maskedBallMenuHelper?.bindEvents()
        // Hand actions that arrive while a greet request is in flight are dropped. The flag is
        // cleared when that request ends.
        addSubscription(bindLifecycle(RxBus.toObservable(HandActionEvent::class.java))
                .filter { !isGreetRequesting && it.pageId == getFragmentId() }
                .subscribe(Action1 {
                    when (it.actionType) {
                        "recall" -> recallGreet(it.userId)
                        "show_hand" -> showHand(it.payload ?: "", it.flag ?: false, it.userId)
                    }
                }, DefaultErrorAction()))
        // Events are matched on a non-empty chat id, then re-posted keyed by this page's
        // application id.
        addSubscription(bindLifecycle(RxBus.toObservable(LeaveRoomEvent::class.java))
                .filter { !it?.getChatId().isNullOrEmpty() && it.getChatId() == getChatId() }
                .subscribe(Action1 {
                    RxBus.post(LeaveRoomEvent(getApplicationId()))
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(JoinConferenceEvent::class.java))
                .filter {
                    !it.getTopicId().isNullOrEmpty() && it.getTopicId() == getTopicId()
                            && !it.getChatId().isNullOrEmpty() && it.getChatId() == getChatId()
                }
                .subscribe(Action1 {
                    joinConferenceAutomatically()
                }, DefaultErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(GiftSentEvent::class.java))
                .filter { it.getPageId() == getFragmentId() }
                .subscribe(Action1 {
                    refreshSpeakQuota()
                }, DefaultErrorAction()))
        registerMuteEvents()
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        val conference = ConferenceHelper.getCurrentConference()
        if (conference != null && conference.topicId == topicId && conference.chatId == chatId) {
            VoiceChatFloatingViewHelper.show()
        }
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        // The fragment library calls this before it shows the view, so the room counts as shown here.
        view?.visibility = View.VISIBLE
        refreshOrMarkRead()
        DialogQueueHelper.showGroupChatDialog(this)
        hideFloatingViewIfCurrent()
    }

    fun joinConferenceAutomatically() {
        // Auto-join needs the page resumed, visible and not being removed. It applies only to
        // crowd members or when the argument asked for it.
        if (isResumed && isVisible && !isRemoving && !conferenceAutoJoined && (isCrowdMember || autoJoinConference)) {
            val conference = ConferenceHelper.getCurrentConference()
            // With no conference running, a join is started and the flag stops later events from
            // starting another. If this chat's conference is already running, the flag is only
            // set. If another chat's conference runs, the flag stays false so a later
            // JoinConferenceEvent can try again.
            if (conference == null) {
                joinConference(isCrowdMember, topicId, applicationId, roomId, chatId)
                conferenceAutoJoined = true
            } else if (conference.topicId == topicId && conference.chatId == chatId) {
                conferenceAutoJoined = true
            }
        }
    }

    val crowdMemberValue: Boolean
        get() = isCrowdMember

    val isCrowdMemberValue: Boolean
        get() = isCrowdMember

    val isTouristValue: Boolean
        get() = isTourist

    /** Seconds left in the conference; see conferenceRemainingSeconds. */
    val countdownSeconds: Int
        get() = conferenceRemainingSeconds

    /** Seconds before a crowd member may speak again; see speakIntervalSeconds. */
    val micCountdownSeconds: Int
        get() = speakIntervalSeconds

    val groupInfoHelper: GroupInfoViewHelper?
        get() = groupInfoViewHelper

    val voteBarHelper: GroupChatVoteDownBarHelper
        get() = voteDownBarHelper

    /** Layer over the member area that the like animations are drawn in. */
    val floatingView: FrameLayout?
        get() = animationContainer

    @get:JvmName("pageTypeProperty")
    val pageType: String
        get() = getPageType()

    /**
     * Set once the group chat permission prompt has been considered for this page, so it is not
     * shown twice.
     */
    var isBottomBarVisible = false
        private set

    fun setBottomBarVisible(visible: Boolean) {
        isBottomBarVisible = visible
    }

    fun findCachedViewById(id: Int): View? = findViewById(id)

    fun refreshAll() = refreshData()

    fun refreshList() = refreshData()

    fun scrollToBottomDelayed(delayMillis: Long = 0L) = scrollToBottom(delayMillis)

    fun scrollListToBottom() = scrollToBottom()

    fun getApplicationId(): String? {
        return applicationId
    }


    fun getChatEmojiHelper(): ChatEmojiHelper {
        return chatEmojiHelper
    }

    fun getChatId(): String? {
        return chatId
    }

    fun getAnimationContainer(): FrameLayout? {
        return animationContainer
    }

    fun getBottomBarHelper(): GroupChatBottomBarHelper {
        return bottomBarHelper
    }

    fun getGroupInfoViewHelper(): GroupInfoViewHelper? {
        return groupInfoViewHelper
    }

    fun getInviteToJoinRoomHelper(): InviteToJoinRoomHelper {
        return inviteToJoinRoomHelper
    }

    fun setAdminUsersUpdated(updated: Boolean) {
        adminUsersUpdated = updated
    }

    fun getConferenceRemainingSeconds(): Int {
        return conferenceRemainingSeconds
    }

    fun getGroupChatData(): RoomState? {
        return roomState

    }

    fun getPageType(): String {
        return if (isCrowdMember) "聊天界面_旁听房间" else "聊天界面_房间"
    }

    fun setMessagesUpdated(updated: Boolean) {
        messagesUpdated = updated
    }

    fun getScrollState(): MessageListScrollState {
        return scrollState
    }

    fun setUserCardUpdated(updated: Boolean) {
        userCardUpdated = updated
    }

    fun getMessageRecyclerView(): RecyclerView? {
        return messageRecyclerView
    }

    fun setGiftsUpdated(updated: Boolean) {
        giftsUpdated = updated
    }

    fun isEntryActionHandled(): Boolean {
        return entryActionHandled
    }

    fun getRoomId(): String? {
        return roomId
    }

    override fun onBackPressed(): Boolean {
        // A tourist crowd member cannot leave with the back key while conference time remains; the
        // key is consumed. The same case hides the back and more icons.
        return if (isCrowdMember && isTourist && conferenceRemainingSeconds > 0) {
            true
        } else {
            BackStackManager.goBack(topicId, roomState?.adminUserId,
                    roomState?.roomDetail?.getRoom()?.getId(), closeCurrent = true)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshOrMarkRead()
        DialogQueueHelper.showGroupChatDialog(this)
        hideFloatingViewIfCurrent()
    }

    override fun onViewAttachedToWindow(view: View) {
        super.onViewAttachedToWindow(view)
        refreshOrMarkRead()
        DialogQueueHelper.showGroupChatDialog(this)
        hideFloatingViewIfCurrent()
    }

    fun getSpeakIntervalSeconds(): Int {
        return speakIntervalSeconds
    }

    fun getPendingErrors(): MutableList<Throwable> {
        return pendingErrors
    }

    fun getUseSpeakCardHelper(): UseSpeakCardHelper {
        return useSpeakCardHelper
    }

    fun isCrowdMember(): Boolean {
        return isCrowdMember
    }

    fun isTourist(): Boolean {
        return isTourist
    }

    fun refreshData() {
        dataPresenter.refresh()
    }

    fun refreshGroupInfo() {
        groupInfoViewHelper?.refreshMembers()
        updateListenerViews()
    }

    fun refreshMessageList() {
        // Posting to the list's view runs the adapter update on the main thread. Callers include
        // IM listener callbacks. The update is skipped once the view is released.
        messageRecyclerView?.post {
            messageAdapter?.refresh()
        }
    }

    fun refreshRoomViews() {
        refreshGroupInfo()
        updateTopIcons()
        updateTitle()
        currentQuestionPresenter.updateView()
        bottomBarHelper.refresh()
    }

    fun loadMoreMessages() {
        dataPresenter.loadMoreMessages()
    }

    private fun recallGreet(userId: String?) {
        isGreetRequesting = true
        addSubscription(bindLifecycle(GreetApiHelper.postAction("recall", userId))
                .doAfterTerminate(Action0 {
                    isGreetRequesting = false
                })
                .subscribe(Action1 {
                    updateGreetStatus(userId, "not_greet")
                }, object : FragmentErrorHandler(this@GroupChatDetailFragment, true, true) {
                    override fun handleError(code: Int, error: ApiError?) {
                        if (error != null && "not_found_this_greet" == error.getCode()) {
                            showToast(error.getMessage())
                            refreshData()
                        } else {
                            super.handleError(code, error)
                        }
                    }
                }))
    }

    fun setApplicationUpdated(updated: Boolean) {
        applicationUpdated = updated
    }

    fun setRoomUpdated(updated: Boolean) {
        roomUpdated = updated
    }

    fun setSpeakQuotaUpdated(updated: Boolean) {
        speakQuotaUpdated = updated
    }

    override fun onFinished() {
        trackSendMessage("图片")
    }

    private fun handleUserRemoved(groupId: String?) {
        if (!groupId.isNullOrEmpty() && groupId == chatId) {
            // The refresh and leave events are posted before the dialog, so other pages update
            // even if this fragment is going away.
            RxBus.post(RoomRefreshEvent(topicId, applicationId))
            RxBus.post(LeaveRoomEvent(applicationId))
            markConversationRead(chatId)
            val gkActivity = activity as? GKActivity
            // IM group callbacks can arrive off the main thread, so the dialog is handled on the
            // UI thread and skipped if the activity is finishing.
            gkActivity?.runOnUiThread {
                if (!gkActivity.isFinishing) {
                    handleRemovedFromGroup(true)
                }
            }
        }
    }

    private fun trackSendMessage(messageType: String) {
        MessageTracker.trackSendMessage(topicId,
                roomState?.roomDetail?.getTopic()?.getName(),
                roomState?.roomDetail?.topic?.dateStarted,
                messageType,
                pageName = "聊天界面",
                pageType = getPageType(),
                roomId = roomState?.roomDetail?.getRoom()?.getId(),
                topicCapacity = roomState?.roomDetail?.topic?.employeesCount,
                scene = roomState?.roomDetail?.getTopic()?.getTemplateType(),
                topicSort = roomState?.crowdMembers?.room?.crowdType)
    }

    private fun onConferenceCountdownTick(seconds: Int) {
        // The time-card hint is armed only while more than 180 seconds remain. It fires once, on
        // the first tick at or below 180. A countdown that starts at 180 or less never arms it, so
        // no hint shows.
        if (seconds > 180) {
            isTimeCardHintPending = true
        } else if (isTimeCardHintPending) {
            // The flag is cleared before the checks below. If the page is hidden, inputting or a
            // crowd member at the crossing, the hint is skipped for that countdown instead of
            // being shown later.
            isTimeCardHintPending = false
            val conference = ConferenceHelper.getCurrentConference()
            if (conference != null && conference.topicId == topicId && conference.chatId == chatId
                    && isResumed && isVisible && !isCrowdMember && !bottomBarHelper.isInputting()) {
                UseTimeCardHintDialogFragment.newInstance((roomState?.userCard?.timeCard?.num ?: 0) > 0).showDialog()
                SoundPlayer().play("asset:///use_time_card_hint_200306.mp3")
            }
        }
    }

    private fun handleSysInfoMessage(message: EMMessage) {
        // Gift system messages only extend the message list. Every other system message forces a
        // member reload, since it may change membership or state.
        if (message.getBooleanAttribute("gk_is_gift", false)) {
            onNewChatMessage()
        } else {
            reloadRoomMembers(applicationId, roomId, true)
        }
    }

    private fun handleReportToMute(message: EMMessage) {
        messageRecyclerView?.post {
            val reportedUserId = message.getStringAttribute("reported_user_id", null)
            if (!reportedUserId.isNullOrEmpty()) {
                // Only a report against the current user marks the quota as muted.
                if (reportedUserId == UserHelper.getCurrentUser()?.getUid()) {
                    speakQuota?.setMutedByReport(true)
                    roomState?.permission?.setIsMuted(true)
                    bottomBarHelper.refresh()
                    groupInfoViewHelper?.updateRaiseHandButton()
                }
            }
        }
    }

    private fun markConversationRead(conversationId: String?) {
        if (!conversationId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            val conversation: EMConversation? = EMClient.getInstance().chatManager().getConversation(conversationId)
            if (conversation != null) {
                conversation.markAllMessagesAsRead()
                RxBus.post(ConversationReadEvent(conversationId))
            }
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        audioRoomGiftHelper.saveState(outState)
    }

    private fun handleGrabSeatSuccessful(message: EMMessage) {
        grabSeatSuccessfulObjectAnimationHelper.showAnimation(message)
        // While the spaceship plays, further seat grabs show only the object animation. The data
        // refresh still runs every time.
        if (!isSpaceshipAnimating) {
            playSpaceshipAnimation(message)
        }
        // Every seat grab reloads the room data, whether or not the animation plays.
        refreshData()
    }

    private fun handleNewUserReceiveSpeakCard(message: EMMessage) {
        val deviceId = message.getStringAttribute("device_id")
        if (!deviceId.isNullOrEmpty()) {
            // The dialog shows only on the device whose member id matches the message's device_id.
            if (deviceId == roomState?.currentUserId) {
                NewUserReceiveSpeakCardDialog.newInstance(
                        roomState?.crowdMembers?.room?.crowdType == "open", topicId, roomId, chatId)
                        .showDialog()
            }
        }
    }

    private fun leaveAsListener(listenerRoomId: String?) {
        // Nothing is sent without a room id.
        if (listenerRoomId.isNullOrEmpty()) {
            return
        }
        RoomApiClient.getInstance().create(AudienceApi::class.java)
                .leaveRoom(null, listenerRoomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { }, DefaultErrorAction())
    }

    private fun playSpaceshipAnimation(message: EMMessage) {
        val userId = message.getStringAttribute("user_id", "")
        // The spaceship plays for other users' seat grabs only.
        if (UserHelper.getCurrentUser()?.getUid() == userId) {
            return
        }
        spaceshipAnimationView?.post {
            spaceshipAnimationView?.setImageAssetsFolder("spaceship")
            spaceshipAnimationView?.visibility = View.VISIBLE
            spaceshipAnimationView?.removeAllAnimatorListeners()
            spaceshipAnimationView?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    isSpaceshipAnimating = false
                    spaceshipAnimationView?.clearAnimation()
                    spaceshipAnimationView?.visibility = View.GONE
                }

                override fun onAnimationStart(animator: Animator) {
                    // The flag is set when playback starts and cleared at its end. A cancel leaves
                    // it unchanged.
                    isSpaceshipAnimating = true
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            spaceshipAnimationView?.playAnimation()
        }
    }

    fun setEntryActionHandled(handled: Boolean) {
        entryActionHandled = handled
    }

    /**
     * Local status is updated before the events are posted, so listeners see the new state.
     */
    private fun updateGreetStatus(userId: String?, status: String) {
        roomState?.crowdMembers?.greetStatus?.setStatus(status)
        groupInfoViewHelper?.refreshMembers()
        RxBus.post(GreetRefreshEvent())
        RxBus.post(GreetStatusChangedEvent(userId.orEmpty(), GreetStatus(status), "member_avatar"))
    }

    fun refreshMessagesAndScroll(scrollToBottomIfIdle: Boolean) {
        val isScrolledAway = scrollState.isOverflowing()
        refreshMessageList()
        // Same rule as onNewChatMessage. The caller can also turn off the follow-scroll entirely.
        if (scrollToBottomIfIdle && isScrolledAway != true) {
            scrollToBottom()
        }
    }

    fun getTopicId(): String? {
        return topicId
    }

    /** Name of the room's topic, once the room detail has loaded. */
    val topicTitle: String?
        get() = roomState?.roomDetail?.getTopic()?.getName()

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        isCrowdMember = arguments?.getBoolean("is-crowd-member") ?: false
        isTourist = arguments?.getBoolean("is-tourist") ?: false
        topicId = arguments?.getString("topic-id")
        applicationId = arguments?.getString("application-id")
        roomId = arguments?.getString("room-id")
        chatId = arguments?.getString("chat-id")
        autoJoinConference = arguments?.getBoolean("enable-create-or-join-conference-automatically") ?: false
        // Read once per fragment. When enabled, GroupChatRoomMemberChangedPresenter handles member
        // join and exit, and the group listener skips its own reloads.
        isMemberChangedPresenterEnabled = AppOnlineConfigHelper.getConfig()?.enableEmCmdJoin == true
        val data = RoomState()
        data.isCrowdMember = isCrowdMember
        data.isTourist = isTourist
        data.hasLikedConferenceMember = PreferenceHelper.instance.getBoolean("has_liked_conference_member", false)
        roomState = data
        isAllDataLoaded = false
        applicationUpdated = false
        roomUpdated = false
        adminUsersUpdated = false
        messagesUpdated = false
        // The group-info helper and SwitchRoomHelper share this same RoomState instance, which
        // later loads fill in place.
        groupInfoViewHelper = GroupInfoViewHelper(this, topicId, applicationId, chatId, data, getFragmentId())
        groupChangeListener = createGroupChangeListener()
        messageListener = object : BaseMessageListener("GroupChatDetailFragment") {
            override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
                super.onCmdMessageReceived(messages)
                handleCmdMessages(messages)
            }

            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                handleReceivedMessages(messages)
            }
        }
        maskedBallMenuHelper = MaskedBallMenuHelper(this, "GroupChatDetailFragment")
        // Registered once here and removed in releaseResources; both listeners filter on this chat
        // id.
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
        val viewScreenHelper = SA_APP_VIEW_SCREEN_HELPER
        viewScreenHelper.pageName = "聊天界面"
        viewScreenHelper.pageType = getPageType()
        viewScreenHelper.topicId = topicId
        viewScreenHelper.userIdentity = UserHelper.getCurrentUser()?.getIdentity()
        lifecycle.addObserver(dataPresenter)
        lifecycle.addObserver(currentQuestionPresenter)
        lifecycle.addObserver(bottomBarHelper)
        lifecycle.addObserver(becomeRoomAdminPresenter)
        addTimeSuccessfulObjectAnimationHelper = AddTimeSuccessfulObjectAnimationHelper()
        lifecycle.addObserver(addTimeSuccessfulObjectAnimationHelper)
        grabSeatSuccessfulObjectAnimationHelper = GrabSeatSuccessfulObjectAnimationHelper()
        lifecycle.addObserver(grabSeatSuccessfulObjectAnimationHelper)
        giveGiftSuccessfullyObjectAnimationHelper = GiveGiftSuccessfullyObjectAnimationHelper()
        lifecycle.addObserver(giveGiftSuccessfullyObjectAnimationHelper)
        recordeGoodTimeAnimationHelper = RecordGoodTimeAnimationHelper()
        lifecycle.addObserver(recordeGoodTimeAnimationHelper)
        lifecycle.addObserver(chatEmojiHelper)
        val imageHelper = ChatImageHelper(true, chatId = chatId)
        chatImageHelper = imageHelper
        lifecycle.addObserver(imageHelper)
        lifecycle.addObserver(ChatMessageMenuHelper())
        useSpeakCardHelper = UseSpeakCardHelper()
        lifecycle.addObserver(useSpeakCardHelper)
        lifecycle.addObserver(GroupChatLikeConferenceMemberPresenter())
        lifecycle.addObserver(GroupChatUseTimeCardPresenter())
        lifecycle.addObserver(BuyCardsHelper())
        audioRoomGiftHelper = AudioRoomGiftHelper()
        // Saved gift state is restored before the helper is added as a lifecycle observer, so its
        // callbacks start with the restored state.
        audioRoomGiftHelper.restoreState(savedInstanceState)
        lifecycle.addObserver(audioRoomGiftHelper)
        lifecycle.addObserver(BuyGiftHelper())
        lifecycle.addObserver(AudioRoomSayHelloHelper())
        inviteToJoinRoomHelper = InviteToJoinRoomHelper()
        lifecycle.addObserver(inviteToJoinRoomHelper)
        lifecycle.addObserver(GroupChatInvitationMessagePresenter())
        lifecycle.addObserver(GroupChatGiveGiftQuicklyPresenter())
        lifecycle.addObserver(GroupChatHandUpPresenter())
        lifecycle.addObserver(SwitchRoomHelper(roomState))
        if (isMemberChangedPresenterEnabled) {
            lifecycle.addObserver(GroupChatRoomMemberChangedPresenter())
        }
        lifecycle.addObserver(voteDownBarHelper)
    }

    private fun handleReceivedMessages(messages: List<EMMessage?>?) {
        if (messages != null) {
            for (message in messages) {
                // Only messages addressed to this chat are handled; messages for other
                // conversations pass through untouched.
                if (message != null && message.to == chatId) {
                    if (message.type == EMMessage.Type.TXT) {
                        val operation = message.getStringAttribute("gk_conference_op", null)
                        // Plain text with no conference op is a chat message. A sysinfo op is
                        // routed separately. Any other op on a text message is ignored here.
                        if (operation == null) {
                            onNewChatMessage()
                        } else if (operation == "gk_sysinfo") {
                            handleSysInfoMessage(message)
                        }
                    } else if (message.type == EMMessage.Type.IMAGE) {
                        onNewChatMessage()
                    }
                    // A message is marked read only while the page is on screen, so unread counts
                    // still build up in the background.
                    if (isResumed && isVisible) {
                        markConversationRead(chatId)
                    }
                }
            }
        }
    }

    override fun onStateChanged(shouldScrollToBottom: Boolean) {
        refreshMessageList()
        if (shouldScrollToBottom) {
            // Scrolling happens only when the loader asks for it; a null list view skips it.
            val recyclerView = messageRecyclerView
            if (recyclerView != null) {
                // A height of 0 means the list has not been laid out yet, so the scroll waits 500
                // ms for layout.
                if (recyclerView.height > 0) {
                    scrollToBottom()
                } else {
                    scrollToBottom(500L)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        groupInfoViewHelper?.bindViews(rootView)
        messageAdapter = GroupChatMessageAdapter(getFragmentId(), chatId, roomState, SA_APP_VIEW_SCREEN_HELPER)
        backImageView = findViewById(R.id.iv_back) as ImageView?
        moreImageView = findViewById(R.id.iv_more) as ImageView?
        titleTextView = findViewById(R.id.tv_chat_title) as TextView?
        messageRecyclerView = findViewById(R.id.rv_message) as RecyclerView?
        listenerCountTextView = findViewById(R.id.tv_listener_count) as TextView?
        listenerRecyclerView = findViewById(R.id.rv_listener) as RecyclerView?
        listenerAdapter = GroupListenerAdapter(roomState, getFragmentId())

        currentQuestionPresenter.initViews()
        bottomBarHelper.init()
        findViewById(R.id.iv_chat_header) as ImageView?
        animationContainer = findViewById(R.id.fl_animation_container) as FrameLayout?
        countdownValueTextView = findViewById(R.id.tv_countdown_value) as TextView?
        countdownTextView = findViewById(R.id.tv_countdown) as TextView?
        countdownUnitTextView = findViewById(R.id.tv_countdown_unit) as TextView?
        countdownGroup = findViewById(R.id.group_countdown) as Group?
        spaceshipAnimationView = findViewById(R.id.lav_spaceship) as LottieAnimationView?
        addTimeSuccessfulObjectAnimationHelper.initViews()
        grabSeatSuccessfulObjectAnimationHelper.initViews()
        giveGiftSuccessfullyObjectAnimationHelper.setupViews()
        recordeGoodTimeAnimationHelper.initViews()
        backImageView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(clickId: Int, view: View?) {
                onBackPressed()
            }
        })
        (findViewById(R.id.iv_more) as ImageView?)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(clickId: Int, view: View?) {
                val currentContext = context
                if (currentContext != null) {
                    GroupChatMorePopupWindow(getFragmentId(), currentContext,
                            eventParams = SA_APP_VIEW_SCREEN_HELPER)
                            .showRoomMenu(view, isCrowdMember(), getGroupChatData())
                }
            }
        })
        // Adapters are created above before the lists are set up, and the room views are refreshed
        // only after that.
        initListenerRecyclerView()
        initMessageRecyclerView()
        refreshRoomViews()
        // The countdown views are first drawn from whatever room data is present. The timer itself
        // starts only when data loads.
        updateConferenceCountdownViews(roomState?.roomDetail?.room?.countdown)
        chatImageHelper?.bindViews(rootView, messageRecyclerView, bottomBarHelper.getEditText())
        voteDownBarHelper.bindViews()
    }

    private fun requestPermissionAndJoinConference(crowdMember: Boolean, targetTopicId: String?,
                                                   targetApplicationId: String?, targetRoomId: String?,
                                                   targetChatId: String?) {
        // Crowd members join by room id, others by application id. Both always need a topic and
        // chat id.
        val canJoin = if (crowdMember) {
            !targetTopicId.isNullOrEmpty() && !targetRoomId.isNullOrEmpty() && !targetChatId.isNullOrEmpty()
        } else {
            !targetTopicId.isNullOrEmpty() && !targetApplicationId.isNullOrEmpty() && !targetChatId.isNullOrEmpty()
        }
        if (canJoin) {
            PermissionHelper.request(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(Action1<Boolean> { granted ->
                        if (granted) {
                            // Both values forced non-null here were checked non-empty in canJoin
                            // above.
                            ConferenceHelper.joinConference(crowdMember, isTourist(), targetTopicId!!, targetApplicationId,
                                    targetRoomId, targetChatId!!, roomState?.isCrowdMember == false, "开麦")
                        } else {
                            showToast("请打开手机系统的设置，授权「递爪」访问麦克风")
                        }
                    }, Action1<Throwable> {
                        showToast("请打开手机系统的设置，授权「递爪」访问麦克风")
                    })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateConferenceCountdownViews(seconds: Int?) {
        if (seconds != null && seconds > 0) {
            countdownGroup?.visibility = View.VISIBLE
            if (seconds >= 60) {
                // Whole minutes are shown from 60 seconds up, using integer division: 150 seconds
                // shows 2, 59 seconds shows 59 with the seconds unit.
                countdownValueTextView?.text = (seconds / 60).toString()
                countdownUnitTextView?.text = "分钟"
                countdownTextView?.text = "距连麦结束 ${seconds / 60} 分钟"
            } else {
                countdownValueTextView?.text = seconds.toString()
                countdownUnitTextView?.text = "秒"
                countdownTextView?.text = "距连麦结束 $seconds 秒"
            }
        } else {
            // Null or non-positive seconds hide the whole countdown group.
            countdownGroup?.visibility = View.GONE
            countdownTextView?.text = null
        }
    }

    private fun applyGroupChatData(parts: GroupChatDataPresenter.Parts) {
        val data = roomState
        if (data != null) {
            // Parts whose flag is false keep their previous values in the room state, so a partial
            // reload never clears data it did not fetch.
            if (applicationUpdated) {
                data.applicationDetail = parts.application
            }
            if (roomUpdated) {
                // The room detail goes first: the crowd members are matched against the current
                // user it derives.
                data.roomDetail = parts.room
                data.crowdMembers = parts.crowdMembers
                data.agoraMembers = parts.agoraMembers
                data.currentQuestion = parts.question
                data.existRoomQuestionList = parts.question?.question != null
                data.roomHangupList = parts.hangups
                updateViewScreenHelper(data)
            }
            // Only the loaded state is recorded here; the message list itself is read by the
            // adapter, not copied from the load.
            if (messagesUpdated) {
                data.haveRefreshedMessageList = true
            }
            if (userCardUpdated) {
                data.userCard = parts.userCard
            }
            if (speakQuotaUpdated) {
                applySpeakQuota(parts.speakQuota)
            }
            if (giftsUpdated) {
                data.userPrivilegeList = parts.privileges?.toMutableList()
            }

            // The menu helper and all GroupChatDataUpdatedEvent listeners are updated after every
            // load, even when no part was flagged.
            data.updateMaskedBallMenuHelperValues()
            RxBus.post(GroupChatDataUpdatedEvent())
        }
    }

    private fun handleAgoraNotice(message: EMMessage) {
        val action = message.getLongAttribute("action", 0L)
        val userId = message.getStringAttribute("user_id", null)
        val countdown = message.getLongAttribute("countdown", 0L)
        // Only action 108 with a user id is acted on; every other action is ignored.
        if (action == 108L && !userId.isNullOrEmpty()) {
            // The mute entry is recorded as (time received, countdown), and the views refresh on
            // the UI thread. Only the user's own entry refreshes the bottom bar.
            activity?.runOnUiThread {
                roomState?.roomHangupMap?.put(userId, ValuePair(System.currentTimeMillis(), countdown))
                groupInfoViewHelper?.refreshMembers()
                if (userId == roomState?.currentUserId) {
                    bottomBarHelper.refresh()
                }
            }
        }
    }

    private fun applySpeakQuota(quota: SpeakQuota?) {
        speakQuota = quota
        roomState?.permission = quota?.let {
            ChatLimit().apply {
                setLeftTimes(it.getRemainingCount())
                setIsMuted(it.getMutedByReport() == true)
            }
        }
    }

    private fun updateViewScreenHelper(data: RoomState) {
        val viewScreenHelper = SA_APP_VIEW_SCREEN_HELPER
        if (data.roomDetail?.getTopic()?.getTemplateType() == "guide") {
            viewScreenHelper.scene = "quick_enroll"
        }
        viewScreenHelper.topicName = data.roomDetail?.getTopic()?.getName()
        viewScreenHelper.roomId = data.roomDetail?.getRoom()?.getId()
        viewScreenHelper.topicSort = data.roomDetail?.room?.crowdType
        viewScreenHelper.startTime = data.roomDetail?.topic?.dateStarted
        viewScreenHelper.topicCapacity = data.roomDetail?.topic?.employeesCount
        viewScreenHelper.memberAreaState = (
                if (PreferenceHelper.instance.getBoolean("fold_group_chat_group_member_area")) "收起" else "展开")
        viewScreenHelper.topicSourceType = data.roomDetail?.topic?.topicType
        viewScreenHelper.ownerId = roomState?.adminUserId
        viewScreenHelper.applicationStatus = roomState?.applicationDetail?.status
        viewScreenHelper.applicationSource = roomState?.applicationDetail?.roomSource
        viewScreenHelper.trackViewScreen()
    }

    private fun handleGreetStatusChanged(event: GreetStatusChangedEvent) {
        val userId = event.otherUserId
        // Greet changes this page posted itself, with source member_avatar, are ignored. Only the
        // owner's status is mirrored.
        if (roomState?.adminUserId == userId && event.scene != "member_avatar") {
            roomState?.crowdMembers?.greetStatus?.setStatus(event.greetStatus2Other.status)
            groupInfoViewHelper?.refreshMembers()
        }
    }

    private fun showHand(templateType: String, enabled: Boolean, userId: String?) {
        isGreetRequesting = true
        trackShowHandClick()
        addSubscription(bindLifecycle(GreetApiHelper.postGreet(templateType, enabled, userId))
                .doAfterTerminate(Action0 {
                    isGreetRequesting = false
                })
                .subscribe(Action1 {
                    updateGreetStatus(userId, "greeted")
                    if (templateType == "parlor") {
                        PushPermissionHelper.showNotificationSettingsPrompt(activity, "greet_parlor",
                                "为即时通知你开局的信息，请授权我们发推送给你")
                    }
                }, FragmentErrorHandler(this)))
    }

    fun getNickname(userId: String?): String? {
        var nickname: String? = null
        if (!userId.isNullOrEmpty()) {
            // Members are searched before listeners. Null is returned for an empty id or an
            // unknown user.
            val memberNickname = roomState?.crowdMembers?.members
                    ?.firstOrNull { it?.userId == userId }?.userNickname
            if (!memberNickname.isNullOrEmpty()) {
                nickname = memberNickname
            } else {
                nickname = roomState?.crowdMembers?.radioMembers
                        ?.firstOrNull { it?.userId == userId }?.userNickname
            }
        }
        return nickname
    }

    private fun insertText(text: EditText, sequence: CharSequence?) {
        val selectionStart = text.selectionStart
        val editable = text.editableText
        // A caret inside the text inserts there. A caret at the end, or -1 with no selection,
        // appends: with "abc" and the caret at 3, the text is appended.
        if (selectionStart >= 0 && selectionStart < editable.length) {
            editable.insert(selectionStart, sequence)
        } else {
            editable.append(sequence)
        }
    }

    private fun handleCmdMessages(messages: List<EMMessage?>?) {
        if (messages != null) {
            for (message in messages) {
                if (message != null && message.to == chatId && message.type == EMMessage.Type.CMD) {
                    // Command messages without a conference op are skipped.
                    val operation = message.getStringAttribute("gk_conference_op", null) ?: continue
                    when (operation) {
                        "agora_notice" -> handleAgoraNotice(message)
                        "gk_show_gift" -> giveGiftSuccessfullyObjectAnimationHelper.enqueueMessage(message)
                        "cancel_muted_user" -> reloadRoomMembers(applicationId, roomId)
                        "report_to_mute" -> handleReportToMute(message)
                        "newbie_grab_seat" -> playNewbieGrabSeatSound()
                        "gk_record_moment" -> recordeGoodTimeAnimationHelper.showAnimation(message)
                        "add_time_successful" -> {
                            addTimeSuccessfulObjectAnimationHelper.showAnimation(message)
                            // A successful time addition reloads data, so the conference countdown
                            // restarts with the new remaining seconds.
                            refreshData()
                        }
                        "refresh_room" -> refreshData()
                        "refresh_room_admin" -> refreshData()
                        "grab_seat_successful" -> handleGrabSeatSuccessful(message)
                        "new_user_receive_speak_card" -> handleNewUserReceiveSpeakCard(message)
                    }
                }
            }
        }
    }

    fun joinConference(crowdMember: Boolean, targetTopicId: String?, targetApplicationId: String?,
                       targetRoomId: String?, targetChatId: String?) {
        // A join is refused while any conference or call is active. The user has to hang up first.
        if (ConferenceHelper.getCurrentConference() != null) {
            showToast("其他聚会正在连麦中，挂断后可连麦此聚会")
            return
        }
        if (CallConferenceHelper.getCurrentCall() != null) {
            showToast("你正在通话中，请先结束通话")
            return
        }
        requestPermissionAndJoinConference(crowdMember, targetTopicId, targetApplicationId, targetRoomId, targetChatId)
    }

    /**
     * Sends a text to the room's group; a listener's notice (e.g. a raised hand) goes out as a
     * system message.
     */
    fun sendMessage(targetChatId: String?, text: String?, isListenerMessage: Boolean = false,
                    onSuccess: Action0? = null) {
        if (!targetChatId.isNullOrEmpty() && !text.isNullOrEmpty()) {
            // Users with the "black" status are blocked before any network call, with the
            // permanent-mute toast.
            if (UserHelper.getCurrentUser()?.getPunishType() == "black") {
                showToast("抱歉，你已被永久禁言")
                return
            }
            // a message is still being sent
            if (isSending) {
                return
            }
            isSending = true
            // The isSending flag drops taps while a send is in flight. It is cleared in the
            // callback below on both success and error.
            addSubscription(bindLifecycle(if (isListenerMessage) {
                MessageSender.sendSysInfo(targetChatId, text)
            } else {
                MessageSender.sendGroupText(targetChatId, text, topicId)
            })

                    .doOnCompleted(Action0 {
                        trackSendMessage("文本")
                    })
                    .doAfterTerminate(Action0 {
                        isSending = false
                    })
                    .subscribe(Action1<Boolean> {
                        bottomBarHelper.getEditText()?.setText(null)
                        refreshMessageList()
                        val recyclerView = getMessageRecyclerView()
                        if (recyclerView != null) {
                            if (recyclerView.height > 0) {
                                scrollToBottom()
                            } else {
                                // When the list has no height, the panel is collapsed first so the
                                // list can be laid out before the delayed scroll.
                                bottomBarHelper.setInputEnabled(false)
                                scrollToBottom(500L)
                            }
                        }
                        // A speak chance is consumed only after a successful send; a failed send
                        // leaves the quota unchanged.
                        consumeSpeakChance()
                        onSuccess?.call()
                    }, FragmentErrorHandler(this, true)))
        }
    }

    fun scrollToBottom(delayMillis: Long = 0L) {
        // Posting lets pending adapter changes lay out first. An empty list is skipped, because
        // itemCount - 1 would be -1.
        messageRecyclerView?.postDelayed({
            val layoutManager = getMessageRecyclerView()?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && layoutManager.itemCount > 0) {
                layoutManager.scrollToPosition(layoutManager.itemCount - 1)
            }
        }, delayMillis)
    }

    private fun scrollToPosition(position: Int, delayMillis: Long = 0L) {
        messageRecyclerView?.postDelayed({
            val layoutManager = getMessageRecyclerView()?.layoutManager as? LinearLayoutManager
            // A position past the end is ignored, e.g. when the adapter has not yet picked up the
            // new messages.
            if (layoutManager != null && position < layoutManager.itemCount) {
                layoutManager.scrollToPosition(position)
            }
        }, delayMillis)
    }

    fun onGroupChatDataLoaded(parts: GroupChatDataPresenter.Parts) {
        // The flag is computed before the data is applied and only from the per-part flags.
        // refreshOrMarkRead uses it to decide between reloading and only marking the conversation
        // read.
        isAllDataLoaded = isAllDataUpdated()
        applyGroupChatData(parts)
        if (roomUpdated) {
            updateTitle()
        }
        // Only views that depend on the parts that actually changed are refreshed. A reload that
        // touched messages alone leaves the bar and group info untouched.
        if (applicationUpdated || userCardUpdated || speakQuotaUpdated || giftsUpdated) {
            bottomBarHelper.refresh()
        }
        if (roomUpdated || userCardUpdated || speakQuotaUpdated || giftsUpdated) {
            refreshGroupInfo()
            startConferenceCountdown(roomState?.roomDetail?.room?.countdown)
            currentQuestionPresenter.updateView()
            GroupChatGuideHelper.check(this)
            showWithoutAdminGuideIfNeeded()
            becomeRoomAdminPresenter.showConfirmDialog()
            bottomBarHelper.refresh()
        }
        // Only a non-empty first page scrolls to the bottom; an empty history leaves the list
        // where it is.
        if (messagesUpdated) {
            val messages = parts.messages

            if (!messages.isNullOrEmpty()) {
                refreshMessageList()
                scrollToBottom()
            }
        }
        // Pending errors are handled last, after the loaded parts are applied, so error dialogs
        // see the latest data.
        addTopicReminderIfNeeded()
        handlePendingErrors()
    }

    fun RoomState.updateMaskedBallMenuHelperValues() {
        val menuHelper = maskedBallMenuHelper
        // As an extension, the receiver supplies the room fields, while topicId and
        // applicationId come from the fragment.
        if (menuHelper != null) {
            menuHelper.setChatInfo(null, topicId, applicationId, isRoomAdmin(),
                    roomDetail?.room?.id,
                    roomDetail?.topic?.name,
                    topicSort = roomDetail?.topic?.crowdType,
                    inviteText = roomDetail?.topic?.intro,
                    startTime = roomDetail?.topic?.dateStarted,
                    ownerId = adminUserId)
        }
    }

    private fun startConferenceCountdown(seconds: Int?) {
        // Any running countdown is cancelled first, so each data reload restarts the timer from
        // the server's remaining seconds and never runs two timers at once.
        conferenceTimer?.cancel()
        updateConferenceCountdownViews(seconds)
        if (seconds != null && seconds > 0) {
            conferenceRemainingSeconds = seconds
            onConferenceCountdownTick(conferenceRemainingSeconds)
            // Millisecond arithmetic is done in Long, so a large seconds value cannot overflow
            // Int.
            val timer = object : CountDownTimer(seconds * 1000L, 1000L) {
                override fun onFinish() {
                    updateConferenceCountdownViews(0)
                    conferenceRemainingSeconds = 0
                    bottomBarHelper.refresh()
                    SoundPlayer().play("asset:///call_end_190826.m4a")
                    if (!isCrowdMember) {
                        val currentRoomId = roomState?.roomDetail?.getRoom()?.getId()
                        val currentApplicationId = getApplicationId()
                        if (!currentRoomId.isNullOrEmpty() && !currentApplicationId.isNullOrEmpty()) {
                            RoomExitHelper.sayHelloIfNeeded(currentRoomId, currentApplicationId,
                                    roomState?.roomDetail?.getMembers()?.size)
                        }
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The view is driven by the timer's own remaining time, e.g. 299999 ms shows
                    // 299 s. conferenceRemainingSeconds is decremented separately, once per tick,
                    // for onBackPressed and the hint check.
                    updateConferenceCountdownViews((millisUntilFinished / 1000).toInt())
                    conferenceRemainingSeconds = getConferenceRemainingSeconds() - 1
                    onConferenceCountdownTick(getConferenceRemainingSeconds())
                }
            }
            timer.start()
            conferenceTimer = timer
        } else {
            // A null, zero or negative value means no conference time, which lets the back key
            // work normally again.
            conferenceRemainingSeconds = 0
        }
    }

    fun reloadRoomMembers(targetApplicationId: String?, targetRoomId: String?, force: Boolean = false) {
        // Posted so the member reload starts on the main thread; it is dropped if the message list
        // view is already released.
        messageRecyclerView?.post {
            dataPresenter.loadRoomMembers(targetApplicationId, targetRoomId, force)
        }
    }

    fun onRoomMembersLoaded(room: RoomBundle?, crowdMembers: ParlorInfo2?, agoraMembers: IdListRequest?) {
        val data = roomState
        if (data != null) {
            // Only the room detail, crowd members and mic members are replaced. The other parts
            // of the last full load stay as they were.
            data.roomDetail = room
            data.crowdMembers = crowdMembers
            data.agoraMembers = agoraMembers
            data.updateMaskedBallMenuHelperValues()
        }
        refreshGroupInfo()
        bottomBarHelper.refresh()
    }

    fun onMoreMessagesLoaded(messages: List<EMMessage>?) {
        if (!messages.isNullOrEmpty()) {
            // Positions are captured before the adapter refresh, so they describe the list as it
            // was before older messages were added.
            val layoutManager = messageRecyclerView?.layoutManager as? LinearLayoutManager
            var lastVisiblePosition = -1
            val lastCompletelyVisiblePosition: Int
            if (layoutManager != null) {
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            } else {
                lastCompletelyVisiblePosition = -1
            }
            refreshMessageList()
            scrollAfterLoadMore(lastVisiblePosition, lastCompletelyVisiblePosition, messages.size)
        }
    }

    // keeps the message that was on screen in place after older messages were added on top
    private fun scrollAfterLoadMore(lastVisiblePosition: Int, lastCompletelyVisiblePosition: Int, loadedCount: Int) {
        // Worked example with 20 older messages loaded on top. If item 5 was the last visible one
        // and fully shown, the target is 20 + 5 - 1 = 24. If item 5 was only partly shown and item
        // 4 was the last full one, the target is 20 + 4 = 24. If no item was fully shown, it is 20
        // + 5 - 1 = 24.
        var position = loadedCount
        if (lastVisiblePosition >= 0) {
            if (lastVisiblePosition == lastCompletelyVisiblePosition) {
                position += lastVisiblePosition
                position--
            } else if (lastCompletelyVisiblePosition >= 0) {
                position += lastCompletelyVisiblePosition
            } else {
                position += lastVisiblePosition
                position--
            }
        } else {
            // With no layout manager, or nothing visible, this lands on the last of the newly
            // loaded messages: 20 loaded gives position 19.
            position--
        }
        scrollToPosition(position)
    }

    private fun becomeRoomMember(event: BecomeRoomMemberEvent) {
        val newApplicationId = event.getApplicationId()
        if (!newApplicationId.isNullOrEmpty()) {
            isCrowdMember = false
            isTourist = false
            applicationId = newApplicationId
            roomState?.isCrowdMember = (false)
            roomState?.isTourist = (false)
            val conference = ConferenceHelper.getCurrentConference()
            if (conference != null && conference.topicId == topicId && conference.chatId == chatId) {
                conference.isCrowdMember = false
                conference.isTourist = false
                conference.applicationId = newApplicationId
                // The running conference for this chat is moved to the member role with the new
                // application id. A conference for another chat is left alone.
                GroupChatRoleHelper.fetchGroupChatInfo(conference.conferenceId, applicationId)
            }
            // Same as joinRoom: the arguments carry the new application id and role, so recreation
            // restores them.
            val fragmentArguments = arguments
            if (fragmentArguments != null) {
                fragmentArguments.putBoolean("is-crowd-member", false)
                fragmentArguments.putBoolean("is-tourist", false)
                fragmentArguments.putString("application-id", newApplicationId)
            }
            bottomBarHelper.refresh()
            groupInfoViewHelper?.updateRaiseHandButton()
            ConferenceHelper.onRoleChanged()
            refreshData()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_group_chat_detail
    }

    companion object {

        /**
         * The bundle keys here must match those read in initData and rewritten by joinRoom and
         * becomeRoomMember.
         */
        fun newInstance(isCrowdMember: Boolean = false, isTourist: Boolean = false, topicId: String,
                        applicationId: String? = null, roomId: String? = null, chatId: String,
                        enableCreateOrJoinConferenceAutomatically: Boolean = false, sourcePageName: String? = null,
                        sourcePageType: String? = null, sourceElement: String? = null,
                        sourceSection: String? = null): GroupChatDetailFragment {
            val fragment = GroupChatDetailFragment()
            val bundle = SourceBundleHelper.createBundle(sourcePageName, sourceSection, null, sourceElement,
                    sourcePageType, null)
            bundle.putBoolean("is-crowd-member", isCrowdMember)
            bundle.putBoolean("is-tourist", isTourist)
            bundle.putString("topic-id", topicId)
            bundle.putString("application-id", applicationId)
            bundle.putString("room-id", roomId)
            bundle.putString("chat-id", chatId)
            bundle.putBoolean("enable-create-or-join-conference-automatically", enableCreateOrJoinConferenceAutomatically)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Opens a member's room page; ref, refId and bottom name where the user came from.
         */
        fun create(topicId: String, applicationId: String?, chatId: String, ref: String? = null,
                   refId: String? = null, bottom: String? = null): GroupChatDetailFragment {
            return newInstance(topicId = topicId, applicationId = applicationId, chatId = chatId,
                    sourcePageName = ref, sourceElement = refId, sourceSection = bottom)
        }

        /**
         * Text messages show when they have no conference op, a sysinfo op or a like op, and

         * question messages show only when their text body is non-empty. Images always show; every
         * other type, and null, does not.
         */
        fun isDisplayableMessage(message: EMMessage?): Boolean {
            if (message != null && message.type == EMMessage.Type.TXT) {
                val isDisplayable = when (message.getStringAttribute("gk_conference_op", null)) {
                    null -> true
                    "gk_sysinfo", "gk_like" -> true
                    "gk_question" -> !(message.body as? EMTextMessageBody)?.message.isNullOrEmpty()
                    else -> false
                }
                if (isDisplayable) {
                    return true
                }
            }
            return message?.type == EMMessage.Type.IMAGE
        }
    }

    internal class KeyboardLayoutListener(
        private val messagesRecyclerView: RecyclerView,
        private val groupChatDetailFragment: GroupChatDetailFragment
    ) :
        View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The bottom edge is compared across layouts. A shrink of at least 250 px counts as
            // the keyboard opening, and a growth of more than 250 px counts as it closing.
            if (oldBottom - bottom >= 250) { // keyboard up
                DebugLog.debug("GroupChatDetailFragment", "打开键盘")
                // The scroll is skipped until the list has a non-zero height.
                if (messagesRecyclerView.height > 0) {
                    groupChatDetailFragment.scrollToBottomDelayed()
                }
            } else if (bottom - oldBottom > 250) { // keyboard down
                DebugLog.debug("GroupChatDetailFragment", "关闭键盘")
                // After closing, the scroll waits 500 ms.
                groupChatDetailFragment.scrollToBottomDelayed(500)
            } else if (oldTop - top > 0) {
                DebugLog.debug("GroupChatDetailFragment", "收起头像或手卡")
            } else if (oldTop != 0 && top - oldTop > 0) {
                DebugLog.debug("GroupChatDetailFragment", "展开头像或手卡")
            }
        }
    }

    internal object ShowVisitorEventAction : Action1<OkResponse> {

        override fun call(response: OkResponse?) {
            // A null response, or ok being false or null, posts nothing.
            if (response?.ok == true) {
                RxBus.post(VisitorRefreshEvent())
            }
        }
    }

    internal object NoopEventAction : Action1<LeftTimesInfo> {

        override fun call(model: LeftTimesInfo?) {}
    }

    internal object NoopModelAction : Action1<PlaceholderEventO> {

        override fun call(model: PlaceholderEventO?) {}
    }

    /**
     * The subclass keeps ArrayList<String> available to Gson at runtime, which erasure would
     * otherwise drop.
     */
    class StringListTypeToken : TypeToken<ArrayList<String>>()

    /**
     * The current user is the room's admin (its owner).
     */
    private fun RoomState.isRoomAdmin(): Boolean = !adminUserId.isNullOrEmpty() && adminUserId == currentUserId

    /**
     * Goes back only while this fragment is still the activity's secondary fragment.
     */

    internal class BackIfFragmentMatchesRunnable(
        private val activity: GKActivity,
        private val fragment: GroupChatDetailFragment
    ) : Runnable {
        override fun run() {
            // The check runs when the runnable fires, so a late run cannot pop some other screen.
            if (activity.secondaryFragment == fragment) {
                activity.onBackPressed()
            }
        }
    }
}
