/*
 * Handles a guest (not logged in) user's entry into and exit from a group chat room, and carries
 * the pending room through login. It listens for RxBus events on its host GKActivity. A ChatTarget
 * starts a guest join: it fetches a chat account, logs in with EMClient, makes sure the room is
 * the one being listened to, then shows GroupChatDetailFragment. A LeaveRoomEvent leaves the
 * conference, drops room membership, logs out of chat and can post the room ids under BUNDLE_KEY.
 * A TitleBundleFlagArgs titled BUNDLE_KEY later feeds handleTouristJoin, which only acts once the
 * user is logged in. isJoining and isExiting drop overlapping requests, and the activity is held
 * weakly, so callbacks recheck currentActivity().
 */
package com.dorveria.handshake.feature.groupchat.presenter

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.apiv2.RetrofitClient
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.TopicIdRequest
import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.api2.ListenApi
import com.dorveria.handshake.network.api2.RoomApi
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TextArgs
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.groupchat.model.ChatEmptyMarker
import com.dorveria.handshake.groupchat.model.ChatPlaceholder
import com.dorveria.handshake.groupchat.model.ChatTarget
import com.dorveria.handshake.groupchat.model.LeaveRoomEvent
import com.dorveria.handshake.profile.event.LogoutEvent
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.ErrorMessages
import com.dorveria.handshake.feature.maskedball.model.chat.ImAccountRequests
import com.dorveria.handshake.feature.start.controller.StartFlowController
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Must observe a GKActivity's lifecycle; for any other owner the weak reference holds null and no
 * event subscriptions are made.
 */
class GroupChatTouristPresenter : LifecycleObserver {

    companion object {
        /**
         * Used only as the log tag for DebugLog calls.
         */
        private const val DEBUG_TAG  = "TouristGroupChatPresenter"
        /**
         * Serves as the title filter for incoming TitleBundleFlagArgs and TextArgs and as the
         * title of posted TitleBundleArgs, which ties those events to this presenter.
         */
        private const val BUNDLE_KEY = "TouristGroupChatPresenter"
    }

    // ── 依赖 & 状态 ────────────────────────────────────────────────────────

    private var activityRef:    WeakReference<GKActivity>? = null

    /** 是否正在执行加入群聊 */
    private var isJoining       = false

    /** 是否正在执行退出群聊 */
    private var isExiting       = false

    // ── 生命周期 ───────────────────────────────────────────────────────────

    /**
     * Lifecycle：onCreate
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // A safe cast, so a non-GKActivity owner yields a reference to null instead of throwing.
        activityRef = WeakReference(owner as? GKActivity)
        currentActivity()?.let { subscribeEvents(it) }
    }

    /**
     * Lifecycle：onDestroy
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // After this, currentActivity() returns null, so late callbacks skip their UI work; the
        // isJoining and isExiting flags are not reset here.
        activityRef?.clear()
        activityRef = null
    }

    // ── Internal ───────────────────────────────────────────────────────────

    private fun currentActivity(): GKActivity? = activityRef?.get()

    // ── 订阅事件 ───────────────────────────────────────────────────────────

    private fun subscribeEvents(activity: GKActivity) {
        // 游客加入群聊
        activity.addSubscription(
            activity
                .bindLifecycle(RxBus.observe(ChatTarget::class.java))
                .subscribe(
                    { target ->
                        currentActivity()?.let {
                            // Each handler reads currentActivity() again instead of capturing the
                            // activity, so events arriving after onDestroy do nothing.
                            joinGroupChat(
                                it,
                                target.topicId,
                                target.roomId,
                                target.chatId,
                                target.extra
                            )
                        }
                    },
                    IgnoreThrowableAction()
                )
        )

        // 游客退出群聊
        activity.addSubscription(
            activity
                .bindLifecycle(RxBus.observe(LeaveRoomEvent::class.java))
                .subscribe(
                    { event ->
                        currentActivity()?.let {
                            exitGroupChat(
                                it,
                                event.topicId,
                                event.roomId,
                                event.chatId,
                                event.openEmptyChat,
                                event.receiveNewbieCard
                            )
                        }
                    },
                    IgnoreThrowableAction()
                )
        )

        // 登录成功后处理游客群聊参数
        activity.addSubscription(
            activity
                .bindLifecycle(
                    RxBus.observe(TitleBundleFlagArgs::class.java)
                        .filter { it.title == BUNDLE_KEY }
                        .debounce(600, TimeUnit.MILLISECONDS)
                )
                .subscribe(
                    { flagArgs ->
                        val topicId          = flagArgs.bundle?.getString("topic_id")
                        // The debounce above lets through only the last args after 600 ms of
                        // quiet. For example, posts at 0 ms and 400 ms give a single handling of
                        // the second post, at about 1000 ms.
                        val roomId           = flagArgs.bundle?.getString("room_id")
                        val chatId           = flagArgs.bundle?.getString("chat_id")
                        // Absent string keys give null. getBoolean gives false for an absent key
                        // and null only when the bundle itself is null.
                        val receiveNewbieCard = flagArgs.bundle?.getBoolean("receive_newbie_card")

                        // handled is false when the activity is gone or handleTouristJoin rejects
                        // the input; only then is a ChatPlaceholder posted here.
                        val handled = currentActivity()?.let {
                            handleTouristJoin(it, topicId, roomId, chatId, receiveNewbieCard)
                        } ?: false

                        if (!handled) {
                            RxBus.post(ChatPlaceholder())
                        }
                    },
                    IgnoreThrowableAction()
                )
        )

        // 收到本 presenter 的 TextArgs 时发布占位事件
        activity.addSubscription(
            activity
                .bindLifecycle(
                    RxBus.observe(TextArgs::class.java)
                        .filter { it.text == BUNDLE_KEY }
                )
                .subscribe(
                    { RxBus.post(ChatPlaceholder()) },
                    IgnoreThrowableAction()
                )
        )
    }

    // ── 加入 / 退出群聊 ───────────────────────────────────────────────────

    private fun joinGroupChat(
        activity: GKActivity,
        topicId: String,
        roomId: String,
        chatId: String,
        extra: String?
    ) {
        // Guest-only path: a logged-in user's ChatTarget is ignored.
        if (UserSession.isLoggedIn()) return
        // isJoining is shared with handleTouristJoin, so a second request during a running join is
        // dropped, not queued.
        if (isJoining) return
        isJoining = true
        // doOnTerminate clears the flag on completion or error. An empty completion from the
        // filters in retrieveTouristHXAccount also clears it and shows nothing.
        activity.addSubscription(
            activity
                .bindLifecycle(retrieveTouristHXAccount(roomId))
                .doOnTerminate { isJoining = false }
                .subscribe(
                    {
                        DebugLog.debug(DEBUG_TAG, "joinGroupChatBeforeLoginSuccessfully")
                        currentActivity()?.let {
                            // With topicId "t1" and chatId "c9", the tag ends in
                            // "@topic:t1,roomChatId:c9", so one tag exists per topic and chat
                            // pair.
                            val tag = "${GroupChatDetailFragment::class.java.name}" +
                                    "@topic:$topicId," +
                                    "roomChatId:$chatId"
                            // If the fragment is already on the back stack, popBackStack with flag
                            // 0 pops down to it and keeps it, so no second copy is stacked.
                            if (it.supportFragmentManager.findFragmentByTag(tag) != null) {
                                it.supportFragmentManager.popBackStack(tag, 0)
                            } else {
                                GroupChatDetailFragment.newInstance(
                                    true,
                                    true,
                                    topicId,
                                    roomId           = roomId,
                                    chatId           = chatId,
                                    sourcePageName   = extra
                                ).postShowEvent()
                            }
                        }
                    },
                    HttpErrorToastHandler(activity)
                )
        )
    }

    /**
     * openChat decides the post-exit route, and isFromOther is passed on as receive_newbie_card
     * for the post-login join.
     */
    private fun exitGroupChat(
        activity: GKActivity,
        topicId: String?,
        roomId: String?,
        chatId: String?,
        openChat: Boolean,
        isFromOther: Boolean
    ) {
        // An empty roomId ends the call before any flag is set, and the check smart-casts roomId
        // to non-null for the calls below.
        if (roomId.isNullOrEmpty()) return
        if (UserSession.isLoggedIn()) return
        if (isExiting) return
        // Set only after every early return, so a rejected call never leaves the flag stuck.
        isExiting = true
        // leaveConference results that are false are filtered out. A true result leads to removing
        // room membership and logging out of chat, and only a full success emits downstream.
        activity.addSubscription(
            activity
                .bindLifecycle(
                    ConferenceHelper.leaveConference()
                        .filter { it }
                        .flatMap { deleteRoomsRadioMemberObservable(roomId) }
                )
                .doOnNext {
                    // This runs for each emitted item, before the debounce. It clears the back
                    // stack and then either marks an empty chat or restarts the start flow.
                    currentActivity()?.let {
                        it.clearBackStack()
                        if (openChat) {
                            RxBus.post(ChatEmptyMarker())
                        } else {
                            StartFlowController.start()

                        }
                    }
                }
                .debounce(600, TimeUnit.MILLISECONDS)
                .doOnTerminate { isExiting = false }
                .subscribe(
                    {
                        // This runs after the 600 ms debounce. When openChat is set, the ids go
                        // into a bundle under the same keys the TitleBundleFlagArgs handler reads.
                        DebugLog.debug(DEBUG_TAG, "exitGroupChatBeforeLoginSuccessfully")
                        if (currentActivity() != null) {
                            if (openChat) {
                                val args = Bundle().apply {
                                    putString("topic_id",          topicId)
                                    putString("room_id",           roomId)
                                    putString("chat_id",           chatId)
                                    putBoolean("receive_newbie_card", isFromOther)
                                }
                                RxBus.post(TitleBundleArgs(BUNDLE_KEY, args))
                            }
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    // ── 登录后处理游客群聊 ────────────────────────────────────────────────

    private fun handleTouristJoin(
        activity: GKActivity,
        topicId: String?,
        roomId: String?,
        chatId: String?,
        isFromOther: Boolean?
    ): Boolean {
        // All three ids are required; returning false makes the caller post a ChatPlaceholder.
        if (topicId.isNullOrEmpty() || roomId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            return false
        }
        // The guest case also returns false, so this path acts only after login.
        if (!UserSession.isLoggedIn()) return false
        // Returns true while a join is running, so the caller posts no placeholder; the running
        // join's doOnTerminate posts one.
        if (isJoining) return true
        isJoining = true

        // 领取新人卡
        if (isFromOther == true) {
            activity.addSubscription(
                activity
                    .bindLifecycle(issueNewbieCardsObservable(topicId))
                    .subscribe(
                        { flag ->
                            currentActivity()?.let {
                                // A null flag or ok other than true does nothing. Success posts a
                                // LogoutEvent and shows a short toast.
                                if (flag?.ok == true) {
                                    RxBus.post(LogoutEvent())
                                    it.showShortToast("抢座卡领取成功")
                                }
                            }
                        },
                        HttpErrorToastHandler(activity)
                    )
            )
        }

        // 收听房间
        activity.addSubscription(
            activity
                .bindLifecycle(listenRoomObservable(roomId))
                .doOnTerminate {
                    // This runs on completion or error, including an empty completion after a
                    // false check, so every accepted call ends by posting one ChatPlaceholder.
                    isJoining = false
                    // 发布占位事件
                    RxBus.post(ChatPlaceholder())
                }
                .subscribe(
                    {
                        DebugLog.debug(DEBUG_TAG, "joinGroupChatAfterLoginSuccessfully")
                        currentActivity()?.let {
                            // Passes a single positional flag, whereas the guest path passes two.
                            GroupChatDetailFragment.newInstance(
                                true,
                                topicId              = topicId,
                                roomId               = roomId,
                                chatId               = chatId
                            ).postShowEvent()
                        }
                    },
                    HttpErrorToastHandler(activity)
                )
        )

        // true means the request was accepted and started, not that the room was joined.
        return true
    }

    // ── 游客身份登录 & 校验收听 ───────────────────────────────────────────

    /**
     * 以游客身份登录聊天账号，并收听房间。
     *
     * 流程：
     *   1. 获取游客聊天账号；
     *   2. 登录聊天服务；
     *   3. 校验并收听房间。
     */
    private fun retrieveTouristHXAccount(roomId: String): Observable<Boolean> {
        // Each filter turns a false step into an empty completion without an error. A null account
        // gives null credentials, so loginChatIfNeeded emits false and the chain stops.
        return ImAccountRequests
            .fetchImAccountRaw()
            .flatMap { loginChatIfNeeded(it?.username, it?.password) }
            .filter { it }
            .flatMap { checkRoomListening(roomId) }
            .filter { it }
    }

    /**
     * 校验收听房间，切换房间。
     */
    private fun listenRoomObservable(roomId: String): Observable<Boolean> {
        // Same check as checkRoomListening, except that a false result completes empty instead of
        // emitting false.
        return checkRoomListening(roomId)
            .filter { it }
    }

    /**
     * 校验收听房间，切换房间。
     */
    private fun checkRoomListening(roomId: String): Observable<Boolean> {
        // Example: if "r1" is being listened to and the target is "r2", r1 is removed and r2 is
        // added. If "r2" is already listened to, true is emitted at once. If nothing is listened
        // to, r2 is just added.
        return fetchListeningRoomId()
            .flatMap { listeningRoomId ->
                when {
                    listeningRoomId.isNullOrEmpty() -> {
                        addRadioMemberObservable(roomId)
                    }

                    listeningRoomId == roomId -> {
                        Observable.just(true)
                    }

                    else -> {
                        // If the removal reports false, the add is never attempted and the stream
                        // completes empty.
                        deleteRadioMemberObservable(listeningRoomId)
                            .filter { it }
                            .flatMap { addRadioMemberObservable(roomId) }
                    }
                }
            }
    }

    /**
     * 查询当前正在收听的房间。
     */
    private fun fetchListeningRoomId(): Observable<String?> {
        val api = com.dorveria.handshake.apiv2.RetrofitClient.getInstance()
            .create(ListenApi::class.java)
        // A null response maps to a null roomId, which takes the add branch in checkRoomListening.
        return api
            .getListeningTopics(null)
            .subscribeOn(Schedulers.io())
            .map { it?.roomId }
    }

    // ── API 调用 ───────────────────────────────────────────────────────────

    /**
     * 领取新人卡。
     */
    private fun issueNewbieCardsObservable(topicId: String): Observable<OkFlag> {
        // CardApi comes from the apiv2 client, and RoomApi below comes from the apiv3 client.
        val api     = RetrofitClient.getInstance().create(CardApi::class.java)
        // The request body carries only the topic id.
        val request = TopicIdRequest().apply { setTopicId(topicId) }
        return api
            .issueNewbieCards(null, request)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 收听房间。
     */
    private fun addRadioMemberObservable(roomId: String): Observable<Boolean> {
        val api = com.dorveria.handshake.apiv3.RetrofitClient.getInstance()
            .create(RoomApi::class.java)
        return api
            .addRadioMember(null, roomId, null, null)
            .subscribeOn(Schedulers.io())
            .map { !it?.id.isNullOrEmpty() }
    }

    /**
     * 取消收听。
     */
    private fun deleteRadioMemberObservable(roomId: String): Observable<Boolean> {
        val api = com.dorveria.handshake.apiv3.RetrofitClient.getInstance()
            .create(RoomApi::class.java)
        return api
            .deleteRadioMember(null, roomId)
            .subscribeOn(Schedulers.io())
            .map { it?.ok == true }
    }

    /**
     * 取消收听房间，并登出聊天账号。
     */
    private fun deleteRoomsRadioMemberObservable(roomId: String): Observable<Boolean> {
        // Removal comes before chat logout. A false at either step completes empty, so
        // exitGroupChat's doOnNext never runs.
        return deleteRadioMemberObservable(roomId)
            .filter { it }
            .flatMap { logoutChatIfLoggedIn() }
            .filter { it }
    }

    // ── 聊天账号 登出 / 登录 ──────────────────────────────────────────────

    private fun logoutChatIfLoggedIn(): Observable<Boolean> {
        // If no session exists, there is nothing to log out, and that counts as success.
        return if (EMClient.getInstance().isLoggedInBefore) {
            logoutChatObservable()
        } else {
            Observable.just(true)
        }
    }

    private fun logoutChatObservable(): Observable<Boolean> {
        // Wraps the callback-style EMClient logout in an Observable that is subscribed on the main
        // thread, so the logout call is issued from there.
        return Observable
            .create<Boolean> { subscriber ->
                EMClient.getInstance().logout(true, object : EMCallBack {
                    override fun onSuccess() {
                        DebugLog.debug(DEBUG_TAG, "logoutChat onSuccess")
                        // Emits a single true and completes. onProgress only logs and emits
                        // nothing.
                        subscriber.onNext(true)
                        subscriber.onCompleted()
                    }

                    override fun onProgress(progress: Int, status: String?) {
                        DebugLog.debug(DEBUG_TAG, "logoutChat onProgress: progress = $progress, status = $status")
                    }

                    override fun onError(error: Int, errorMsg: String?) {
                        DebugLog.debug(DEBUG_TAG, "logoutChat onError: error = $error, errorMsg = $errorMsg")
                        // The SDK error code is turned into a HyphenateException with a message
                        // from ErrorMessages.describeError, so subscribers see an error, not
                        // false.
                        subscriber.onError(HyphenateException(error, ErrorMessages.describeError(error, errorMsg)))
                    }
                })
            }
            .subscribeOn(AndroidSchedulers.mainThread())
    }

    private fun loginChatIfNeeded(username: String?, password: String?): Observable<Boolean> {
        // Missing credentials give false rather than an error, which the caller's filter turns
        // into an empty completion.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) {
            return Observable.just(false)
        }
        // An existing session is logged out first, so the login always runs with the freshly
        // fetched guest credentials.
        return if (EMClient.getInstance().isLoggedInBefore) {
            logoutChatObservable()
                .flatMap { loginChatObservable(username, password) }
        } else {
            loginChatObservable(username, password)
        }
    }

    /**
     * Uses the same callback-to-Observable pattern as logoutChatObservable: one true on success,
     * an error on failure.
     */
    private fun loginChatObservable(username: String, password: String): Observable<Boolean> {
        return Observable
            .create<Boolean> { subscriber ->
                EMClient.getInstance().login(username, password, object : EMCallBack {
                    override fun onSuccess() {
                        DebugLog.debug(DEBUG_TAG, "loginChat onSuccess: username = $username")
                        subscriber.onNext(true)
                        subscriber.onCompleted()
                    }

                    override fun onProgress(progress: Int, status: String?) {
                        DebugLog.debug(DEBUG_TAG, "loginChat onProgress: progress = $progress, status = $status")
                    }

                    override fun onError(error: Int, errorMsg: String?) {
                        DebugLog.debug(DEBUG_TAG, "loginChat onError: error = $error, errorMsg = $errorMsg")
                        subscriber.onError(HyphenateException(error, ErrorMessages.describeError(error, errorMsg)))
                    }
                })
            }
            .subscribeOn(AndroidSchedulers.mainThread())
    }
}
