/*
 * Sends a logged-in user from the fresh-village entrance to the party's chat room. The current
 * topic and user info are loaded together, then routed by the application's status. A "talking"
 * topic opens or refreshes the group chat, or starts a video call. A "signed" topic opens or
 * reloads the quick-start room. A topic with no application goes to profile collection instead. A
 * single flag stops a second tap from starting another load while one is still running.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import androidx.fragment.app.Fragment
import com.dorveria.handshake.core.profile.collector.ProfileCollector
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.conference.view.dialogfragment.IncomingDialogFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.chat.FlashTalkRepository
import com.dorveria.handshake.feature.maskedball.view.fragment.QuickStartGroupChatDetailFragment
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model5.ApplyDetail

object MaskedBallEntryHelper {

    /**
     * True from the start of a load until that load ends with success or an error; because of it,
     * repeated taps are ignored while a load runs.
     */
    private var loginGuideShown = false

    fun showFreshVillage(fdFragment: FDFragment, source: String?) {
        // Returns at once when requireLogin is false, before the flag is touched, so a login
        // prompt never leaves the flag set.
        if (!UserSession.requireLogin("login_source_fresh_village_entrance")) return
        if (loginGuideShown) return
        loginGuideShown = true
        // The request is bound to the fragment's lifecycle and added to its subscriptions, and the
        // flag is reset only after it terminates. Errors are passed to IgnoreThrowableAction, so
        // the user gets no toast on failure.
        fdFragment.addSubscription(
                fdFragment.bindToLifecycle(FlashTalkRepository.topicWithUserInfo())
                        .doAfterTerminate({ loginGuideShown = false })
                        .subscribe({
                            val topic = it.first
                            val userInfo = it.second
                            // A null topic means nothing is open now, and the user gets a
                            // closed-for-now toast. A topic with no apply record has not been
                            // joined yet, so its details are handed to ProfileCollector under the
                            // "guide" label.
                            if (topic != null) {
                                if (topic.apply != null) {
                                    routeTopicByStatus(false, topic, fdFragment, source)
                                } else {
                                    ProfileCollector.collect(userInfo, ProfileExtraData(topic.id, "guide", topic.name,
                                            topic.dateStarted, topic.duration, topic.settingDuration))
                                }
                            } else {
                                fdFragment.showShortToast("暂时打烊，今天稍后重开。")
                            }
                        }, IgnoreThrowableAction()))
    }

    /**
     * Only "talking" and "signed" lead anywhere; any other status, such as one still pending, does
     * nothing.
     */
    private fun routeTopicByStatus(isClickJoin: Boolean, topic: ApplyDetail, fragment: Fragment, source: String?) {
        when (topic.apply.status) {
            "talking" -> openTalkingRoom(isClickJoin, topic, fragment, source)
            "signed" -> openQuickStartRoom(topic, fragment, source)
            else -> return
        }
    }

    private fun openTalkingRoom(isClickJoin: Boolean, topic: ApplyDetail, fragment: Fragment, source: String?) {
        val topicId = topic.getId()
        val applicationId = topic.apply.id
        val roomId = topic.apply.roomId
        val chatId = topic.getChatId()
        // The topic, application and chat IDs must all be non-empty, or nothing opens. A null
        // roomId is still passed on.
        if (topicId.isNullOrEmpty()
                || applicationId.isNullOrEmpty()
                || chatId.isNullOrEmpty()) {
            return
        }
        // A call starts only when the user asked to join and no incoming-call dialog is already up
        // for this topic. Otherwise the text chat room is shown instead.
        if (isClickJoin && !IncomingDialogFragment.isShowing(topicId)) {
            // 用户主动操作时才唤起视频通话
            val topicDetail = TopicDetail2()
            topicDetail.id = topicId
            topicDetail.name = topic.getName()
            topicDetail.dateStarted = topic.dateStarted;
            ConferenceHelper.startConference(topicDetail, applicationId, chatId, roomId)
        } else {
            // 聊天室已显示时不再打开新页面
            if (fragment is GroupChatDetailFragment
                    && fragment.getTopicId() == topicId
                    && fragment.getChatId() == chatId) {
                fragment.refreshList()
                return
            }
            GroupChatDetailFragment.newInstance(topicId = topicId, applicationId = applicationId, chatId = chatId,
                    sourcePageName = source).open()
        }
    }

    private fun openQuickStartRoom(topic: ApplyDetail, fragment: Fragment, source: String?) {
        val topicId = topic.getId()
        val applicationId = topic.apply.id
        val chatId = topic.getChatId()
        if (topicId.isNullOrEmpty()
                || applicationId.isNullOrEmpty()
                || chatId.isNullOrEmpty()) {
            return
        }
        // 聊天室已显示时不再打开新页面
        if (fragment is QuickStartGroupChatDetailFragment
                && fragment.topicId == topicId) {
            fragment.loadDataOnce()
            return
        }
        QuickStartGroupChatDetailFragment.create(topicId, applicationId, chatId, source).open()
    }
}
