/*
 * Sends the user to the screen or call that matches the server status of a masked-ball
 * application. The public entry points fetch the application detail through MaskedBallApi,
 * sometimes with the masker or topic as well, and pass it to routeByStatus. routeByStatus switches
 * on the status string and calls private openers. Each opener either refreshes the fragment
 * already on screen, when that fragment shows the same topic or chat, or starts a new fragment,
 * dialog or conference. checkCallStatus works on its own and only raises the incoming-call dialog.
 * The one shared state is the requesting flag: loadApplication sets it and ResetRequestingAction
 * clears it, so a second loadApplication call made while one is still running is dropped.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import androidx.fragment.app.Fragment
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.common.view.fragment.GKFragment
import com.dorveria.handshake.feature.biggroupchat.view.fragment.BigGroupChatDetailFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.conference.view.dialogfragment.IncomingDialogFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.view.dialog.JoinTooLateDialog
import com.dorveria.handshake.feature.maskedball.view.fragment.ApplicationDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.ApplicationDetailFragment2
import com.dorveria.handshake.feature.maskedball.view.fragment.GroupingFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.GroupingFragment2
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallRoomDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.QuickStartGroupChatDetailFragment
import com.dorveria.handshake.model4.ChatDistribution
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

object MaskedBallHelper {

    /**
     * True while a loadApplication request is running; it guards only loadApplication, and the
     * other entry points neither read nor set it.
     */
    private var requesting: Boolean = false

    /**
     * A distribution is joinable only when it is non-null, isDistributed is true and chatId has
     * text; for example, isDistributed true with an empty chatId gives false.
     */
    private fun isJoinable(chatDistribution: ChatDistribution?): Boolean {
        return chatDistribution?.isDistributed == true && !chatDistribution.chatId.isNullOrEmpty()
    }

    /**
     * Does nothing when logged out. Otherwise it fetches the application and its owner, then
     * routes by status against the activity's secondaryFragment; a null application in the result
     * is ignored, as are errors.
     */
    @JvmStatic
    fun showApplicationDetail(gkActivity: GKActivity, joinDirectly: Boolean = false, applicationId: String,
                              ref: String? = null, refId: String? = null, bottom: String? = null) {
        if (UserSession.isLoggedIn()) {
            gkActivity.addSubscription(
                    gkActivity.bindLifecycle(MaskedBallApi.retrieveApplicationDetailWithOwner(
                            applicationId = applicationId))
                            .subscribe(Action1 { zipData2 ->
                                zipData2.first?.let { applicationDetail ->
                                    val fragment = gkActivity.secondaryFragment
                                    // refId goes in as fromId only, so routeByStatus keeps its
                                    // default refId of null, and a canceled application opens its
                                    // detail page without one.
                                    routeByStatus(joinDirectly, applicationDetail, fragment, zipData2.second,
                                            ref, bottom,
                                            fromId = refId)
                                }
                            }, IgnoreThrowableAction())
            )
        }
    }

    /**
     * Unlike showApplicationDetail, this still opens the topic detail page when the user is logged
     * out. The same page is also the fallback when the fetched result has no application for the
     * topic.
     */
    @JvmStatic
    fun openTopicRoom(gkActivity: GKActivity, topicId: String, ref: String?, refId: String? = null,
                      openSource: String? = null, direct: Boolean = true) {
        if (UserSession.isLoggedIn()) {
            gkActivity.addSubscription(gkActivity.bindLifecycle(
                    MaskedBallApi.getTopicWithApplication(topicId = topicId))
                    .subscribe(Action1 { zipData3 ->
                        val applicationDetail = zipData3.second
                        if (applicationDetail != null) {
                            val fragment = gkActivity.secondaryFragment
                            // ref and refId are passed as routeByStatus's ref and refId, and refId
                            // is also used as fromId; openSource becomes bottom.
                            routeByStatus(direct, applicationDetail, fragment,
                                    zipData3.third, ref, refId, fromId = refId, bottom = openSource)
                        } else {
                            MaskedBallDetailFragment.newInstance(topicId, sourcePlat = ref, sourceName = refId,
                                    previousId = openSource).start()
                        }
                    }, IgnoreThrowableAction())
            )
        } else {
            MaskedBallDetailFragment.newInstance(topicId, sourcePlat = ref, sourceName = refId,
                    previousId = openSource).start()
        }
    }

    /**
     * Re-routes an application from inside a fragment. status is the status the caller last knew,
     * and it is compared with the freshly fetched one.
     */
    fun loadApplication(fdFragment: FDFragment, applicationId: String, status: String?,
                        from: String? = null, notCancelDialog: Boolean = false) {
        if (UserSession.isLoggedIn()) {
            // The flag is checked only after the login check, so a logged-out call neither reads
            // nor sets it.
            if (requesting) {
                // 正在拉取详情数据请求，不再执行
                return
            }
            requesting = true
            // doAfterTerminate clears the flag after either completion or error, so a failed
            // request does not block later calls.
            fdFragment.addSubscription(fdFragment.bindToLifecycle(
                    MaskedBallApi.retrieveApplicationDetailWithOwner(applicationId = applicationId))
                    .doAfterTerminate(ResetRequestingAction)
                    .subscribe(Action1 { zipData2 ->
                        zipData2.first?.let { applicationDetail ->
                            if (status != applicationDetail.status) {
                                // A status change is broadcast on RxBus with flag false, keyed by
                                // applicationId, before routing, so listeners learn of the change
                                // even when routing opens nothing.
                                RxBus.post(PairWithFlag(
                                        second = applicationId, flag = false))
                            }
                            // joinDirectly is false here, so a talking application opens its group
                            // chat instead of starting the conference straight away.
                            routeByStatus(false, applicationDetail, fdFragment, zipData2.second, from,
                                    notCancelDialog = notCancelDialog)
                        }
                    }, IgnoreThrowableAction())
            )
        }
    }

    /**
     * Null, empty or logged-out input returns at once. The fetch is not bound to any lifecycle or
     * added to a subscription list.
     */
    fun checkCallStatus(applicationId: String?) {
        if (applicationId.isNullOrEmpty()) {
            return
        }
        if (UserSession.isLoggedIn()) {
            // Results are moved to the main thread because the success path creates and shows a
            // dialog.
            MaskedBallApi.fetchApplicationDetail(applicationId = applicationId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1 { applicationDetail: ChatRoomDetail? ->
                        if (applicationDetail != null) {
                            val topic = applicationDetail.topic
                            val topicId = topic?.id
                            val roomId = applicationDetail.roomId
                            val chatId = applicationDetail.roomChatId
                            // Both the topic id and the room chat id are needed, because the
                            // dialog is built from them.
                            if (!topicId.isNullOrEmpty() && !chatId.isNullOrEmpty()) {
                                // The call rings only for a talking application whose
                                // incoming-call dialog for this topic is not already showing and
                                // whose missed or refused calls have not reached the limit.
                                if (applicationDetail.status == "talking"
                                        && !IncomingDialogFragment.isShowing(topicId)
                                        && !IncomingDialogFragment.isMissCallLimitReached(topicId)) {
                                    // The dialog takes a TopicDetail2, so the room's topic fields
                                    // are copied into a fresh one.
                                    val topicDetail = TopicDetail2()
                                    topicDetail.id = topicId
                                    topicDetail.name = topic?.name
                                    topicDetail.dateStarted = topic?.dateStarted
                                    topicDetail.crowdType = topic?.crowdType
                                    topicDetail.duration = topic?.duration
                                    topicDetail.topicType = topic?.topicType
                                    // 推送到当前通话: its accept button starts the call.
                                    IncomingDialogFragment.newInstance(topicDetail, applicationId,
                                            chatId, roomId).showDialog()
                                }
                            }
                        }
                    }, IgnoreThrowableAction())
        }
    }

    /**
     * Switches on the status string, and any status not listed, including null, does nothing.
     * notCancelDialog matters only for "canceled", and refId is used only there; the other
     * branches get fromId.
     */
    fun routeByStatus(joinDirectly: Boolean, applicationDetail: ChatRoomDetail,
                      currentFragment: Fragment, masker: MemberLite?, ref: String?,
                      refId: String? = null, notCancelDialog: Boolean = false,
                      fromId: String? = null, bottom: String? = null) {
        when (applicationDetail.status) {
            "talking" -> openTalkingRoom(joinDirectly, applicationDetail, currentFragment, ref, fromId,
                    bottom)
            "group_failure", "canceled_timeout", "black", "waiting_confirm", "forbidden" ->
                showTopicDialog(applicationDetail, currentFragment, ref, fromId, bottom)
            "signed" -> routeConfirmed(applicationDetail, currentFragment, masker, ref, fromId, bottom)
            "confirmed" -> when {
                // "confirmed" is treated like "signed" only when userRandomStatus is true; for
                // example, confirmed with userRandomStatus false opens the application dialog page
                // instead.
                applicationDetail.userRandomStatus ->
                    routeConfirmed(applicationDetail, currentFragment, masker, ref, fromId, bottom)
                else -> showTopicDialog(applicationDetail, currentFragment, ref, fromId, bottom)
            }
            "canceled" -> {
                val topicId = applicationDetail.topic?.id
                val applicationId = applicationDetail.id
                // notCancelDialog lets a caller refresh a canceled application without reopening
                // its topic detail page.
                if (!notCancelDialog && !topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty()) {
                    MaskedBallDetailFragment.newInstance(topicId, applicationId, ref, refId, fromId,
                            bottom).start()
                }
            }
            "talking_over", "quit" -> {
                val topicId = applicationDetail.topic?.id
                val applicationId = applicationDetail.id
                // Both ids must have text; otherwise the status is dropped with no screen.
                if (!topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty()) {
                    MaskedBallRoomDetailFragment.newInstance(topicId, applicationId, ref, fromId,
                            bottom).start()
                }
            }
        }
    }

    /**
     * Opens the application dialog page for statuses that cannot enter a chat.
     */
    private fun showTopicDialog(applicationDetail: ChatRoomDetail, fragment: Fragment?, from: String?,
                                fromId: String?, bottom: String?) {
        val topicId = applicationDetail.topic?.id
        val applicationId = applicationDetail.id
        if (!topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty()) {
            val fragmentDialog = fragment as? ApplicationDetailFragment2
            // The page is reopened unless the current fragment is an ApplicationDetailFragment2
            // whose setupBackButton() result equals this application id. When the fragment is
            // another type, the safe call gives null, which never equals the non-empty id, so a
            // new page starts.
            if (fragmentDialog?.setupBackButton() != applicationId) {
                ApplicationDetailFragment2.newInstance(topicId, applicationId, from = from,
                        fromOrder = fromId, fromContent = bottom).start()
            }
        }
    }

    /**
     * Handles "signed", and "confirmed" with userRandomStatus. This id check is what lets the
     * later topic?.id!! calls in openChatFragment and openApplicationDetailFragment run without
     * failing.
     */
    private fun routeConfirmed(applicationDetail: ChatRoomDetail, fragment: Fragment?,
                               masker: MemberLite?, ref: String?, refId: String?, bottom: String?) {
        val topic = applicationDetail.topic
        val topicId = topic?.id
        val applicationId = applicationDetail.id
        val chatId = applicationDetail.chatId
        if (topicId.isNullOrEmpty() || applicationId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            return
        }
        // Guide topics always go to the quick-start chat, whatever the status.
        if (topic?.topicType == "guide") {
            openQuickStartGroupChat(applicationId, chatId, topicId, fragment, ref, bottom)
        } else {
            // A big group chat already showing this topic is reloaded in place rather than stacked
            // again.
            if (fragment is BigGroupChatDetailFragment && fragment.topicId == topicId) {
                fragment.reloadChat()
            } else {
                if (applicationDetail.status == "confirmed") {
                    // The cast requires the current fragment to be a GKFragment, because
                    // checkAndJoin subscribes through it.
                    openApplicationDetailFragment(fragment as GKFragment, applicationDetail, masker,
                            ref, refId, bottom)
                } else {
                    openChatFragment(applicationDetail, masker, ref, refId, bottom)
                }
            }
        }
    }

    /**
     * Reached only for "signed" once routeConfirmed has checked the ids. A non-empty roomChatId
     * opens the group chat, though the chatId passed in is the application's chatId, not
     * roomChatId.
     */
    private fun openChatFragment(applicationDetail: ChatRoomDetail, masker: MemberLite?,
                                 ref: String?, refId: String?, bottom: String?) {
        val topic = applicationDetail.topic
        if (!applicationDetail.roomChatId.isNullOrEmpty()) {
            GroupChatDetailFragment.newInstance(topicId = topic.id, applicationId = applicationDetail.id,
                    chatId = applicationDetail.chatId, sourcePageName = ref, sourcePageType = refId,
                    sourceElement = bottom).start()
        } else {
            // With no room chat yet, ChatDateFormatter.isWithinTwentySeconds on the topic's start
            // and current times picks the grouping page. Otherwise the big group chat opens.
            if (ChatDateFormatter.isWithinTwentySeconds(topic.dateStarted, topic.dateNow)) {
                val saTopic = SaTopic(topic?.id, topic?.name, topic?.duration, topic?.dateStarted,
                        topic?.topicType)
                GroupingFragment.newInstance(applicationDetail.id, applicationDetail.signUserNum,
                        masker?.emUserName, saTopic)
                        .start()
            } else {
                BigGroupChatDetailFragment.newInstance(
                        topicId = topic?.id!!,
                        applicationId = applicationDetail.id, chatId = applicationDetail.chatId,
                        usageFrom = ref, usageValue = refId, usageReason = bottom)
                        .start()
            }
        }
    }

    /**
     * Used only for "confirmed". When either time check on the topic start holds, the user is sent
     * through the join check; otherwise the application detail page opens.
     */
    private fun openApplicationDetailFragment(fragment: GKFragment,
                                              applicationDetail: ChatRoomDetail, masker: MemberLite?,
                                              from: String?, fromId: String?, bottom: String?) {
        val topic = applicationDetail.topic
        if (ChatDateFormatter.isWithinTwentySeconds(topic.dateStarted, topic.dateNow)
                || ChatDateFormatter.isWithinQuarterHour(topic.dateStarted, topic.dateNow)) {
            checkAndJoin(fragment, applicationDetail, masker)
        } else {
            ApplicationDetailFragment.newInstance(
                    topicId = topic?.id!!,
                    applicationId = applicationDetail.id, fromModule = from, fromChannel = fromId,
                    fromFourth = bottom)
                    .start()
        }
    }

    /**
     * 检测是否能进入语音聊天室
     */
    private fun checkAndJoin(fragment: GKFragment, applicationDetail: ChatRoomDetail,
                             masker: MemberLite?) {
        // Asks for the room distribution. Success goes to JoinCheckCallback and HTTP errors go to
        // JoinErrorHandler, both carrying the same detail and masker.
        fragment.addSubscription(fragment.bindToLifecycle(MaskedBallApi.fetchRoomInfo(
                applicationId = applicationDetail.id)).subscribe(JoinCheckCallback(applicationDetail, masker),
                JoinErrorHandler(fragment, applicationDetail, masker))
        )
    }

    /**
     * The caller's bottom value arrives here as fromId and is passed on as sourceName.
     */
    private fun openQuickStartGroupChat(applicationId: String, chatId: String, topicId: String,
                                        fragment: Fragment?, from: String?, fromId: String?) {
        // 打开引导话题群聊页
        if (fragment is QuickStartGroupChatDetailFragment && fragment.topicId == topicId) {
            // When the quick-start chat for this topic is already showing, loadDataOnce is called
            // on it instead of starting a second copy.
            fragment.loadDataOnce()
        } else {
            QuickStartGroupChatDetailFragment.create(topicId = topicId, applicationId = applicationId,
                    chatId = chatId, pageName = from, sourceName = fromId).start()
        }
    }

    /**
     * Needs topic id, application id and room chat id, and returns silently without any of them.
     * roomId may be null and is passed through unchanged.
     */
    private fun openTalkingRoom(joinDirectly: Boolean, applicationDetail: ChatRoomDetail,
                                fragment: Fragment?, from: String?, fromId: String?,
                                bottom: String?) {
        val topic = applicationDetail.topic
        val topicId = topic?.id
        val applicationId = applicationDetail.id
        val roomId = applicationDetail.roomId
        val roomChatId = applicationDetail.roomChatId
        if (topicId.isNullOrEmpty() || applicationId.isNullOrEmpty() || roomChatId.isNullOrEmpty()) {
            return
        }
        // The conference starts directly only when the caller asked for it and no incoming-call
        // dialog is showing for this topic. Otherwise the group chat shows, which keeps a second
        // call screen from opening over the dialog.
        if (joinDirectly && !IncomingDialogFragment.isShowing(topicId)) {
            val topicDetail = TopicDetail2()
            topicDetail.id = topicId
            topicDetail.name = topic?.name
            topicDetail.dateStarted = topic?.dateStarted
            topicDetail.crowdType = topic?.crowdType
            topicDetail.duration = topic?.duration
            topicDetail.topicType = topic?.topicType
            ConferenceHelper.startConference(topicDetail, applicationId, roomChatId, roomId)
        } else {
            // A refresh needs both topic and chat to match. The same topic with a different room
            // chat starts a new fragment.
            if (fragment is GroupChatDetailFragment && fragment.topicId == topicId
                    && fragment.chatId == roomChatId) {
                fragment.refreshList()
            } else {
                GroupChatDetailFragment.newInstance(topicId = topicId, applicationId = applicationId,
                        chatId = roomChatId, sourcePageName = from, sourcePageType = fromId, sourceElement = bottom)
                        .start()
            }
        }
    }

    /**
     * Passes the fragment to HttpErrorToastHandler so that unhandled errors show as toasts there.
     */
    private class JoinErrorHandler(fragment: GKFragment,
                                   private val applicationDetail: ChatRoomDetail,
                                   private val masker: MemberLite?) : HttpErrorToastHandler(fragment) {

        override fun onHttpError(statusCode: Int, error: ApiError?) {
            // Only a 400 with code grouping_retry_soon opens the grouping page; every other
            // error goes to the toast handler.
            if (statusCode == 400) {
                if (error?.code == "grouping_retry_soon") {
                    val topic = applicationDetail.topic
                    // This GroupingFragment2 is built without a chatId, unlike the one in
                    // JoinCheckCallback.
                    GroupingFragment2.create(topicId = topic.id, applicationId = applicationDetail.id,
                            avatarUrl = masker?.avatar, emUserName = masker?.emUserName,
                            topicName = topic?.name, topicSort = topic?.crowdType,
                            startTime = topic?.dateStarted, chatDuration = topic?.duration)
                            .start()
                    return
                }
            }
            super.onHttpError(statusCode, error)
        }
    }

    /**
     * Handles a successful room lookup. A null distribution counts as not joinable.
     */
    private class JoinCheckCallback(private val applicationDetail: ChatRoomDetail,
                                    private val masker: MemberLite?) : Action1<ChatDistribution?> {

        override fun call(chatDistribution: ChatDistribution?) {
            // Only a joinable distribution opens GroupingFragment2, with the distribution's
            // chatId.
            if (isJoinable(chatDistribution)) {
                val topic = applicationDetail.topic
                // 跳转到加入页
                GroupingFragment2.create(topicId = topic.id, applicationId = applicationDetail.id,
                        avatarUrl = masker?.avatar, emUserName = masker?.emUserName,
                        topicName = topic?.name, topicSort = topic?.crowdType,
                        startTime = topic?.dateStarted, chatDuration = topic?.duration,
                        chatId = chatDistribution?.chatId)
                        .start()
            } else {
                // Any other result, including a missing chat id, shows the too-late dialog.
                JoinTooLateDialog.newInstance().show()
            }
        }
    }

    /**
     * Stateless, so one instance serves every loadApplication call.
     */
    private object ResetRequestingAction : Action0 {

        override fun call() {
            requesting = false
        }
    }
}
