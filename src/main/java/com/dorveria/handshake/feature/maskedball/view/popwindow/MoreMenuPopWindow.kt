/*
 * Builds and shows a drop-down menu of named actions for an application detail page, a party room
 * or a room. Each show method turns that screen's state and the online feature config into an
 * ordered array of item names, and showMenu hands that array to MaskedBallMenuAdapter inside the
 * layout inflated once in init. A click dismisses the window and posts a FilterParams carrying
 * targetId and the chosen name on RxBus, so whoever owns targetId handles the action.
 */
package com.dorveria.handshake.feature.maskedball.view.popwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.homepage.view.util.MeasureSpecUtils
import com.dorveria.handshake.feature.maskedball.model.datahelper.ApplicationDetailDataHelper
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallMenuAdapter
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.partyroom.detail.PartyRoomDetail
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.workflow.filter.FilterParams

/**
 * targetId tags every posted click. compact picks the light or dark background in init and is also
 * passed to the adapter, together with eventParams.
 */
class MoreMenuPopWindow(
    private val targetId: Int,
    context: Context,
    private val compact: Boolean = false,
    private val eventParams: SensorsEventParams? = null
) : PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * menuLabels is keyed by the same names the build methods emit. Some names share one label,
     * such as report and report_big_group, or share and invite_apply_topic.
     */
    companion object {

        /** Display labels of the menu items, keyed by item name. */
        val menuLabels: HashMap<String, String> = HashMap<String, String>().apply {
            put("online_to_audience", "下麦转旁听")
            put("detail", "详情")
            put("topic_list", "局长手卡")
            put("topic_list_alias", "话题列表")
            put("remove_member", "局长踢人")
            put("feedback", "反馈问卷")
            put("tucao", "向产品经理吐槽")
            put("report", "举报")
            put("report_big_group", "举报")
            put("report_alias", "举报-投票踢人")
            put("quit", "退出聊天")
            put("application_detail_quit", "取消报名")
            put("big_group_chat_quit", "退出本局")
            put("share", "邀请好友一起连麦")
            put("publish_for_application", "在该主题发帖")
            put("invite_apply_topic", "邀请好友一起连麦")
            put("invite_join_room", "邀请好友抢空位")
            put("invite_listening", "邀请好友来旁听")
            put("never_together", "加入黑名单")
            put("remove_from_blacklist", "从黑名单移出")
            put("say_hello", "打招呼")
            put("apply_again", "再报名一次")
            put("invite_to_join_room_toast", "邀请旁听者上麦")
            put("switch_room", "换房间")
            put("vip_hiding", "隐藏身份")
        }
    }

    /**
     * The layout is inflated only here and reused by every showMenu call.
     */
    init {
        isFocusable = true
        contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)
            ?.inflate(R.layout.layout_maskball_menu, null)
        setBackgroundStyle(compact)
    }

    /**
     * The tint list is stored on the content view and applies to the drawable assigned right after
     * it. The compact branch clears the tint so the white drawable stays untinted.
     */
    private fun setBackgroundStyle(compact: Boolean) {
        contentView?.apply {
            background = if (compact) {
                ViewCompat.setBackgroundTintList(contentView, null)
                ResourcesCompat.getDrawable(resources, R.drawable.drawable_common_bg_white, null)
            } else {
                ViewCompat.setBackgroundTintList(
                    contentView,
                    ContextCompat.getColorStateList(contentView.context, R.color.brand_pink_background)
                )
                ResourcesCompat.getDrawable(resources, R.drawable.drawable_maskball_menu_dark, null)
            }
        }
    }

    /**
     * Dismissal comes first, so a null action still closes the menu. Only a non-null name is
     * posted.
     */
    private fun itemClickCallBack(action: String?) {
        dismiss()
        action ?: return
        RxBus.post(FilterParams(targetId, action))
    }

    fun showApplicationDetailMenu(anchor: View?, dataHelper: ApplicationDetailDataHelper?, sharePastMs: Long) {
        anchor ?: return
        showMenu(anchor, buildApplicationDetailItems(dataHelper, sharePastMs))
    }

    private fun buildApplicationDetailItems(
        dataHelper: ApplicationDetailDataHelper?,
        sharePastMs: Long
    ): Array<String> {
        val items = mutableListOf<String>()
        val testTopicName =
            AppOnlineConfigHelper.getFeatureConfig()?.testTopicName
        // True unless a test topic name is configured and equals this application's topic name. A
        // null dataHelper yields a null name, so with a configured name the invite still shows.
        val shouldInviteApply =
            testTopicName.isNullOrEmpty() || testTopicName != dataHelper?.applicationDetail?.getTopic()?.getName()
        if (shouldInviteApply) {
            // The flag only chooses which invite name is used, invite_apply_topic or share.
            if (AppOnlineConfigHelper.getFeatureConfig()?.displayFriendshipShare == true) {
                items.add("invite_apply_topic")
            } else {
                items.add("share")
            }
        }
        // The check is strictly greater than, so exactly 60000 ms leaves the quit item out.
        if (sharePastMs > 60000) {
            items.add("application_detail_quit")
        }
        return items.toTypedArray()
    }

    fun showPartyRoomMenu(
        anchor: View?,
        fullScreenMode: Boolean = false,
        detail: PartyRoomDetail?
    ) {
        anchor ?: return
        showMenu(anchor, buildPartyRoomItems(fullScreenMode, detail))
    }

    private fun buildPartyRoomItems(fullScreenMode: Boolean, detail: PartyRoomDetail?): Array<String> {
        // Full-screen mode ignores detail and the test topic rule and always yields three items:
        // an invite name, report and quit.
        if (fullScreenMode) {
            val items = mutableListOf<String>()
            if (AppOnlineConfigHelper.getFeatureConfig()?.displayFriendshipShare == true) {
                items.add("invite_apply_topic")
            } else {
                items.add("share")
            }
            items.add("report")
            items.add("quit")
            return items.toTypedArray()
        }
        return buildFullPartyRoomItems(detail)
    }

    private fun buildFullPartyRoomItems(detail: PartyRoomDetail?): Array<String> {
        val items = mutableListOf<String>()
        val testTopicName =
            AppOnlineConfigHelper.getFeatureConfig()?.testTopicName
        val shouldInviteApply =
            testTopicName.isNullOrEmpty() || testTopicName != detail?.applicationDetail?.getTopic()?.getName()
        if (shouldInviteApply) {
            if (AppOnlineConfigHelper.getFeatureConfig()?.displayFriendshipShare == true) {
                items.add("invite_apply_topic")
            } else {
                items.add("share")
            }
        }
        items.add("report_big_group")
        // Quit is offered only when detail exists and more than 60000 ms of talking time remain;
        // 45000, for example, hides it.
        if (detail != null && detail.talkingLeftMilliseconds > 60000) {
            items.add("big_group_chat_quit")
        }
        // Each hide_in_room privilege appends one vip_hiding, provided the topic is not a parlor
        // template and its crowd type is not open. Null values pass both checks.
        detail?.userPrivilegeList?.forEach {
            if (it?.firstName == "hide_in_room") {
                if (detail.applicationDetail?.getTopic()?.getTemplateType() != "parlor" && detail.applicationDetail
                        ?.getTopic()?.getCrowdType() != "open"
                ) {
                    items.add("vip_hiding")
                }
            }
        }
        return items.toTypedArray()
    }

    /**
     * Arguments go to buildRoomItems by position: isLeaveVisible becomes isReport, isQuestionAdmin
     * becomes showTopicList, existAdminUser becomes isTopicListAdmin, and isAdminSelf becomes
     * showRemoveMember.
     */
    fun showRoomMenu(anchor: View?, isLeaveVisible: Boolean, roomState: RoomState?) {
        anchor ?: return
        val isQuestionAdmin = isQuestionAdmin(roomState)
        val existAdminUser = roomState?.existAdminUser == true
        val isAdminSelf = isAdminSelf(roomState)
        showMenu(anchor, buildRoomItems(isLeaveVisible, isQuestionAdmin, existAdminUser, isAdminSelf, roomState))
    }

    private fun buildRoomItems(
        isReport: Boolean,
        showTopicList: Boolean,
        isTopicListAdmin: Boolean,
        showRemoveMember: Boolean,
        roomState: RoomState?
    ): Array<String> {
        // Items are appended in a fixed sequence, and that sequence is the array order handed to
        // the adapter.
        val items = mutableListOf<String>()
        // This needs non-report mode, more than one member (a null list counts as 0), a crowd type
        // other than private (null passes), and a current user who is not the parlor's own admin.
        val shouldShowOnlineToAudience = !isReport &&
            (roomState?.roomDetail?.getMembers()?.size ?: 0) > 1 &&
            roomState?.crowdMembers?.room?.crowdType != "private"
            && !isOwnParlorAdmin(roomState)
        if (shouldShowOnlineToAudience) {
            items.add("online_to_audience")
        }
        items.add("detail")
        // Report mode drops these member options, online_to_audience and vip_hiding, but keeps
        // detail, tucao and a report entry.
        if (!isReport) {
            addRoomMemberOptions(items, showTopicList, isTopicListAdmin, showRemoveMember, roomState)
        }
        // Only the audible and open crowd types add the listening invite.
        when (roomState?.crowdMembers?.room?.crowdType) {
            "audible", "open" -> items.add("invite_listening")
        }
        items.add("tucao")
        addReportItem(items, isReport)
        addInviteRoomToast(items, roomState)
        addSwitchRoom(items, roomState)
        // Unlike the party room check, this one reads the crowd type from crowdMembers and is
        // skipped in report mode.
        roomState?.userPrivilegeList?.forEach {
            if (!isReport && it?.firstName == "hide_in_room") {
                if (roomState.applicationDetail?.getTopic()?.getTemplateType() != "parlor" && roomState.crowdMembers
                        ?.room?.crowdType != "open"
                ) {
                    items.add("vip_hiding")
                }
            }
        }
        return items.toTypedArray()
    }

    private fun addRoomMemberOptions(
        items: MutableList<String>,
        showTopicList: Boolean,
        isTopicListAdmin: Boolean,
        showRemoveMember: Boolean,
        roomState: RoomState?
    ) {
        if (showTopicList) {
            // Once the topic list is shown, isTopicListAdmin selects topic_list, and otherwise
            // topic_list_alias is used.
            val menuItem = if (isTopicListAdmin) {
                "topic_list"
            } else {
                "topic_list_alias"
            }
            items.add(menuItem)
        }
        if (showRemoveMember) {
            items.add("remove_member")
        }
        // In non-report mode these two items are always present, while invite_join_room needs
        // canInviteMember to be true.
        items.add("never_together")
        items.add("publish_for_application")
        if (roomState?.canInviteMember == true) {
            items.add("invite_join_room")
        }
    }

    /**
     * Exactly one report entry is always added.
     */
    private fun addReportItem(items: MutableList<String>, isReport: Boolean) {
        if (isReport) {
            items.add("report")
        } else {
            items.add("report_alias")
        }
    }

    /**
     * This and addSwitchRoom add their item only when roomState exists and its check returns true.
     */
    private fun addInviteRoomToast(items: MutableList<String>, roomState: RoomState?) {
        if (roomState?.isCardSpeakEligible() == true) {
            items.add("invite_to_join_room_toast")
        }
    }

    private fun addSwitchRoom(items: MutableList<String>, roomState: RoomState?) {
        if (roomState?.canChangeRoom() == true) {
            items.add("switch_room")
        }
    }

    private fun isQuestionAdmin(roomState: RoomState?): Boolean {
        // True when a question list exists and either existAdminUser is false (null does not
        // count) or the admin id equals the signed-in user's uid.
        return roomState?.existRoomQuestionList == true &&
            (roomState.existAdminUser == false ||
                roomState.adminUserId == UserSession.getAccount()?.getUid())
    }

    private fun isAdminSelf(roomState: RoomState?): Boolean {
        return roomState?.existAdminUser == true &&
            roomState.adminUserId == UserSession.getAccount()?.getUid()
    }

    private fun isOwnParlorAdmin(roomState: RoomState?): Boolean {
        // True when the topic uses the parlor template and UserSession.isCurrentAccount accepts
        // the topic admin's uid.
        return roomState?.applicationDetail?.getTopic()?.getTemplateType() ==
            "parlor" &&
            UserSession.isCurrentAccount(roomState?.applicationDetail?.getTopic()?.getAdminAccount()?.getUid())
    }

    /**
     * Each call sets a new adapter holding the given items, the click callback, compact and
     * eventParams.
     */
    fun showMenu(anchor: View?, menuItemArrays: Array<String>) {
        anchor ?: return
        contentView?.findViewById<RecyclerView>(R.id.rv_more_menu_item)?.apply {
            adapter = MaskedBallMenuAdapter(menuItemArrays, this@MoreMenuPopWindow::itemClickCallBack, compact, eventParams)
        }
        // Measured from the window's current width and height. These are WRAP_CONTENT on the first
        // show and the previous measured size on later calls, because both fields are overwritten
        // below.
        contentView?.measure(
            MeasureSpecUtils.makeMeasureSpec(width),
            MeasureSpecUtils.makeMeasureSpec(height)
        )
        // The window itself stays transparent, and the visible background is the content view's.
        setBackgroundDrawable(ContextCompat.getDrawable(contentView.context, R.color.transparent))
        animationStyle = R.style.PopupWindowAnimation
        val viewWidth = contentView.measuredWidth
        val viewHeight = contentView.measuredHeight
        // The measured size becomes the window size so the offsets use the real menu width. For
        // example, at density 3 a width of 400 and an anchor 80 wide give x = -400 + 40 + 45 =
        // -315, which puts the right edge 45 px right of the anchor's center.
        width = viewWidth
        height = viewHeight
        // The menu's right edge sits slightly right of the anchor's horizontal center.
        PopupWindowCompat.showAsDropDown(
            this@MoreMenuPopWindow,
            anchor,
            -viewWidth + (anchor.width / 2 + DisplayUtils.dpToPx(15f)),
            -anchor.height / 2 + DisplayUtils.dpToPx(13f),
            Gravity.START
        )
    }
}
