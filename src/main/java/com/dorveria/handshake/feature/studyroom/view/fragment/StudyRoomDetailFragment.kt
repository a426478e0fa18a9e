/*
 * Shows one study room: it loads the room's details, its member and audience lists and its chat
 * history, renders them in a message list, and reacts to chat events while the user keeps a focus
 * task. onReadArguments reads the room id, wires LiveData observers that redraw the header and
 * list, registers the lifecycle helpers and adds chat message and group listeners; onReset removes
 * those listeners and stops the timers. Becoming visible or resumed schedules joinRoomOrTip, which
 * runs loadRoomInfo: a zip of four requests that fill the view model and its readiness flags.
 * Command messages, RxBus events and the back key then drive member refreshes, task status
 * requests, countdowns and leave dialogs.
 */
package com.dorveria.handshake.feature.studyroom.view.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMGroupChangeListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.feature.chat.model.MessageWrapper as ChatMessageChangedEvent
import com.dorveria.handshake.feature.chat.model.ChatMessageItem
import com.dorveria.handshake.feature.chat.model.MessageHolder as ChatMessageRefreshEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.chat.listener.LoggingGroupChangeListener
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.chat.adapter.MessageAdapter
import com.dorveria.handshake.app.studyroom.data.StudyRoomMessages
import com.dorveria.handshake.app.studyroom.data.DurationSource as StudyRoomTaskHelper
import com.dorveria.handshake.room.ProfileViewModel as StudyRoomDetailViewModel
import com.dorveria.handshake.room.RoomIdHolder as StudyRoomMemberChangedEvent
import com.dorveria.handshake.room.IdLabelPair as TaskStatusChangedEvent
import com.dorveria.handshake.studyroom.recyclerview.scrollToLastPositionForRecyclerView as scrollToLastPosition
import com.dorveria.handshake.studyroom.recyclerview.scrollToPreviousPositionForRecyclerView as scrollToPreviousPosition
import com.dorveria.handshake.boards.model.MessageLimit
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.chat.ChatClient
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.feature.maskedball.model.chat.fetchBoardDetail
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.view.helper.ChatMessageMenuHelper
import com.dorveria.handshake.feature.studyroom.controller.StudyRoomHeartbeatHelper
import com.dorveria.handshake.feature.studyroom.controller.StudyRoomSleepHelper
import com.dorveria.handshake.feature.studyroom.controller.StudyRoomTaskFocusDurationHelper
import com.dorveria.handshake.feature.studyroom.controller.StudyRoomVoicePlayHelper
import com.dorveria.handshake.feature.studyroom.controller.StudyRoomVoiceRecordHelper
import com.dorveria.handshake.feature.studyroom.controller.StudyRoomVoiceSendHelper
import com.dorveria.handshake.feature.studyroom.helper.SRApplySeatHelper
import com.dorveria.handshake.feature.studyroom.helper.SRChatClient
import com.dorveria.handshake.feature.studyroom.helper.SROptionsMenuHelper
import com.dorveria.handshake.feature.studyroom.helper.SRShareHelper
import com.dorveria.handshake.feature.studyroom.view.dialogfragment.SubTitleDialogFragment
import com.dorveria.handshake.feature.studyroom.view.viewhelper.SRKeyboardHelper
import com.dorveria.handshake.feature.studyroom.view.viewhelper.StudyRoomDetailBottomBarViewHelper
import com.dorveria.handshake.flashbus.FlashBusv2NetManager
import com.dorveria.handshake.api.studyroom.StudyRoomApi
import com.dorveria.handshake.model2.OkResponse
import com.dorveria.handshake.model2.KickMemberRequest as RoomActionRequest
import com.dorveria.handshake.model2.RoomDetail
import com.dorveria.handshake.model2.RoomMember
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func4
import rx.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Fragment for one study room; it also takes back presses so that leaving during a focus task can
 * be confirmed or reported first.
 */
class StudyRoomDetailFragment : FDFragment(), BackPressHandler {

    /**
     * Set from the arguments in onReadArguments. It stays null if newInstance was bypassed, and
     * then joinRoomOrTip, refreshMemberList, refreshAudienceList and quitRoom all do nothing.
     */
    var roomId: String? = null
        private set

    /**
     * Created in onReadArguments; every render, load and listener callback below reads it, so none
     * of them may run before that method.
     */
    lateinit var viewModel: StudyRoomDetailViewModel
        private set

    // 房间信息加载中
    private var roomInfoLoading = false

    /**
     * View references are filled in onInitViews and cleared in clearViews, so any code that
     * touches them must tolerate null between those two calls.
     */
    private var avatarImageView: ImageView? = null
    private var backgroundImageView: ImageView? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Queues errors from the arms of the zip in loadRoomInfo so they are shown together, one toast
     * call each, once the zip emits; the queue is emptied as it is shown.
     */
    private val errors = mutableListOf<Throwable>()

    /**
     * An empty or failed avatar URL and the loading state all show bg_head, and loaded images are
     * cached in memory and on disk.
     */
    private val avatarDisplayOptions = DisplayImageOptions.Builder().apply {
        showImageOnLoading(R.drawable.bg_head)
        showImageForEmptyUri(R.drawable.bg_head)
        showImageOnFail(R.drawable.bg_head)
        cacheInMemory(true)
        cacheOnDisk(true)
    }.build()

    private val backgroundDisplayOptions = BitmapUtils.defaultOptions()

    private val studyRoomVoiceRecordHelper = StudyRoomVoiceRecordHelper()

    /**
     * Kept in fields so that onReset can remove exactly the listeners that onReadArguments
     * registered with EMClient.
     */
    private var hxMessageListener: EMMessageListener? = null
    private var hxGroupChangeListener: EMGroupChangeListener? = null

    /**
     * lateinit because it is built in onReadArguments; onShow and onHide call it, so they depend
     * on that method having run first.
     */
    private lateinit var studyRoomVoicePlayHelper: StudyRoomVoicePlayHelper

    /**
     * Created in onReadArguments after keyboardHelper, which it needs; both clearViews and
     * onInitViews use it.
     */
    private lateinit var bottomBarViewHelper: StudyRoomDetailBottomBarViewHelper

    /**
     * Guard that lets only one task status request run at a time; cleared in doAfterTerminate
     * whether the request succeeds or fails.
     */
    private var taskRequesting = false

    /**
     * Drives viewModel.countLive after a successful pause; cancelled by resetCountdown and
     * onReset.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * Guards refreshMemberList and refreshAudienceList against overlapping requests; each flag is
     * cleared when its request terminates.
     */
    private var loadingMemberList = false

    private var loadingMentorList = false

    /**
     * One-shot 60-second timer that sets promptLive; promptTimerStarted keeps it from being
     * created twice for the same instance, and nothing in this class sets that flag back to false.
     */
    private var waitTimer: CountDownTimer? = null

    private var promptTimerStarted = false

    companion object {

        private const val ARG_ROOM_ID = "room-id"

        /**
         * The room id stored here is read back both by onReadArguments and by getClassName.
         */
        fun newInstance(roomId: String): StudyRoomDetailFragment {
            val fragment = StudyRoomDetailFragment()
            val arguments = Bundle()
            arguments.putString(ARG_ROOM_ID, roomId)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_study_room_detail
    }

    /**
     * Reads the room id straight from the arguments, so the name is correct even before
     * onReadArguments, and two instances for different rooms yield different names.
     */
    override fun getClassName(): String {
        val roomId = arguments?.getString(ARG_ROOM_ID)
        return "${StudyRoomDetailFragment::class.java.name}@roomId:$roomId"
    }

    /**
     * Releases the view references and the helpers' views; bottomBarViewHelper is lateinit, so
     * this requires onReadArguments to have run.
     */
    override fun clearViews() {
        super.clearViews()
        avatarImageView = null
        backgroundImageView = null
        recyclerView = null
        bottomBarViewHelper.unbindViews()
        studyRoomVoiceRecordHelper.release()
    }

    /**
     * Undoes the listener registrations from onReadArguments and stops both timers; resetCountdown
     * also sets countLive back to null.
     */
    override fun onReset() {
        super.onReset()
        EMClient.getInstance().chatManager().removeMessageListener(hxMessageListener)
        EMClient.getInstance().groupManager().removeGroupChangeListener(hxGroupChangeListener)

        waitTimer?.cancel()
        waitTimer = null

        resetCountdown()
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        roomId = arguments?.getString(ARG_ROOM_ID)

        // The view model is scoped to this fragment, so the observers below and the helpers share
        // one instance.
        viewModel = ViewModelProvider(this).get(StudyRoomDetailViewModel::class.java)

        // A new room detail redraws the avatar, background, title and list together; the other
        // three observers only redraw the list.
        viewModel.userInfoLive.observe(this, Observer<RoomDetail> {
            // 更新头像
            loadAvatar()
            // 更新背景
            loadBackground()
            // 更新标题
            renderTitle()

            renderRecyclerView()
        })

        viewModel.tagsLive.observe(this, Observer<List<RoomMember?>> {
            renderRecyclerView()
        })

        viewModel.itemsLive.observe(this, Observer<List<RoomMember?>> {
            renderRecyclerView()
        })

        viewModel.titleLive.observe(this, Observer<String> {
            renderRecyclerView()
        })
        // Lifecycle observers follow the fragment's lifecycle; later helpers take earlier ones as
        // constructor arguments, so the order of creation below matters.
        lifecycle.addObserver(SRMemberHelper())
        lifecycle.addObserver(SRRadioMemberHelper())
        // 初始化申请上麦助手
        val applySeatHelper = SRApplySeatHelper(object : SRApplySeatHelper.ApplySeatCallback {

            // After a successful seat application the bottom bar is expanded and the room is
            // reloaded, so the new seat state shows.
            override fun onApplied() {
                bottomBarViewHelper.setCollapsed(false)
                joinRoomOrTip()
            }
        })
        lifecycle.addObserver(applySeatHelper)
        // 初始化聊天（文字/语音）助手
        val chatClient = SRChatClient(object : ChatClient.ChatStateListener {

            // Resumes the bottom bar, which clears the input, and scrolls to the bottom so the
            // pending message is visible. onAllSent only redraws, without scrolling.
            override fun onMessageStarted() {
                bottomBarViewHelper.onResume()
                renderRecyclerView(true)
            }

            override fun onAllSent() {
                renderRecyclerView(false)
            }

            override fun onMessageSucceeded() {
                renderRecyclerView(true)
            }
        })
        lifecycle.addObserver(chatClient)

        // Hyphenate calls these callbacks off the UI thread; the handlers below switch threads
        // themselves before touching views or LiveData.
        hxMessageListener = object : LoggingMessageListener("StudyRoomDetailFragment") {

            override fun onCmdMessageReceived(list: MutableList<EMMessage>?) {
                super.onCmdMessageReceived(list)
                handleCmdMessages(list)
            }

            override fun onMessageReceived(list: MutableList<EMMessage>?) {
                super.onMessageReceived(list)
                handleMessages(list)
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(hxMessageListener)

        hxGroupChangeListener = object : LoggingGroupChangeListener("StudyRoomDetailFragment") {

            // 有人主动离开时
            override fun onMemberExited(group: String?, member: String?) {
                super.onMemberExited(group, member)
                // Membership changes reload the whole room on the UI thread; joinRoomOrTip ignores
                // the call while a load is already running.
                activity?.runOnUiThread { joinRoomOrTip() }
            }

            // 有人加入时
            override fun onMemberJoined(group: String?, member: String?) {
                super.onMemberJoined(group, member)
                activity?.runOnUiThread { joinRoomOrTip() }
            }

            // 有人被踢时
            override fun onUserRemoved(group: String?, roomName: String?) {
                super.onUserRemoved(group, roomName)
                activity?.runOnUiThread {
                    // If the fragment is not in front (not resumed, not visible, or being removed)
                    // the room is reloaded; otherwise one back stack entry is popped. The kicked
                    // event is tracked in both cases.
                    if (!this@StudyRoomDetailFragment.isResumed
                        || !this@StudyRoomDetailFragment.isVisible
                        || this@StudyRoomDetailFragment.isRemoving) {
                        joinRoomOrTip()
                    } else {
                        popBackStackCount(1)
                    }
                    // 房间被踢出
                    val map = HashMap<String, Any?>()
                    map["type"] = "kicked"
                    map["room_id"] = roomId
                    SensorsAnalytics.getInstance().track("quitKeepRoom", map)
                }
            }
        }
        EMClient.getInstance().groupManager().addGroupChangeListener(hxGroupChangeListener)
        // 语音消息播放助手
        studyRoomVoicePlayHelper = StudyRoomVoicePlayHelper()
        lifecycle.addObserver(studyRoomVoicePlayHelper)
        // 键盘状态助手
        val keyboardHelper = SRKeyboardHelper(chatClient)
        lifecycle.addObserver(keyboardHelper)
        // 底部栏助手
        bottomBarViewHelper =
            StudyRoomDetailBottomBarViewHelper(keyboardHelper)
        lifecycle.addObserver(bottomBarViewHelper)
        lifecycle.addObserver(studyRoomVoiceRecordHelper)
        lifecycle.addObserver(StudyRoomVoiceSendHelper())
        lifecycle.addObserver(ChatMessageMenuHelper())
        lifecycle.addObserver(SROptionsMenuHelper())
        // The heartbeat helper gets the room id read above, so it must be created after roomId is
        // assigned.
        lifecycle.addObserver(StudyRoomHeartbeatHelper(roomId))
        lifecycle.addObserver(StudyRoomTaskFocusDurationHelper())
        lifecycle.addObserver(SRShareHelper())
        lifecycle.addObserver(StudyRoomSleepHelper())
    }

    /**
     * Binds the views, then draws whatever the view model already holds, so a recreated view shows
     * cached data before any reload finishes.
     */
    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        avatarImageView = findViewById(R.id.image_view_avatar)
        backgroundImageView = findViewById(R.id.image_view_background)
        recyclerView = findViewById(R.id.recycler_view)
        // The adapter is attached before the first renderRecyclerView, which does nothing while
        // the adapter is not a MessageAdapter.
        setupRecyclerView()

        // 加载头像
        loadAvatar()
        // 加载背景
        loadBackground()
        // 更新标题
        renderTitle()
        // 渲染 RecyclerView
        renderRecyclerView()
        // 渲染底部栏视图
        bottomBarViewHelper.bindViews()

        studyRoomVoiceRecordHelper.bindViews()
    }

    /**
     * Each time the fragment is shown it may schedule a room load and resumes voice playback.
     */
    override fun onShow() {
        super.onShow()
        joinOrTip()
        studyRoomVoicePlayHelper.onResume()
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // The chat events are filtered to the current chat room id; when userInfo is still null
        // the filter compares with null, so only events whose conversation id is null pass.
        addSubscription(bindToLifecycle(RxBus.observe(ChatMessageItem::class.java))
            .filter(Func1<ChatMessageItem, Boolean> { it.message.conversationId() == viewModel.userInfo?.chatRoomId })
            .subscribe(Action1<ChatMessageItem> {
                // A new chat item scrolls to the bottom; the changed and refresh events below only
                // redraw the list and keep the scroll position.
                renderRecyclerView(true)
            }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(ChatMessageChangedEvent::class.java))
            .filter(Func1<ChatMessageChangedEvent, Boolean> { it.message.conversationId() == viewModel.userInfo?.chatRoomId })
            .subscribe(Action1<ChatMessageChangedEvent> {
                renderRecyclerView()
            }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(ChatMessageRefreshEvent::class.java))
            .filter(Func1<ChatMessageRefreshEvent, Boolean> { it.message.conversationId() == viewModel.userInfo?.chatRoomId })
            .subscribe(Action1<ChatMessageRefreshEvent> {
                renderRecyclerView()
            }, IgnoreThrowableAction()))
        // A member change for this room id reloads only the member list, not the audience list.
        addSubscription(bindToLifecycle(RxBus.observe(StudyRoomMemberChangedEvent::class.java))
            .filter(Func1<StudyRoomMemberChangedEvent, Boolean> { it.roomId == roomId })
            .subscribe(Action1<StudyRoomMemberChangedEvent> {
                refreshMemberList()
            }, IgnoreThrowableAction()))
        // Only events whose number equals this fragment's hashId are taken; the event's label is
        // passed on as the new task status.
        addSubscription(bindToLifecycle(RxBus.observe(TaskStatusChangedEvent::class.java))
            .filter(Func1<TaskStatusChangedEvent, Boolean> { it.number == hashId })
            .subscribe(Action1<TaskStatusChangedEvent> {
                sendTaskStatusChangedMessage(it.label)
            }, IgnoreThrowableAction()))
    }

    override fun onHide() {
        super.onHide()
        studyRoomVoicePlayHelper.onPause()
    }

    /**
     * Calls joinOrTip both here and in onShow; because joinRoomOrTip checks roomInfoLoading, the
     * two calls do not start overlapping loads once one is in flight.
     */
    override fun onResume() {
        super.onResume()
        joinOrTip()
    }

    /**
     * Returns true when a dialog is shown and false after quitRoom. A null focus or task duration
     * counts as 0, so a task with both null takes the finished branch because 0 >= 0. Example:
     * duration 1500 and focusDuration 900 lead to showTaskStartingDialog(600).
     */
    override fun onBackPressed(): Boolean {
        val memberOkTask = viewModel.findTagItem()
        val taskStatus = memberOkTask?.status
        return if (memberOkTask != null && (taskStatus == "paused" || taskStatus == "running")) {
            val focusDuration = memberOkTask.focusDuration ?: 0
            val taskDuration = memberOkTask.duration ?: 0
            if (focusDuration >= taskDuration) {
                // Returns the dialog helper's result straight away: true the first time the dialog
                // is shown, false on later presses, which quit at once.
                return showTaskFinishDialogOrQuit()
            } else {
                showTaskStartingDialog(taskDuration - focusDuration)
            }
            true
        } else {
            // Any other case, including no task or a task that is not paused or running, sends the
            // quit request and returns false.
            quitRoom()
            false
        }
    }

    private fun joinOrTip() {
        // The load is scheduled only while the fragment is in front and the view model is not yet
        // fully ready; the delay uses refreshDelay in milliseconds.
        if (isResumed && isVisible && !viewModel.isAllReady) {
            addSubscription(bindToLifecycle(Observable.timer(refreshDelay, TimeUnit.MILLISECONDS))
                .subscribe(Action1<Long> { joinRoomOrTip() }, IgnoreThrowableAction()))
        }
    }

    private fun joinRoomOrTip() {
        val roomId = roomId
        // roomInfoLoading is set before the load and cleared in the zip's doAfterTerminate, so
        // repeated calls cannot start a second load while one is running.
        if (!roomId.isNullOrEmpty() && !roomInfoLoading) {
            roomInfoLoading = true
            loadRoomInfo(roomId)
        }
    }

    /**
     * Cancels any earlier timer first so that only one countdown drives countLive. The value
     * starts at 300 and each tick, about once a second over the 300000 ms run, takes one off. On
     * finish it goes to null and the member list is reloaded.
     */
    private fun startCountdown() {
        countdownTimer?.cancel()
        countdownTimer = null
        viewModel.countLive.setValue(300)

        countdownTimer = object : CountDownTimer(300000L, 1000L) {
            override fun onFinish() {
                viewModel.countLive.setValue(null)
                refreshMemberList()
            }

            override fun onTick(millisUntilFinished: Long) {
                val remainTimeLive = viewModel.countLive
                val remainTime: Int? = viewModel.countLive.getValue()
                // A null value stays null, so resetCountdown racing a tick cannot restart the
                // count.
                remainTimeLive.setValue(if (remainTime != null) remainTime - 1 else null)
            }
        }.start()
    }

    private fun resetCountdown() {
        countdownTimer?.cancel()
        countdownTimer = null
        viewModel.countLive.setValue(null)
    }

    /**
     * Starts only once for each fragment instance, and only when the view model allows prompts.
     * The tick interval equals the full 60000 ms, so onTick has nothing to do and only onFinish
     * sets promptLive.
     */
    private fun startPromptTimer() {
        if (!promptTimerStarted && viewModel.isPromptEnabled) {
            promptTimerStarted = true
            waitTimer = object : CountDownTimer(60000L, 60000L) {
                override fun onFinish() {
                    viewModel.promptLive.setValue(true)
                }

                override fun onTick(millisUntilFinished: Long) {
                }
            }.start()
        }
    }

    /**
     * 渲染通知任务完成的消息
     */
    private fun renderNotifyTaskFinishMessage(message: EMMessage) {
        // Runs on the UI thread because it is reached from the Hyphenate command callback.
        activity?.runOnUiThread {
            val messageUserId = message.getStringAttribute("user_id", null)
            val userId = UserSession.getAccount()?.uid

            val memberOkTask = viewModel.findTagItem()

            // The dialog is shown only for a message whose user_id equals the signed-in user,
            // while that user's task is running and the fragment is resumed and visible; every
            // other message is dropped.
            if (messageUserId.isNullOrEmpty() || messageUserId != userId || memberOkTask == null || memberOkTask.status != "running" ||
                !this@StudyRoomDetailFragment.isResumed || !this@StudyRoomDetailFragment.isVisible) {
                return@runOnUiThread
            }
            val duration = memberOkTask.duration ?: 0
            val durationMinute = duration / 60
            val durationSecond = duration % 60
            // Formats seconds as minutes and a two-digit seconds field: duration 1500 gives 25:00,
            // and 65 gives 1:05.
            val formattedTime = "$durationMinute:${durationSecond / 10}${durationSecond % 10}"
            val builder = BuilderDialogFragment.Builder()
            builder.title = "专注时间已达成，可以休息啦！"
            builder.confirmText = "继续专注"
            builder.subtitle = "开始休息"
            builder.cancelable = false
            SubTitleDialogFragment.create(builder,
                "本次已专注：<font color=\"${R.color.zh_next_main}\"><b>$formattedTime</b></font>")
                .bindCancelButton()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Boolean> { ok ->
                    if (ok == true) {
                        // When the dialog's observable yields true the task is reported as ended;
                        // any other result leaves it running.
                        sendTaskStatusChangedMessage("end")
                    }
                }, IgnoreThrowableAction())
        }
    }

    /**
     * Nothing is done until the room detail with its chat room id has loaded. Messages for other
     * conversations are skipped, and each message takes the first matching branch of the when.
     */
    private fun handleCmdMessages(list: List<EMMessage>?) {
        val conversationId = viewModel.userInfo?.chatRoomId
        if (conversationId.isNullOrEmpty()) {
            return
        }

        var refreshAll = false
        var taskStatusChanged = false
        var taskFinished = false
        if (list != null) {
            for (message in list) {
                if (message == null || message.to != conversationId) {
                    continue
                }
                when {
                    StudyRoomMessages.isApplySeatMessage(message) -> {
                        refreshAll = true
                    }
                    StudyRoomMessages.isTaskStatusChangedMessage(message) -> {
                        taskStatusChanged = true
                    }
                    StudyRoomMessages.isNotifyTaskFinishMessage(message) -> {
                        renderNotifyTaskFinishMessage(message)
                        taskFinished = true
                    }
                }
            }
        }
        // An apply-seat message reloads both lists and overrides the other flags. Example: a batch
        // with one task-status message and one apply-seat message refreshes members and audience
        // once each.
        if (refreshAll) {
            refreshMemberList()
            refreshAudienceList()
        } else if (taskStatusChanged || taskFinished) {
            refreshMemberList()
        }
    }

    /**
     * Only checks whether any message in the batch belongs to this chat room; one match causes a
     * single redraw, posted to the UI thread and scrolled to the bottom.
     */
    private fun handleMessages(list: List<EMMessage>?) {
        val conversationId = viewModel.userInfo?.chatRoomId
        if (conversationId.isNullOrEmpty()) {
            return
        }
        val message = list?.firstOrNull { it?.to == conversationId }
        if (message != null) {
            recyclerView?.post { renderRecyclerView(true) }
            // Messages are marked read only while the user can actually see the room.
            if (isResumed && isVisible) {
                markRead(conversationId)
            }
        }
    }

    /**
     * Loads all conversations before the lookup so that getConversation can find this one, then
     * marks it read and posts ConversationRef for other screens.
     */
    private fun markRead(conversationId: String?) {
        if (conversationId.isNullOrEmpty()) {
            return
        }
        EMClient.getInstance().chatManager().loadAllConversations()
        val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
        if (conversation != null) {
            conversation.markAllMessagesAsRead()
            RxBus.post(ConversationRef(conversationId))
        }
    }

    /**
     * Four requests run in parallel, and each arm turns its error into null through onErrorReturn,
     * so one failure does not cancel the others. The chat history follows the room detail because
     * it needs chatRoomId; a failed detail passes null, and loading the messages then yields null.
     */
    private fun loadRoomInfo(roomId: String) {
        val obsRoomInfo = fetchRoomInfo(roomId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1<RoomDetail> { roomDetail ->
                viewModel.cacheReady = true
                viewModel.userInfoLive.setValue(roomDetail)
                val tracker = SA_APP_VIEW_SCREEN_HELPER
                tracker.pageName = "无声房间"
                tracker.topicName = roomDetail?.name
                tracker.roomId = roomId
                tracker.track()
            })
            .doOnError(Action1<Throwable> { e ->
                viewModel.cacheReady = false
                errors.add(e)
            })
            .onErrorReturn(Func1<Throwable, RoomDetail?> { null })
            .flatMap(Func1<RoomDetail?, Observable<List<EMMessage>?>> { roomDetail ->
                loadAllMessages(roomDetail?.chatRoomId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(Action1<List<EMMessage>?> {
                        // Marks the view model initialized once the history request has emitted,
                        // even if it emitted null.
                        viewModel.setInitialized(true)
                        renderRecyclerView()
                    })
                    .doOnError(Action1<Throwable> { e ->
                        viewModel.cacheReady = false
                        errors.add(e)
                    })
                    .onErrorReturn(Func1<Throwable, List<EMMessage>?> { null })
            })

        val obsMemberList = fetchMembers(roomId, "member")
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1<List<RoomMember>> { users ->
                viewModel.uiReady = true
                viewModel.tagsLive.setValue(users)
            })
            .doOnError(Action1<Throwable> { e ->
                viewModel.uiReady = false
                errors.add(e)
            })
            .onErrorReturn(Func1<Throwable, List<RoomMember>?> { null })

        val obsAudienceList = fetchMembers(roomId, "audience")
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1<List<RoomMember>> { users ->
                viewModel.networkReady = true
                viewModel.itemsLive.setValue(users)
            })
            .doOnError(Action1<Throwable> { e ->
                viewModel.networkReady = false
                errors.add(e)
            })
            .onErrorReturn(Func1<Throwable, List<RoomMember>?> { null })

        val obsMessageLimit = fetchBoardDetail()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1<MessageLimit?> { messageLimit ->
                viewModel.profile = messageLimit
            })
            .onErrorReturn(Func1<Throwable, MessageLimit?> { null })

        // The four emissions are combined into one, and the message limit is dropped because its
        // arm already stored it in viewModel.profile.
        addSubscription(bindToLifecycle(Observable.zip(
            obsRoomInfo, obsMemberList, obsAudienceList, obsMessageLimit,
            Func4 { messages: List<EMMessage>?, members: List<RoomMember>?, audiences: List<RoomMember>?, _: MessageLimit? ->
                Triple(messages, members, audiences)
            }))
            .doAfterTerminate(Action0 { roomInfoLoading = false })
            .subscribe(Action1<Triple<List<EMMessage>?, List<RoomMember>?, List<RoomMember>?>> {
                val errorToastHandler = HttpErrorToastHandler(this)
                // Shows the queued errors from the arms, oldest first.
                while (errors.isNotEmpty()) {
                    errorToastHandler.call(errors.removeAt(0))
                }
                val viewModel = viewModel
                // The prompt timer starts only after the room detail, the member list and the
                // audience list have all loaded.
                if (viewModel.cacheReady && viewModel.uiReady && viewModel.networkReady) {
                    startPromptTimer()
                }
            }, HttpErrorToastHandler(this)))
    }

    private fun fetchRoomInfo(roomId: String?): Observable<RoomDetail> {
        return FlashBusv2NetManager.getInstance()
            .getService(StudyRoomApi::class.java)
            .getStudyRoom(null, roomId)
            .subscribeOn(Schedulers.io())
    }

    /**
     * The type argument picks the list: "member" feeds tagsLive and "audience" feeds itemsLive.
     */
    private fun fetchMembers(roomId: String?, type: String): Observable<List<RoomMember>> {
        return FlashBusv2NetManager.getInstance().getService(StudyRoomApi::class.java)
            .listStudyRoomMembers(null, roomId, 1, 20, null, null, type)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Builds a room operation request; quitRoom passes a null target id and the op "quit".
     */
    private fun postRoomAction(roomId: String?, targetId: String?, action: String?): Observable<OkResponse> {
        val api = FlashBusv2NetManager.getInstance().getService(StudyRoomApi::class.java)
        val request = RoomActionRequest()
        request.setKickUserId(targetId)
        request.setOp(action)
        return api.kickStudyRoomMember(null, roomId, request)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Reloads only the audience list and updates networkReady, guarded by loadingMentorList;
     * errors are swallowed without a toast.
     */
    private fun refreshAudienceList() {
        val roomId = roomId
        if (!roomId.isNullOrEmpty() && !loadingMentorList) {
            loadingMentorList = true
            addSubscription(bindToLifecycle(fetchMembers(roomId, "audience"))
                .doOnNext(Action1<List<RoomMember>> { users ->
                    viewModel.networkReady = true
                    viewModel.itemsLive.setValue(users)
                })
                .doOnError(Action1<Throwable> {
                    viewModel.networkReady = false
                })
                .doAfterTerminate(Action0 { loadingMentorList = false })
                .subscribe(Action1<List<RoomMember>> { }, IgnoreThrowableAction()))
        }
    }

    /**
     * Reloads only the member list and updates uiReady, guarded by loadingMemberList; errors are
     * swallowed without a toast.
     */
    private fun refreshMemberList() {
        val roomId = roomId
        if (!roomId.isNullOrEmpty() && !loadingMemberList) {
            loadingMemberList = true
            addSubscription(bindToLifecycle(fetchMembers(roomId, "member"))
                .doOnNext(Action1<List<RoomMember>> { users ->
                    viewModel.uiReady = true
                    viewModel.tagsLive.setValue(users)
                })
                .doOnError(Action1<Throwable> {
                    viewModel.uiReady = false
                })
                .doAfterTerminate(Action0 { loadingMemberList = false })
                .subscribe(Action1<List<RoomMember>> { }, IgnoreThrowableAction()))
        }
    }

    /**
     * Sends the new status for the current user's task. The taskRequesting guard drops calls made
     * while a request is running, so a second status sent in that window is lost.
     */
    private fun sendTaskStatusChangedMessage(status: String?) {
        if (taskRequesting) {
            return
        }
        taskRequesting = true
        val memberOkTask = viewModel.findTagItem()
        val taskId = memberOkTask?.id
        addSubscription(bindToLifecycle(StudyRoomTaskHelper.requestFlashBus(taskId, status))
            .doAfterTerminate(Action0 { taskRequesting = false })
            .subscribe(Action1<OkResponse?> { response ->
                if (response?.ok == true) {
                    // Any accepted status other than "pause" clears the countdown. A pause starts
                    // the countdown and stores the task id in draftText, which the analytics below
                    // read as a pause marker.
                    if (status != "pause") {
                        resetCountdown()
                    } else {
                        startCountdown()
                        viewModel.draftText = taskId
                    }
                    refreshMemberList()
                    if (status == "end") {
                        val map = HashMap<String, Any?>()
                        map["room_id"] = roomId
                        map["duration"] = memberOkTask?.duration
                        map["keep_duration"] = memberOkTask?.focusDuration
                        map["content"] = memberOkTask?.name
                        // pause_times is 1 when draftText holds this task's id, meaning a pause
                        // succeeded for it through this view model, and 0 otherwise; it is never
                        // above 1.
                        map["pause_times"] = if (taskId == viewModel.draftText) 1 else 0
                        SensorsAnalytics.getInstance().track("stopKeep", map)
                    }
                }
            }, HttpErrorToastHandler(this)))
    }

    /**
     * The quit request is sent without waiting on the UI, and its result is used only for
     * tracking; errors are ignored.
     */
    private fun quitRoom() {
        val roomId = roomId
        if (!roomId.isNullOrEmpty()) {
            postRoomAction(roomId, null, "quit")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<OkResponse> {
                    val map = HashMap<String, Any?>()
                    map["type"] = null
                    map["room_id"] = roomId
                    SensorsAnalytics.getInstance().track("quitKeepRoom", map)
                }, IgnoreThrowableAction())
        }
    }

    /**
     * 专注目标已达成时离开房间，首次弹框提示，之后直接退出
     */
    private fun showTaskFinishDialogOrQuit(): Boolean {
        // The preference is written as soon as the dialog is shown, not when it is confirmed, so
        // the dialog appears at most once even if it is dismissed another way.
        var shown = false
        if (PrefsStore.getBoolean("has_shown_dialog_for_leaving_finished_task", false)) {
            quitRoom()
        } else {
            val builder = BuilderDialogFragment.Builder()
            builder.title = "专注目标已达成\n离开本房间\n会停止专注"
            builder.secondVisible = false
            builder.subtitle = "知道了，离开"
            builder.cancelable = false
            SubTitleDialogFragment.create(builder)
                .bindCancelButton()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Boolean> { ok ->
                    if (ok == true) {
                        // Quits the room and closes this screen only on confirmation; the back
                        // press has already returned true.
                        quitRoom()
                        popBackStackCount(1)
                    }
                }, IgnoreThrowableAction())
            PrefsStore.putBoolean("has_shown_dialog_for_leaving_finished_task", true)
            shown = true
        }
        return shown
    }

    /**
     * 专注未达成时离开房间的提示
     */
    private fun showTaskStartingDialog(duration: Int) {
        // Formats the remaining seconds as minutes and two-digit seconds, so 600 gives 10:00 and
        // 125 gives 2:05.
        val pretty = "${duration / 60}:${duration % 60 / 10}${duration % 60 % 10}"
        val builder = BuilderDialogFragment.Builder()
        builder.title = "专注期间离开房间或退出APP\n专注会失败"
        builder.confirmText = "离开并放弃"
        builder.subtitle = "继续专注"
        builder.cancelable = false
        SubTitleDialogFragment.create(builder,
            "距专注目标还有<br/><font color=\"${R.color.zh_next_main}\"><b>$pretty</b></font>")
            .bindCancelButton()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1<Boolean> { ok ->
                if (ok == false) {
                    quitRoom()
                    val memberOkTask = viewModel.findTagItem()
                    // 放弃专注
                    val map = HashMap<String, Any?>()
                    map["room_id"] = roomId
                    map["duration"] = memberOkTask?.duration
                    map["keep_duration"] = memberOkTask?.focusDuration
                    map["content"] = memberOkTask?.name
                    map["pause_times"] = if (memberOkTask?.id == viewModel.draftText) 1 else 0
                    SensorsAnalytics.getInstance().track("stopKeep", map)
                    popBackStackCount(1)
                }
            }, IgnoreThrowableAction())
    }

    /**
     * A null userInfo passes a null URI, so the empty-URI option shows bg_head.
     */
    private fun loadAvatar() {
        val account = viewModel.userInfo
        ImageLoader.getInstance().displayImage(account?.head, avatarImageView, avatarDisplayOptions)
    }

    private fun loadBackground() {
        val account = viewModel.userInfo
        ImageLoader.getInstance().displayImage(account?.background, backgroundImageView, backgroundDisplayOptions)
    }

    private fun renderTitle() {
        val account = viewModel.userInfo
        setTitle(account?.name)
    }

    /**
     * Redraws only when the adapter is a MessageAdapter. scrollToBottom is true for new or sent
     * messages and false for edits and reloads.
     */
    private fun renderRecyclerView(scrollToBottom: Boolean = false) {
        (recyclerView?.adapter as? MessageAdapter)?.refresh()
        if (scrollToBottom) {
            recyclerView?.scrollToLastPosition()
        }
    }

    /**
     * Does nothing before onInitViews has found the RecyclerView.
     */
    private fun setupRecyclerView() {
        val recyclerView = recyclerView
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = MessageAdapter(hashId, roomId, viewModel, SA_APP_VIEW_SCREEN_HELPER)

            attachScrollListener()
        }
    }

    private fun attachScrollListener() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // When scrolling stops at the top (it can scroll down but not up), or the content
                // fits without scrolling at all, earlier messages are loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val canScrollDown = recyclerView.canScrollVertically(1)
                    val canScrollUp = recyclerView.canScrollVertically(-1)
                    val isLoadMore = canScrollDown && !canScrollUp
                    if (isLoadMore) {
                        loadMoreMessages()
                    } else if (!canScrollDown && !canScrollUp) {
                        loadMoreMessages()
                    }
                }
            }
        })
    }

    /**
     * The positions are read before the redraw, and the number of loaded messages is then used to
     * restore the user's place. Both positions stay -1 when the layout manager is not a
     * LinearLayoutManager; an empty or null result changes nothing.
     */
    private fun loadMoreMessages() {
        addSubscription(bindToLifecycle(loadEarlierMessages(viewModel.userInfo?.chatRoomId))
            .subscribe(Action1<List<EMMessage>?> { list ->
                if (!list.isNullOrEmpty()) {
                    val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
                    var lastVisiblePosition = -1
                    var lastCompletelyVisiblePosition = -1
                    if (layoutManager != null) {
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                        lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    }
                    renderRecyclerView()
                    recyclerView?.scrollToPreviousPosition(lastVisiblePosition, lastCompletelyVisiblePosition, list.size)
                }
            }, HttpErrorToastHandler(this, true)))
    }

    /**
     * Reads up to 20 messages from the database with a null start id for the first load. It marks
     * the conversation read, posts ConversationRef and always emits exactly once, with null for an
     * empty id or a missing conversation.
     */
    private fun loadAllConversations(conversationId: String?): Observable<List<EMMessage>?> {
        return Observable.unsafeCreate(Observable.OnSubscribe<List<EMMessage>?> { subscriber ->
            if (conversationId.isNullOrEmpty()) {
                subscriber.onNext(null)
                subscriber.onCompleted()
                return@OnSubscribe
            }
            EMClient.getInstance().chatManager().loadAllConversations()
            val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
            if (conversation != null) {
                val messages = conversation.loadMoreMsgFromDB(null, 20)
                conversation.markAllMessagesAsRead()
                RxBus.post(ConversationRef(conversationId))
                subscriber.onNext(messages)
                subscriber.onCompleted()
            } else {
                subscriber.onNext(null)
                subscriber.onCompleted()
            }
        })
    }

    /**
     * Pages back from the oldest message in memory, taken as allMessages[0], loading up to 20
     * older messages from the database; with nothing in memory it falls back to a null start id
     * like the first load.
     */
    private fun getAllMessages(conversationId: String?): Observable<List<EMMessage>?> {
        return Observable.unsafeCreate(Observable.OnSubscribe<List<EMMessage>?> { subscriber ->
            if (conversationId.isNullOrEmpty()) {
                subscriber.onNext(null)
                subscriber.onCompleted()
                return@OnSubscribe
            }
            EMClient.getInstance().chatManager().loadAllConversations()
            val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
            if (conversation != null) {
                val allMessages = conversation.allMessages
                var loadMessageId: String? = null
                if (!allMessages.isNullOrEmpty()) {
                    loadMessageId = allMessages[0].msgId
                }
                val messages = conversation.loadMoreMsgFromDB(loadMessageId, 20)
                conversation.markAllMessagesAsRead()
                RxBus.post(ConversationRef(conversationId))
                subscriber.onNext(messages)
                subscriber.onCompleted()
            } else {
                subscriber.onNext(null)
                subscriber.onCompleted()
            }
        })
    }

    /**
     * Logs in to the chat account first; because of observeOn, the conversation read in flatMap
     * then runs on the main thread.
     */
    private fun loadAllMessages(groupId: String?): Observable<List<EMMessage>?> {
        return HXAccountHelper.loginHxAccountFor()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(Func1<Boolean, Observable<List<EMMessage>?>> { loadAllConversations(groupId) })
    }

    /**
     * Same chain as loadAllMessages, but it pages back to earlier messages for loadMoreMessages.
     */
    private fun loadEarlierMessages(groupId: String?): Observable<List<EMMessage>?> {
        return HXAccountHelper.loginHxAccountFor()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(Func1<Boolean, Observable<List<EMMessage>?>> { getAllMessages(groupId) })
    }
}
