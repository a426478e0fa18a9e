/*
 * Manages the member area of the group chat detail screen, which has an expanded and a folded
 * layout with up to six member slots each. bindViews must run first: it finds the views, builds
 * one GroupMemberViewHolder per slot view found, wires the fold, unfold and raise-hand buttons,
 * and restores the saved fold state. refreshMembers then binds room members from the shared
 * RoomState to the holders and updates the raise-hand button. release drops the holders and view
 * references.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.groupchat.model.Index
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.groupchat.view.viewholder.GroupMemberViewHolder

/**
 * 群聊页面成员区域视图管理
 */
class GroupInfoViewHelper(
    private val hostFragment: GroupChatDetailFragment,
    private val groupId: String?,
    private val userId: String?,
    private val channelId: String?,
    private val groupChatInfo: RoomState?,
    private val pageId: Int,
) {
    // --- Layout containers ---
    private var expandedLayout: ConstraintLayout? = null
    private var memberAreaLayout: ConstraintLayout? = null
    private var foldedLayout: ConstraintLayout? = null
    private var speakerContainer: FrameLayout? = null
    private var titleTextView: TextView? = null
    private var foldedTitleView: TextView? = null
    private var collapseButton: ImageView? = null
    private var expandButton: ImageView? = null
    private var raiseHandButton: ImageView? = null

    // --- Member view holders ---
    private var expandedMembers: MutableList<GroupMemberViewHolder>? = null
    private var foldedMembers: MutableList<GroupMemberViewHolder>? = null

    /**
     * The three arrays are parallel: slot n uses expandedMemberIds[n] and memberNameIds[n] in the
     * expanded layout, and foldedMemberIds[n] in the folded one.
     */
    private val expandedMemberIds = intArrayOf(
        R.id.expanded_member_1, R.id.expanded_member_2, R.id.expanded_member_3,
        R.id.expanded_member_4, R.id.expanded_member_5, R.id.expanded_member_6,
    )
    private val memberNameIds = intArrayOf(
        R.id.field_member_nickname_1, R.id.field_member_nickname_2, R.id.field_member_nickname_3,
        R.id.field_member_nickname_4, R.id.field_member_nickname_5, R.id.field_member_nickname_6,
    )
    private val foldedMemberIds = intArrayOf(
        R.id.folded_member_1, R.id.folded_member_2, R.id.folded_member_3,
        R.id.folded_member_4, R.id.folded_member_5, R.id.folded_member_6,
    )

    // --- 公开方法 ---

    /**
     * 绑定视图
     */
    fun bindViews(view: View?) {
        expandedLayout = view?.findViewById(R.id.pairchat_members)
        memberAreaLayout = view?.findViewById(R.id.pairchat_member_box_2)
        foldedLayout = view?.findViewById(R.id.pairchat_members_folded)
        speakerContainer = view?.findViewById(R.id.speaker_container)
        titleTextView = view?.findViewById(R.id.field_title)
        foldedTitleView = view?.findViewById(R.id.field_title_folded)
        collapseButton = view?.findViewById(R.id.button_folding)
        expandButton = view?.findViewById(R.id.button_unfolding)
        raiseHandButton = view?.findViewById(R.id.button_raise_hands)

        // 展开态成员 ViewHolder
        expandedLayout?.let { layout ->
            val holders = mutableListOf<GroupMemberViewHolder>()
            // index follows the slot, not the holder count, so if the view at index 1 is missing,
            // the view at index 2 still pairs with memberNameIds[2].
            var index = 0
            for (memberId in expandedMemberIds) {
                val memberView = layout.findViewById<View>(memberId)
                if (memberView != null) {
                    // Name views are looked up in memberAreaLayout, not the expanded layout; if
                    // that container is absent, the holder gets a null name view.
                    val nameView = memberAreaLayout?.findViewById<View>(memberNameIds[index])
                    holders.add(createMemberViewHolder(memberView, nameView, isFolded = false))
                }
                index++
            }
            expandedMembers = holders
        }

        // 折叠态成员 ViewHolder
        foldedLayout?.let { layout ->
            val holders = mutableListOf<GroupMemberViewHolder>()
            for (memberId in foldedMemberIds) {
                val memberView = layout.findViewById<View>(memberId)
                if (memberView != null) {
                    holders.add(createMemberViewHolder(memberView, nameView = null, isFolded = true))
                }
            }
            foldedMembers = holders
        }

        // 折叠按钮点击
        collapseButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                // Folding is applied and saved before the click is reported to SensorsTracker with
                // the page type.
                applyFoldState(true)
                val props = HashMap<String, Any?>()
                props["page_type"] = hostFragment.pageType
                props["element_content"] = "头像收起"
                SensorsTracker.trackPageClick("聊天界面", props)
            }
        })

        // 展开按钮点击
        expandButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                applyFoldState(false)
                val props = HashMap<String, Any?>()
                props["page_type"] = hostFragment.pageType
                props["element_content"] = "头像展开"
                SensorsTracker.trackPageClick("聊天界面", props)
            }
        })

        // 举手按钮点击
        raiseHandButton?.isEnabled = false
        raiseHandButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                // Posts an Index event carrying this page's ID on RxBus; the click itself does not
                // change the button's own state.
                RxBus.post(Index(pageId))
                val props = HashMap<String, Any?>()
                props["page_type"] = if (groupChatInfo?.isCrowdMember == true) "聊天界面_旁听房间" else "聊天界面_房间"
                props["element_content"] = "举手"
                SensorsTracker.trackPageClick("聊天界面", props)
            }
        })

        // 恢复折叠状态
        val folded = PrefsStore.instance.getBoolean("fold_group_chat_group_member_area")
        applyFoldState(folded)
    }

    /**
     * 更新举手按钮状态
     */
    fun updateRaiseHandButton() {
        // Without a current user ID the button stays disabled, though its visibility is still
        // decided below.
        val currentUserId = groupChatInfo?.currentUserId
        if (currentUserId.isNullOrEmpty()) {
            raiseHandButton?.isEnabled = false
        } else {
            val isHandRaised = groupChatInfo?.roomHandUpList?.contains(currentUserId) == true
            if (groupChatInfo?.isCrowdMember == true) {
                if (isHandRaised || groupChatInfo?.canInviteMember != true) {
                    raiseHandButton?.isEnabled = false
                } else {
                    val timer = ConferenceHelper.instance.callTimer
                    val hasElapsed = timer != null && timer.elapsed > 20L
                    val permission = groupChatInfo?.permission
                    val leftTimes = permission?.leftTimes ?: 0
                    // All four must hold: the call timer exists with elapsed above 20, permission
                    // is present and not muted, leftTimes is above zero (a missing permission
                    // counts as 0), and the host's mic countdown is 0. For example, elapsed 25,
                    // unmuted, leftTimes 1 and countdown 3 leaves it disabled until a later call
                    // sees countdown 0.
                    val permitted = hasElapsed && permission?.isMuted == false && leftTimes > 0 && hostFragment.micCountdownSeconds == 0
                    raiseHandButton?.isEnabled = permitted
                }
            } else {
                raiseHandButton?.isEnabled = !isHandRaised
            }
        }

        // Visibility uses the template type from crowdMembers' topic, while the member holders get
        // the one from roomDetail's topic.
        val templateType = groupChatInfo?.crowdMembers?.topic?.templateType
        // Hidden when there is no template type, or for a crowd member in a "parlor" template;
        // shown otherwise, even while disabled.
        raiseHandButton?.visibility = if (templateType.isNullOrEmpty()) {
            View.GONE
        } else if (templateType == "parlor" && groupChatInfo?.isCrowdMember == true) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * 刷新所有成员列表
     */
    fun refreshMembers() {
        val conference = ConferenceHelper.instance.currentConference
        // When the active conference is this group and channel, the shared agoraMembersMap is
        // emptied before binding, so every holder below receives the cleared map.
        if (conference != null && conference.topicId == groupId && conference.chatId == channelId) {
            groupChatInfo?.agoraMembersMap?.clear()
        }
        // Both lists bind from member 0 by holder position, so holder i in either layout shows
        // roomDetail.members[i]; holders past the end of that list get null.
        var index = 0
        expandedMembers?.forEach { holder ->
            bindMemberViewHolder(holder, index++)
        }
        index = 0
        foldedMembers?.forEach { holder ->
            bindMemberViewHolder(holder, index++)
        }
        updateRaiseHandButton()
    }

    /**
     * 根据用户 ID 查找对应的 FrameLayout
     */
    fun findMemberLayout(targetUserId: String?): FrameLayout? {
        if (targetUserId.isNullOrEmpty()) return null
        // Only expanded holders are searched, and only while that layout is visible; when folded
        // or unbound this returns null.
        if (expandedLayout?.visibility != View.VISIBLE) return null
        val holders = expandedMembers ?: return null
        // Returns the overlay of the first holder whose bound member has the given user ID, or
        // null if none matches.
        return holders.find { holder ->
            holder.mMember?.userId == targetUserId
        }?.overlayLayout
    }

    /**
     * 释放资源
     */
    fun release() {
        // Every view access in this class is null-safe, so after this the other methods leave the
        // views untouched.
        expandedMembers?.clear()
        expandedMembers = null
        foldedMembers?.clear()
        foldedMembers = null
        foldedLayout = null
        expandedLayout = null
        memberAreaLayout = null
        speakerContainer = null
        titleTextView = null
        foldedTitleView = null
        collapseButton = null
        expandButton = null
        raiseHandButton = null
    }

    // --- 私有方法 ---

    private fun createMemberViewHolder(
        layout: View,
        nameView: View?,
        isFolded: Boolean,
    ): GroupMemberViewHolder {
        return GroupMemberViewHolder(
            layout,
            groupChatInfo?.isCrowdMember ?: false,
            groupChatInfo?.isTourist ?: false,
            groupId,
            userId,
            groupChatInfo?.roomDetail?.room?.id,
            pageId,
            isFolded,
            groupChatInfo?.roomDetail?.topic?.templateType,
            groupChatInfo?.crowdMembers?.greetStatus?.status,
            nameView,
        )
    }

    /**
     * Folding shows only the folded members and folded title, then hides the speaker container and
     * removes its child views. Unfolding reverses the visibility but does not restore removed
     * speaker children. Titles and toggle buttons use INVISIBLE, so they keep their layout space.
     */
    private fun applyFoldState(isFolded: Boolean) {
        if (isFolded) {
            foldedLayout?.visibility = View.VISIBLE
            expandedLayout?.visibility = View.GONE
            memberAreaLayout?.visibility = View.GONE
            speakerContainer?.visibility = View.GONE
            titleTextView?.visibility = View.INVISIBLE
            foldedTitleView?.visibility = View.VISIBLE
            collapseButton?.visibility = View.INVISIBLE
            expandButton?.visibility = View.VISIBLE
            speakerContainer?.removeAllViews()
        } else {
            foldedLayout?.visibility = View.GONE
            expandedLayout?.visibility = View.VISIBLE
            memberAreaLayout?.visibility = View.VISIBLE
            speakerContainer?.visibility = View.VISIBLE
            titleTextView?.visibility = View.VISIBLE
            foldedTitleView?.visibility = View.INVISIBLE
            collapseButton?.visibility = View.VISIBLE
            expandButton?.visibility = View.INVISIBLE
        }
        // Saved on every call, including the restore in bindViews, so the next bind opens in the
        // last state.
        PrefsStore.instance.putBoolean("fold_group_chat_group_member_area", isFolded)
    }

    private fun bindMemberViewHolder(holder: GroupMemberViewHolder, index: Int) {
        // Missing RoomState values fall back to false, or -1 for the current user index; members
        // beyond the list are passed as null.
        holder.bind(
            groupChatInfo?.isCrowdMember ?: false,
            groupChatInfo?.isTourist ?: false,
            groupId,
            channelId,
            groupChatInfo?.roomDetail?.members?.getOrNull(index),
            groupChatInfo?.agoraMembersMap,
            groupChatInfo?.adminUserId,
            groupChatInfo?.currentUserIndex ?: -1,
            index,
            groupChatInfo?.currentUserNickname,
            groupChatInfo?.muted == true,
            groupChatInfo?.roomDetail?.room?.id,
            userId,
            groupChatInfo?.roomDetail?.topic?.templateType,
            groupChatInfo?.crowdMembers?.greetStatus?.status,
            groupChatInfo,
        )
    }
}
