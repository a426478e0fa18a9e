/*
 * Keeps a group chat detail screen's member lists in step with Hyphenate SDK events. As a
 * lifecycle observer it registers a group-change listener and a message listener on create, and
 * removes both on destroy. Member exits and cmd messages are posted to the fragment activity's UI
 * thread. There they edit roomState's crowdMembers and roomDetail lists, which are then pushed
 * back through updateCrowdMembers, refreshFromRoomDetail and refreshRoomState. Both listeners read
 * the same weak fragment reference, so events arriving after destroy find null and do nothing.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.EMGroupChangeListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.chat.listener.LoggingGroupChangeListener
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.model4.RoomMember
import java.lang.ref.WeakReference

/**
 * 监听聊天室成员退出和成员变化的 cmd 消息，同步更新群聊详情页的成员数据
 *
 */
class GroupChatRoomMemberChangedPresenter: LifecycleObserver {

    companion object {

    }

    /**
     * Held weakly because the listeners below capture this presenter and are registered on the
     * process-wide EMClient; every read goes through the getter and may yield null.
     */
    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null
    private val fragment: GroupChatDetailFragment?
        get() = fragmentRef?.get()
    // 成员变化
    private var groupChangeListener: EMGroupChangeListener? = null
    // cmd 消息（成员变化通知）
    private var messageListener: EMMessageListener? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not a GroupChatDetailFragment the reference holds null, yet listeners
        // are still registered and every handler then exits without work.
        fragmentRef = WeakReference(owner as? GroupChatDetailFragment)
        registerListeners()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // 移除监听器
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        // Removal must come before nulling the fields, otherwise the SDK would be handed null
        // instead of the registered instances.
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener)
        messageListener = null
        groupChangeListener = null
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun registerListeners() {
        groupChangeListener = object : LoggingGroupChangeListener("GroupChatRoomMemberChangedPresenter") {
            override fun onMemberExited(groupId: String?, member: String?) {
                super.onMemberExited(groupId, member)
                // Null or empty group ids are dropped before the chatId comparison.
                if (groupId.isNullOrEmpty()) return
                // 聊天室变化通知
                if (groupId == fragment?.chatId) {
                    // The fragment is read again inside the runnable because it may have been
                    // cleared between posting and running.
                    fragment?.activity?.runOnUiThread {
                        fragment?.let { removeMemberById(it, member) }
                    }
                }
            }
        }
        messageListener = object : LoggingMessageListener("GroupChatRoomMemberChangedPresenter") {
            override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
                super.onCmdMessageReceived(messages)
                // The whole batch is posted unfiltered; handleMessages drops messages addressed to
                // other chats one by one.
                fragment?.activity?.runOnUiThread {
                    fragment?.let { handleMessages(it, messages) }
                }
            }
        }
        // 注册到 SDK
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    /**
     * Only messages whose "to" equals chatId and whose gk_conference_op is "room_member_changed"
     * are acted on. For role "member" with one of six typo values, "members" is parsed as a
     * RoomMember list and upserted. For role "radio" with radio_update or radio_join, "radio" is
     * parsed as one RadioMember. Any other combination is ignored silently.
     */
    private fun handleMessages(fragment: GroupChatDetailFragment, messages: List<EMMessage?>?) {
        // 处理 cmd 消息
        messages?.forEach { message ->
            when {
                // return@forEach acts as continue, skipping only this message and not the rest of
                // the batch.
                message?.to != fragment.chatId -> return@forEach
            }
            // 判断 type
            val type = message?.getStringAttribute("gk_conference_op", null)
            when(type) {
                // 成员或嘉宾变化
                "room_member_changed" -> {
                    val role = message?.getStringAttribute("role", null)
                    val typo = message?.getStringAttribute("typo", null)
                    val members = message?.getStringAttribute("members", null)
                    val radio = message?.getStringAttribute("radio", null)
                    when {
                        role == null -> return@forEach
                        // 普通成员，members 里面是成员列表
                        role == "member" && typo != null ->
                            when {
                                typo in setOf("change_room", "member_info_update", "late_joined", "invite_radio_joined", "speak_card", "invite_joined") -> {
                                    val type = object : TypeToken<List<RoomMember>>() {}.type
                                    val listMember: List<RoomMember>? = try {
                                        // Malformed JSON is caught and becomes null, and a missing
                                        // attribute also yields null, which upsertMembers treats
                                        // as a no-op.
                                        Gson().fromJson(members, type)
                                    } catch (e: Exception) {
                                        null
                                    }
                                    upsertMembers(fragment, listMember)
                                }
                            }
                        // 嘉宾，radio 里面是单个嘉宾
                        role == "radio" && typo != null ->
                            when {
                                typo in setOf("radio_update", "radio_join") -> {
                                    val type = object : TypeToken<RadioMember>() {}.type
                                    val radioMember: RadioMember? = try {
                                        // A parse failure yields null, and updateRadioMember then
                                        // returns without touching any list.
                                        Gson().fromJson(radio, type)
                                    } catch (e: Exception) {
                                        null
                                    }
                                    updateRadioMember(fragment, radioMember)
                                }
                            }
                    }

                }
            }
        }
    }

    // 嘉宾更新
    private fun updateRadioMember(fragment: GroupChatDetailFragment, radioMember: RadioMember?) {
        // Upserts one guest by userId: a match gets chatId, nickname and avatar copied in place,
        // otherwise the guest is inserted first. For example, with guests [A,B] an incoming C
        // gives [C,A,B], while an incoming B with a new nickname keeps [A,B] and edits B.
        val userId = radioMember?.userId
        if (radioMember == null || userId== null || userId.isEmpty()) return
        // 更新 roomState.crowdMembers.radioMembers 里面，找不到就 添加进去
        fragment.roomState?.crowdMembers?.radioMembers.apply {
            when {
                // A null guest list is replaced by a new list holding just this guest.
                this == null -> fragment.roomState?.crowdMembers?.radioMembers = mutableListOf(radioMember)
                else -> {
                    // 先找到之前的替换，找不到就写入首位
                    val existing = this.find { it?.userId == userId }
                    if (existing != null) {
                        existing.chatId = radioMember.chatId
                        existing.userNickname = radioMember.userNickname
                        existing.userAvatar = radioMember.userAvatar
                    } else {
                        add(0, radioMember)
                    }
                }
            }
        }
        // 从普通成员中移除该嘉宾
        fragment.roomState?.apply { 
            // The guest is removed from both ordinary member lists by userId, so a user promoted
            // to guest appears only once.
            crowdMembers?.members?.removeAll { it?.userId == userId }
            roomDetail?.members?.removeAll { it?.userId == userId }
            updateCrowdMembers(crowdMembers)
            refreshFromRoomDetail(roomDetail)
        }
        // 刷新
        refreshRoomState(fragment)
    }

    /**
     * For each member with a non-empty userId, copies the same nine fields into the matching entry
     * of crowdMembers.members and of roomDetail.members. A member not found is appended at the
     * end, unlike guests, who go first.
     */
    private fun upsertMembers(fragment: GroupChatDetailFragment, members: List<RoomMember>?) {
        if (members == null || members.isEmpty()) return
        // 逐条更新到 crowdMembers.members（若无则追加）
        members.forEach { member ->
            val userId = member?.userId
            if (userId.isNullOrEmpty()) return@forEach
            // crowdMembers
            fragment.roomState?.crowdMembers?.members.apply {
                when  {
                    // After this assignment the next member in the loop reads the property afresh,
                    // finds a non-null list and takes the update-or-append branch.
                    this == null -> fragment.roomState?.crowdMembers?.members = mutableListOf(member)
                    else -> {
                        val existing = this.find { it?.userId == userId }
                        existing?.apply {
                            aId = member.aId
                            setIsPossibleChange(member.isPossibleChange)
                            role = member.role
                            status = member.status
                            userAvatar = member.userAvatar
                            userNickname = member.userNickname
                            userProfile = member.userProfile
                            userQuestions = member.userQuestions
                            setUserRandomStatus(member.isUserRandomStatus)
                        } ?: run {
                            add(member)
                        }
                    }
                }
                // Runs on both branches, so any member update also drops that user from the guest
                // list, the reverse of updateRadioMember.
                fragment.roomState?.crowdMembers?.radioMembers?.removeAll { it?.userId == userId }
            }
            // roomDetail
            fragment.roomState?.roomDetail?.members.apply {
                when {
                    this == null ->
                        fragment.roomState?.roomDetail?.members = mutableListOf(member)
                    else -> {
                        val existing = this.find { it?.userId == userId }
                        existing?.apply {
                            aId = member.aId
                            setIsPossibleChange(member.isPossibleChange)
                            role = member.role
                            status = member.status
                            userAvatar = member.userAvatar
                            userNickname = member.userNickname
                            userProfile = member.userProfile
                            userQuestions = member.userQuestions
                            setUserRandomStatus(member.isUserRandomStatus)
                        } ?: run {
                            add(member)
                        }
                    }
                }
            }
        }

        // 刷新 UI
        fragment.roomState?.apply {
            // Pushed back once after the whole batch rather than per member.
            updateCrowdMembers(crowdMembers)
            refreshFromRoomDetail(roomDetail)
        }
        // 刷新
        refreshRoomState(fragment)
    }

    // 按环信 id 移除成员和嘉宾，并刷新 UI
    private fun removeMemberById(fragment: GroupChatDetailFragment, memberId: String?) {
        // Matches by IM id, not userId: ordinary members by userProfile.emchatId and guests by
        // chatId, because exit events carry only the IM member id.
        if (memberId.isNullOrEmpty()) return
        fragment.roomState?.apply {
            crowdMembers.apply {
                this?.members?.removeAll { it?.userProfile?.emchatId == memberId }
                this?.radioMembers?.removeAll { it?.chatId == memberId }
            }
            roomDetail?.members?.removeAll { it?.userProfile?.emchatId == memberId }
            updateCrowdMembers(crowdMembers)
            refreshFromRoomDetail(roomDetail)
        }
        // 刷新
        refreshRoomState(fragment)
        // 刷新滚动位置
        fragment.scrollListToBottom()
    }

    /**
     * Shared tail of all three mutation paths. It recomputes the menu helper values on roomState
     * with the fragment in scope, then refreshes group info and the bottom bar.
     */
    private fun refreshRoomState(fragment: GroupChatDetailFragment) {
        fragment.roomState?.let { with(fragment) { it.updateMaskedBallMenuHelperValues() } }
        fragment.refreshGroupInfo()
        // 刷新底部栏
        fragment.getBottomBarHelper().refresh()
    }
}
