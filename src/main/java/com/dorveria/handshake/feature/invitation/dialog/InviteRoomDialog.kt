/*
 * Resolves an invite code into a status from TopicInviteApi and routes the user by that status's
 * action. The code arrives in the arguments under code_key. A resume after a 300 ms delay, or any
 * TitleArgs or TitleBundleFlagArgs event on RxBus, triggers loadStatus, which stores status and
 * dispatches through handleCurrentStatus. For go_to_room the flow may first fetch the account
 * through loadInfo, then posts an apply request and continues to goToMyRoom; other actions open an
 * apply page, a result fragment or a group chat. The fields status and info are filled by async
 * calls and read by every later routing step, and most paths and errors dismiss the dialog.
 */
package com.dorveria.handshake.feature.invitation.dialog

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.core.profile.collector.ProfileCollector
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatMemberPresenter
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.invitation.view.fragement.InviteResultFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository
import com.dorveria.handshake.feature.maskedball.model.chat.UserInfoValidator
import com.dorveria.handshake.feature.maskedball.model.event.UseSpeakCardSuccessEvent
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.feature.visitor.ListenRoomGlobal
import com.dorveria.handshake.feature.visitor.SaTrackingParams
import com.dorveria.handshake.feature.visitor.event.VisitorRefreshEvent
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.apiv3.RetrofitClient
import com.dorveria.handshake.network.api2.TopicInviteApi
import com.dorveria.handshake.model5.ChatDistribution
import com.dorveria.handshake.model5.CodeTopicRequest
import com.dorveria.handshake.model5.FlashTalkStatus
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 邀请入房弹窗
 *
 * 根据邀请码拉取邀请状态，处理入房、旁听、申请页跳转等。
 */
class InviteRoomDialog : StyledDialogFragment() {

    companion object Factory {
        /**
         * Builds tracking arguments from sourceId and sourceType through SensorsBundles, then adds
         * the invite code under code_key, which readArguments reads back; sourceId defaults to
         * invite_chat.
         */
        fun newInstance(
            code: String,
            sourceId: String? = "invite_chat",
            sourceType: String? = null
        ): InviteRoomDialog {
            val dialog = InviteRoomDialog()
            val bundle = SensorsBundles.buildFrom(sourceId, null, null, sourceType, null, null)
            bundle.putString("code_key", code)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_invite_room

    override fun onCreateContent(savedInstanceState: Bundle?) = Unit

    /**
     * Invite code from the arguments; it is passed to getTopicCode as it stands, even when null.
     */
    private var code: String? = null
    /**
     * Last status from loadStatus; the routing methods read action, inviteId, topicId, roomId and
     * applicantId from it, so it must be set before they run.
     */
    private var status: FlashTalkStatus? = null
    /**
     * Account detail from loadInfo; when it is null, hasCompleteInfo falls back to
     * UserSession.account.
     */
    private var info: UserDetail? = null
    /**
     * Null before the first status request, true once a request is subscribed, false after one
     * fails; onResume retries unless it is true.
     */
    private var resumeFlag: Boolean? = null

    override fun onContentReady() {
        super.onContentReady()
        // Both event streams just reload the status, and their errors are ignored.
        addSubscription(
            bindLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                .subscribe({ loadStatus() }, IgnoreThrowableAction())
        )
        addSubscription(
            bindLifecycle(RxBus.observe(TitleArgs::class.java))
                .subscribe({ loadStatus() }, IgnoreThrowableAction())
        )
    }

    override fun onResume() {
        super.onResume()
        // 尚未开始拉取或拉取失败时，延时重新拉取邀请状态
        if (resumeFlag != true) {
            // Example: on the first resume resumeFlag is null, so the status loads after 300 ms; a
            // failed request sets it to false and the next resume retries, while a pending or
            // finished request blocks another.
            addSubscription(
                bindLifecycle(Observable.timer(300L, TimeUnit.MILLISECONDS))
                    .subscribe({ loadStatus() }, IgnoreThrowableAction())
            )
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // The code comes from the arguments that newInstance filled.
        code = arguments?.getString("code_key")
    }

    private fun loadInfo() {
        // Either dismisses and passes an incomplete detail to ProfileCollector with this dialog's
        // hashKey, or re-runs the status dispatch; a failed fetch dismisses the dialog and the
        // error itself is ignored.
        addSubscription(
            bindLifecycle(buildInfoObservable())
                .doOnError { dismissAllowingStateLoss() }
                .subscribe({ userDetail ->
                    info = userDetail
                    // info is stored before this check so that the re-dispatch below reads it
                    // through hasCompleteInfo instead of the session account. With a complete
                    // detail, a go_to_room status then goes on to requestRoomApply.
                    if (UserInfoValidator.isInvalidUser(userDetail)) {
                        dismissAllowingStateLoss()
                        ProfileCollector.collect(
                            userDetail,
                            ProfileExtraData(
                                pageName = null,
                                pageTitle = null,
                                source = null,
                                sourceType = null,
                                sa = hashKey
                            )
                        )
                    } else {
                        handleCurrentStatus()
                    }
                }, IgnoreThrowableAction())
        )
    }

    private fun buildInfoObservable(): Observable<UserDetail?> {
        return if (UserSession.isLoggedIn()) {
            Mentorflashtalkv2NetManager.getInstance()
                .create(AccountApi::class.java)
                .getAccount(null)
                .subscribeOn(Schedulers.io())
        } else {
            // A logged-out session emits one null instead of calling the account API, so loadInfo
            // still reaches its validity check.
            Observable.just(null)
        }
    }

    private fun loadStatus() {
        // doOnSubscribe marks the request as started before any result arrives, so a resume during
        // the request starts no second one; a failure resets the flag and shows an HTTP error
        // toast.
        addSubscription(
            bindLifecycle(buildStatusObservable())
                .doOnSubscribe { resumeFlag = true }
                .doOnError { resumeFlag = false }
                .subscribe({ result ->
                    status = result
                    handleCurrentStatus()
                }, HttpErrorToastHandler(context))
        )
    }

    private fun buildStatusObservable(): Observable<FlashTalkStatus?> {
        // Queries the status for the current code on the IO scheduler, with null as the first
        // argument.
        return RetrofitClient.getInstance()
            .createService(TopicInviteApi::class.java)
            .getTopicCode(null, code)
            .subscribeOn(Schedulers.io())
    }

    private fun handleCurrentStatus() {
        val action = status?.action
        // wait_for_assign toasts a request to retry after 20 seconds and closes; go_to_listen and
        // go_to_room have their own handlers; every other action, and a null status, goes to
        // handleStatusAction.
        when (action) {
            "wait_for_assign" -> {
                showToast("正在分房间，请等20秒再试")
                dismissAllowingStateLoss()
            }

            "go_to_listen" -> handleGoToListen()
            "go_to_room" -> handleGoToRoom()
            else -> handleStatusAction(status)
        }
    }

    private fun handleStatusAction(result: FlashTalkStatus?) {
        // A null result returns without dismissing, and an action not matched below also leaves
        // the dialog open.
        if (result == null) {
            return
        }
        when (result.action) {
            "go_to_apply_page" -> {
                // Dismisses before opening the detail page, so an empty applicationId just closes
                // the dialog.
                dismissAllowingStateLoss()
                val applicationId = result.applicationId
                if (!applicationId.isNullOrEmpty()) {
                    MaskedBallGroupDetailFragment
                        .newInstance(
                            applicationId,
                            invitationInfo = result,
                            sectionId = title
                        )
                        .open()
                }
            }

            "go_to_my_room" -> {
                goToMyRoom()
            }

            "go_to_my_apply" -> {
                goToMyApply()
            }

            "show_msg_with_choice_listen", "just_show_msg" -> {
                // Both message actions close this dialog and hand the whole status to
                // InviteResultFragment.
                dismissAllowingStateLoss()
                InviteResultFragment
                    .newInstance(result)
                    .open()
            }
        }
    }

    private fun handleGoToRoom() {
        // When requireLogin returns false the dialog just closes.
        if (!isLoggedIn()) {
            dismissAllowingStateLoss()
            return
        }
        // An incomplete profile is reloaded through loadInfo first.
        if (!hasCompleteInfo()) {
            // loadInfo calls handleCurrentStatus again on success; with info now complete, that
            // second pass reaches requestRoomApply.
            loadInfo()
        } else {
            requestRoomApply()
        }
    }

    private fun handleGoToListen() {
        // Closes first, then enters the listen room only for a logged-in user; without a roomId in
        // status nothing opens.
        dismissAllowingStateLoss()
        if (isLoggedIn()) {
            openListenRoom()
        }
    }

    private fun isLoggedIn(): Boolean {
        return UserSession.requireLogin()
    }

    private fun hasCompleteInfo(): Boolean {
        // The fetched info takes precedence over the session account, so after loadInfo the
        // fetched detail decides.
        val userDetail = info ?: UserSession.account
        val isInfoInvalid = UserInfoValidator.isInvalidUser(userDetail)
        return !isInfoInvalid
    }

    private fun requestRoomApply() {
        // Sends the invite and topic ids from status as the join notice; on success goToMyRoom
        // loads the room again by the topicId in status.
        val request = CodeTopicRequest().apply {
            codeId = status?.inviteId
            topicId = status?.topicId
        }
        addSubscription(
            bindLifecycle(buildApplyObservable(request))
                .doOnError { dismissAllowingStateLoss() }
                .subscribe({ distribution ->
                    goToMyRoom()
                }, HttpErrorToastHandler(context))
        )
    }

    private fun buildApplyObservable(request: CodeTopicRequest): Observable<ChatDistribution?> {
        return RetrofitClient.getInstance()
            .createService(TopicInviteApi::class.java)
            .notifyInvitedJoined(null, request)
            .subscribeOn(Schedulers.io())
    }

    private fun openListenRoom() {
        // The tracking token is this dialog's hashCode as a string, built alongside the room and
        // invite ids.
        status?.roomId?.let { roomId ->
            ListenRoomGlobal.enterRoom(
                SaTrackingParams.Builder().apply {
                    setRoomId(roomId)
                    setInviteId(status?.inviteId)
                    setToken(this@InviteRoomDialog.hashCode().toString())
                }.buildTopic()
            )
        }
    }

    private fun goToMyApply() {
        val topicId = status?.topicId
        // A null or empty topicId closes the dialog without a request.
        if (topicId.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        addSubscription(
            bindLifecycle(
                MaskedBallRepository
                    .fetchTopicInfoWithSelfMember(topicId, status?.applicantId)
            )
                .doOnError { dismissAllowingStateLoss() }
                .subscribe({ data ->
                    dismissAllowingStateLoss()
                    val topicDetail = data.topicDetail?.value
                    if (topicDetail != null) {
                        val chatRoom = data.applicationDetail?.value
                        openGroupChat(topicDetail, chatRoom, data.selfMember?.value)
                    }
                }, HttpErrorToastHandler(context))
        )
    }

    private fun goToMyRoom() {
        val topicId = status?.topicId
        // Same guard as goToMyApply.
        if (topicId.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        addSubscription(
            bindLifecycle(
                MaskedBallRepository
                    .fetchTopicAndApplicationInfo(topicId)
            )
                .doOnError { dismissAllowingStateLoss() }
                .subscribe({ data ->
                    dismissAllowingStateLoss()
                    val topicDetail = data.topicDetail?.value
                    if (topicDetail != null) {
                        val chatRoom = data.applicationDetail?.value
                        // Updates any running conference state before the chat is opened or
                        // reused.
                        joinTopicChat(topicDetail, chatRoom)
                        openChatIfNeeded(topicDetail, chatRoom)
                    }
                }, HttpErrorToastHandler(context))
        )
    }

    /**
     * Needs both topicId and roomChatId. Posts VisitorRefreshEvent, then, if the matching chat is
     * open, posts UseSpeakCardSuccessEvent; otherwise, if the current conference belongs to this
     * topic's room with the user as host, it switches to non-host with the camera off, stores
     * applicationId as token and refetches the group chat info.
     */
    private fun joinTopicChat(topicDetail: TopicDetail2, chatRoom: ChatRoomDetail?) {
        val topicId = topicDetail.id
        val roomChatId = chatRoom?.roomChatId
        if (topicId.isNullOrEmpty() || roomChatId.isNullOrEmpty()) {
            return
        }
        val roomId = topicDetail.apply.roomId
        val applicationId = topicDetail.apply?.id
        RxBus.post(VisitorRefreshEvent())

        // Compared with true because isGroupChatOpen returns null when no fragment carries the
        // tag.
        if (isGroupChatOpen(topicId, roomChatId, roomId) == true) {
            if (applicationId.isNullOrEmpty() || roomId.isNullOrEmpty()) return
            RxBus.post(UseSpeakCardSuccessEvent(applicationId, roomId, topicId))
        } else {
            ConferenceHelper.getCurrentState()?.let { conferenceState ->
                if (conferenceState.topicId == topicId &&
                    conferenceState.isHost &&
                    conferenceState.channelName == roomId
                ) {
                    conferenceState.isHost = false
                    conferenceState.isCameraOn = false
                    conferenceState.token = applicationId
                    GroupChatMemberPresenter
                        .fetchGroupChatInfo(conferenceState.conferenceId, applicationId)
                }
            }
        }
    }

    /** 群聊已打开时回到该页，否则按房间状态进入 */
    private fun openGroupChat(
        topicDetail: TopicDetail2,
        chatRoom: ChatRoomDetail?,
        member: MemberLite?
    ) {
        val topicId = topicDetail.id
        val roomId = topicDetail.apply.roomId
        val roomChatId = chatRoom?.roomChatId
        // isOpened ends up null when roomChatId is null or no fragment has the tag, and false when
        // the fragment's roomId differs or roomId is empty.
        val tag = if (roomChatId != null) buildGroupChatTag(topicId, roomChatId) else null
        val isOpened = if (tag != null) {
            (activity?.supportFragmentManager?.findFragmentByTag(tag) as? GroupChatDetailFragment)
                ?.let { !roomId.isNullOrEmpty() && it.roomId == roomId }
        } else {
            null
        }
        if (isOpened == true) {
            activity?.let { hostActivity ->
                KeyboardUtils.hideKeyboardFromActivity(hostActivity)
                val manager = hostActivity.supportFragmentManager
                // Back-stack changes are skipped once state is saved, since the fragment manager
                // would throw then; flag 0 pops the entries above the one named by the tag and
                // leaves it on top.
                if (!manager.isStateSaved) {
                    manager.popBackStack(tag, 0)
                }
            }
        } else if (chatRoom != null) {
            (activity as? GKActivity)?.let { hostActivity ->
                MaskedBallHelper.routeByStatus(
                    joinDirectly = false,
                    applicationDetail = chatRoom,
                    currentFragment = hostActivity.currentFragment,
                    masker = member,
                    ref = title,
                    bottom = confirmText
                )
            }
        }
    }

    /**
     * Returns null when no GroupChatDetailFragment has the tag, and true only when its roomId
     * equals a non-empty roomId.
     */
    private fun isGroupChatOpen(topicId: String?, roomChatId: String, roomId: String?): Boolean? {
        val tag = buildGroupChatTag(topicId, roomChatId)
        return (activity?.supportFragmentManager?.findFragmentByTag(tag) as? GroupChatDetailFragment)
            ?.let { !roomId.isNullOrEmpty() && it.roomId == roomId }
    }

    private fun buildGroupChatTag(topicId: String?, roomChatId: String): String =
        "${GroupChatDetailFragment::class.java.name}@topic:${topicId},roomChatId:$roomChatId"

    /** 入房场景：按房间打开或复用群聊 */
    private fun openChatIfNeeded(topicDetail: TopicDetail2, chatRoom: ChatRoomDetail?) {
        // Unlike openGroupChat, opens a new GroupChatDetailFragment when no matching chat is open,
        // and needs a non-empty application id for that.
        val topicId = topicDetail.id
        val roomChatId = chatRoom?.roomChatId
        if (topicId.isNullOrEmpty() || roomChatId.isNullOrEmpty()) {
            return
        }
        val applyId = topicDetail.apply?.id
        val roomId = topicDetail.apply.roomId
        if (isGroupChatOpen(topicId, roomChatId, roomId) == true) {
            activity?.let { hostActivity ->
                KeyboardUtils.hideKeyboardFromActivity(hostActivity)
                val manager = hostActivity.supportFragmentManager
                if (!manager.isStateSaved) {
                    manager.popBackStack(buildGroupChatTag(topicId, roomChatId), 0)
                }
            }
        } else if (!applyId.isNullOrEmpty()) {
            GroupChatDetailFragment
                .newInstance(
                    topicId = topicId,
                    applicationId = applyId,
                    chatId = roomChatId,
                    sourcePageName = title,
                    sourceElement = confirmText
                )
                .open()
        }
    }
}
