/*
 * Takes an invite code from its arguments, asks the invitation service for the state of that
 * invite, and routes the user by the returned state string. Loading starts from a 300 ms timer on
 * resume until one load has completed, and runs again whenever a LoginEvent or LogoutEvent arrives
 * on the EventBus. Each branch either dismisses the dialog and opens another screen, or chains
 * more requests (room assignment, topic and application fetch, current user) before routing into a
 * group chat. Later steps read inviteState and pendingTopic, which earlier responses set, and
 * every request is tied to the dialog through bindLifecycle and bindSubscription.
 */
package com.dorveria.handshake.feature.invitation.view.dialog

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.modules.profile.router.ProfileRouter
import com.dorveria.handshake.core.topic.model.ProfileSource
import com.dorveria.handshake.feature.visitor.event.VisitorRefreshEvent as TopicRefreshEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.invitation.ListenRoomHelper
import com.dorveria.handshake.feature.invitation.event.ListenRoomRequestEvent
import com.dorveria.handshake.feature.invitation.view.fragement.InvitationStateHostFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.model.event.ChatJoinEvent
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository
import com.dorveria.handshake.feature.maskedball.model.chat.UserInfoValidator
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.service.UserService
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.UserDetail as UserInfo
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.api.service.InvitationApi
import com.dorveria.handshake.api.model.InvitationData
import com.dorveria.handshake.invite.model.RoomRequest
import com.dorveria.handshake.invite.model.RoomResponse
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The dialog has no view logic of its own. Lifecycle callbacks and network responses drive all of
 * its work.
 */
class InviteCodeDialog : ZHBaseDialogFragment() {

    /**
     * Read from the "code_key" argument and sent as the code in getInviteState. It stays null if
     * the arguments lack that key.
     */
    private var inviteCode: String? = null
    /**
     * Holds the last invite response. Every branch after dispatch reads inviteId, topicId, roomId,
     * applyId or topicKey from here.
     */
    private var inviteState: InvitationData? = null
    /**
     * Null until the first load ends. It becomes true when a load completes and false when it
     * fails, so onResume schedules another load unless one has already completed.
     */
    private var resumeHandled: Boolean? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_invite_code
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // The key matches the one newInstance writes.
        inviteCode = getArguments()?.getString("code_key")
    }

    override fun onInitialize() {
        super.onInitialize()
        // For as long as bindLifecycle keeps these subscriptions, each LoginEvent or LogoutEvent
        // posted on the EventBus starts a fresh load. Errors in the event streams go to
        // ErrorAction.
        bindSubscription(
            bindLifecycle(EventBus.observe(LoginEvent::class.java))
                .subscribe(Action1 { loadInviteState() }, ErrorAction())
        )
        bindSubscription(
            bindLifecycle(EventBus.observe(LogoutEvent::class.java))
                .subscribe(Action1 { loadInviteState() }, ErrorAction())
        )
    }

    override fun onResume() {
        super.onResume()
        // A failed load leaves this false, so the next resume schedules the 300 ms timer again. A
        // completed load sets it true, and later resumes skip the timer.
        if (resumeHandled != true) {
            bindSubscription(
                bindLifecycle(
                    Observable.timer(
                        300L,
                        TimeUnit.MILLISECONDS
                    )
                ).subscribe(Action1 { loadInviteState() }, ErrorAction())
            )
        }
    }

    private fun loadInviteState() {
        // The !! operators throw if the client or the created service is null. The request passes
        // null as its first argument, sends the invite code and runs on the io scheduler.
        val requestData = ApiClient.getInstance()!!
            .create(InvitationApi::class.java)!!
            .getInviteState(null, inviteCode)
            .subscribeOn(Schedulers.io())

        bindSubscription(
            bindLifecycle(requestData)
                .doOnCompleted(Action0 { resumeHandled = true })
                .doOnError(Action1 { resumeHandled = false })
                .subscribe(Action1 {
                    inviteState = it
                    dispatchInviteState()
                }, ErrorHandler2(getContext()))
        )
    }

    private fun dispatchInviteState() {
        // A null state returns without dismissing, so the dialog stays open.
        val state = inviteState?.state
        when (state) {
            null -> return
            "go_to_room" -> {
                handleGoToRoom()
            }
            "go_to_listen" -> {
                handleGoToListen()
            }
            "wait_for_assign" -> {
                // 房间分配中，20秒后再尝试
                showToast("正在分房间，请等20秒再试")
                dismissDialog()
            }
            else -> {
                // States not matched here go to showInviteStateDialog. A state that method does
                // not match either is ignored, and the dialog stays open.
                inviteState?.let { showInviteStateDialog(it) }
            }
        }
    }

    /**
     * If requireLogin returns false, the dialog is dismissed. With a valid user a room is
     * requested at once. Otherwise checkAndOpenTopic fetches the user, stores it and dispatches
     * again.
     */
    private fun handleGoToRoom() {
        if (!isAvailable()) {
            dismissDialog()
            return
        }
        if (hasNoPendingTopic()) {
            requestRoomAssign()
        } else {
            checkAndOpenTopic()
        }
    }

    private fun handleGoToListen() {
        // Dismisses before the login check, so the dialog closes whether or not the listen room
        // request is posted.
        dismissDialog()
        if (isAvailable()) {
            openListenRoom()
        }
    }

    private fun isAvailable(): Boolean {
        return FeatureSwitch.requireLogin()
    }

    private fun hasNoPendingTopic(): Boolean {
        // Once checkAndOpenTopic has set pendingTopic, it takes precedence over
        // FeatureSwitch.currentUser().
        val currentTopic = pendingTopic ?: FeatureSwitch.currentUser()
        return !UserInfoValidator.isInvalidUser(currentTopic)
    }

    private fun requestRoomAssign() {
        // Either id may be null if the invite response lacked it.
        val body = RoomRequest()
        body.setInviteId(inviteState?.inviteId)
        body.setTopicId(inviteState?.topicId)

        val rx = buildRoomRequest(body)

        // On success the flow continues with loadMyRoom. On error the dialog is dismissed and
        // ErrorHandler2 reports the failure.
        bindSubscription(
            bindLifecycle(rx)
                .doOnError(Action1 { dismissDialog() })
                .subscribe(Action1 { loadMyRoom() }, ErrorHandler2(getContext()))
        )
    }

    private fun openListenRoom() {
        val roomId = inviteState?.roomId
        // With a null roomId nothing is posted.
        if (roomId != null) {
            val room = ListenRoomHelper.RoomInfo(
                roomId, inviteState?.inviteId
            )
            // Opening the room is left to whatever observes ListenRoomRequestEvent.
            EventBus.post(ListenRoomRequestEvent(room))
        }
    }

    private fun loadApplyTopic() {
        val topicId = inviteState?.topicId
        // An empty or missing topic id ends the flow without a request.
        if (topicId.isNullOrEmpty()) {
            dismissDialog()
            return
        }

        // Also sends applyId. The result carries selfMember, which onTopicFetched passes on for
        // this path only.
        val rx = MaskedBallRepository.fetchTopicInfoWithSelfMember(topicId, inviteState?.applyId)

        bindSubscription(
            bindLifecycle(rx)
                .doOnError(Action1 { dismissDialog() })
                .subscribe(Action1 {
                    onTopicFetched(it, false)
                }, ErrorHandler2(getContext()))
        )
    }

    private fun loadMyRoom() {
        val topicId = inviteState?.topicId
        if (topicId.isNullOrEmpty()) {
            dismissDialog()
            return
        }

        // Sends no applyId, and onTopicFetched does not read selfMember on this path.
        val rx = MaskedBallRepository.fetchTopicAndApplicationInfo(topicId)

        bindSubscription(
            bindLifecycle(rx)
                .doOnError(Action1 { dismissDialog() })
                .subscribe(Action1 {
                    onTopicFetched(it, true)
                }, ErrorHandler2(getContext()))
        )
    }

    private fun onTopicFetched(
        result: MaskedBallRepository.MaskedBallInfo,
        inviteFlow: Boolean
    ) {
        // Dismisses before any check, so the dialog closes even when topicDetail is missing and
        // nothing opens.
        dismissDialog()
        val room = result.topicDetail?.value ?: return
        val group = result.applicationDetail?.value
        // loadMyRoom passes true: chat state is updated first, then the group chat opens.
        // loadApplyTopic passes false: showChatFragment routes with the fetched selfMember.
        if (inviteFlow) {
            updateTopicChat(room, group)
            openGroupChat(room, group)
        } else {
            val groupInfo = result.selfMember?.value
            showChatFragment(room, group, groupInfo)
        }
    }

    /**
     * Passes null as the first argument and subscribes on the io scheduler.
     */
    private fun buildRoomRequest(body: RoomRequest): Observable<RoomResponse> {
        val api = ApiClient.getInstance()!!.create(InvitationApi::class.java)
        return api.requestRoom(null, body)
            .subscribeOn(Schedulers.io())
    }

    private fun showInviteStateDialog(data: InvitationData) {
        val state = data.state
        when (state) {
            null -> return
            "show_msg_with_choice_listen", "just_show_msg" -> {
                dismissDialog()
                InvitationStateHostFragment.newInstance(data).open()
            }
            "go_to_apply_page" -> {
                dismissDialog()

                val topicKey = data.topicKey
                if (!topicKey.isNullOrEmpty()) {
                    // Nothing opens when topicKey is null or empty, though the dialog is already
                    // dismissed.
                    MaskedBallGroupDetailFragment.newInstance(
                        topicKey, sectionId = title
                    ).open()
                }
            }
            "go_to_my_room" -> {
                // These two states keep the dialog open until the fetched result or an error
                // dismisses it.
                loadMyRoom()
            }
            "go_to_my_apply" -> {
                loadApplyTopic()
            }
        }
    }

    /**
     * Set from the user fetch in checkAndOpenTopic and read by hasNoPendingTopic.
     */
    private var pendingTopic: UserInfo? = null

    private fun checkAndOpenTopic() {
        val rx = buildPendingTopicRequest()
        bindSubscription(
            bindLifecycle(rx)
                .doOnError(Action1 { dismissDialog() })
                .subscribe(Action1 {
                    pendingTopic = it
                    // An invalid user closes the dialog and opens that user's profile, with
                    // hashKey as pageId. The invite flow ends there.
                    if (UserInfoValidator.isInvalidUser(it)) {
                        dismissDialog()
                        val source = ProfileSource(
                            null,
                            topicId = null,
                            roomId = null,
                            chatId = null,
                            pageId = hashKey
                        )
                        ProfileRouter.openProfile(it, source)
                    } else {
                        // At this point pendingTopic holds the fetched user, which failed
                        // isInvalidUser. So the repeated go_to_room dispatch goes to
                        // requestRoomAssign instead of fetching the user again.
                        dispatchInviteState()
                    }
                }, ErrorAction())
        )
    }

    /**
     * When FeatureSwitch.isLoggedIn() is true, the current user is fetched through ApiManager's
     * UserService on the io scheduler.
     */
    private fun buildPendingTopicRequest(): Observable<UserInfo?> {
        if (FeatureSwitch.isLoggedIn()) {
            val api = ApiManager.getInstance()
                .create(UserService::class.java)
            return api.getCurrentUser(null)
                .subscribeOn(Schedulers.io())
        } else {
            // With the mentor switch off this emits null, which then goes through
            // UserInfoValidator.isInvalidUser.
            return Observable.just(null)
        }
    }

    private fun updateTopicChat(topic: TopicDetail2, group: ChatRoomDetail?) {
        val topicId = topic.id
        val roomChatId = group?.roomChatId
        // Both ids are required. Without either, no event is posted and no conference state
        // changes.
        if (topicId.isNullOrEmpty() || roomChatId.isNullOrEmpty()) return

        val apply = topic.apply
        val applyChatId = apply.roomId
        val conferenceCode = apply.id

        // Posted whenever both ids are present, before the chat screen check.
        EventBus.post(TopicRefreshEvent())

        val chatFragmentShown = isChatFragmentShown(
            topicId, roomChatId, applyChatId
        )

        // True only when a GroupChatDetailFragment exists under the tag and its roomId equals
        // applyChatId. Even then, ChatJoinEvent needs both the conference code and the chat id to
        // be non-empty.
        if (chatFragmentShown == true) {
            if (!conferenceCode.isNullOrEmpty() && !applyChatId.isNullOrEmpty()) {
                EventBus.post(
                    ChatJoinEvent(conferenceCode, applyChatId, topicId)
                )
            }
        } else {
            // For false or null, a current conference state that matches this topic and channel,
            // with isHost set, is changed in place: host and camera are turned off and token takes
            // the conference code.
            val current = ConferenceHelper.getCurrentState()
            if (current != null && current.topicId == topicId && current.isHost && current.channelName == applyChatId) {
                current.isHost = false
                current.isCameraOn = false
                current.token = conferenceCode
            }
        }
    }

    private fun openGroupChat(topic: TopicDetail2, group: ChatRoomDetail?) {
        val topicId = topic.id
        val roomChatId = group?.roomChatId
        if (topicId.isNullOrEmpty() || roomChatId.isNullOrEmpty()) return

        val apply = topic.apply
        val conferenceCode = apply.id
        val applyChatId = apply.roomId

        val chatFragmentShown = isChatFragmentShown(
            topicId, roomChatId, applyChatId
        )

        // A matching chat fragment is already shown, so the back stack is popped to the entry
        // named by its tag. Flag 0 keeps that entry and removes only what lies above it.
        if (chatFragmentShown == true) {
            val activity = activity ?: return
            KeyboardUtils.hideKeyboard(activity)

            val fm = activity.getSupportFragmentManager()
            // FragmentManager throws if popBackStack runs after its state is saved, so the method
            // returns instead.
            if (fm.isStateSaved()) return

            val tag =
                buildChatFragmentTag(topicId, roomChatId)
            fm.popBackStack(tag, 0)
        } else if (!conferenceCode.isNullOrEmpty()) {
            GroupChatDetailFragment.newInstance(
                topicId = topicId,
                applicationId = conferenceCode,
                chatId = roomChatId,
                sourcePageName = "invite_chat"
            ).open()
        }
    }

    private fun showChatFragment(
        topic: TopicDetail2,
        group: ChatRoomDetail?,
        groupInfo: MemberLite?
    ) {
        val topicId = topic.id
        val apply = topic.apply
        val applyChatId = apply.roomId
        val roomChatId = group?.roomChatId
        // A null roomChatId gives a null tag. chatFragmentShown is then null, and the flow falls
        // to the group branch.
        val tag =
            if (roomChatId != null) buildChatFragmentTag(topicId, roomChatId) else null

        val chatFragmentShown = if (tag != null)
            isChatFragmentShown(topicId, roomChatId, applyChatId)
        else null

        if (chatFragmentShown == true) {
            val activity = activity ?: return
            KeyboardUtils.hideKeyboard(activity)

            val fm = activity.getSupportFragmentManager()
            if (fm.isStateSaved()) return

            fm.popBackStack(tag, 0)
        } else if (group != null) {
            val activity = activity
            // routeByStatus runs only when the host activity is a GKActivity, which supplies its
            // current fragment.
            if (activity is GKActivity) {
                val topFragment = activity.currentFragment
                MaskedBallHelper.routeByStatus(
                    false, group, topFragment, groupInfo, "invite_chat"
                )
            }
        }
    }

    private fun isChatFragmentShown(
        topicId: String?,
        roomChatId: String?,
        applyChatId: String?
    ): Boolean? {
        val tag = buildChatFragmentTag(topicId, roomChatId)

        // With no activity or FragmentManager, the fragment lookup is null, and the method returns
        // null.
        val activity = getActivity()
        val fm = if (activity != null) activity.getSupportFragmentManager() else null
        val fragment = if (fm != null)
            fm.findFragmentByTag(tag)
        else null

        var chatFragment: GroupChatDetailFragment? = null

        if (fragment is GroupChatDetailFragment) {
            chatFragment = fragment
        }

        // Returns null when nothing under the tag is a GroupChatDetailFragment. Returns false when
        // one is found but applyChatId is empty or differs from its room id.
        return if (chatFragment != null)
            (!applyChatId.isNullOrEmpty() && chatFragment.roomId == applyChatId)
        else null
    }

    private fun buildChatFragmentTag(
        topicId: String?,
        roomChatId: String?
    ): String {
        // Example: topicId "t1" and roomChatId "r2" give the class name followed by
        // "@topic:t1,roomChatId:r2". Null ids become the text "null" in the string.
        return (GroupChatDetailFragment::class.java.getName() + "@topic:" + topicId
                + ",roomChatId:" + roomChatId)
    }

    companion object {
        /**
         * key goes to ArgumentsUtils.buildArguments with the other five arguments null. code is
         * stored under "code_key", which readArguments reads back.
         */
        fun newInstance(code: String, key: String? = null): InviteCodeDialog {
            val fragment = InviteCodeDialog()
            val arguments = ArgumentsUtils.buildArguments(key, null, null, null, null, null)
            arguments.putString("code_key", code)
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
