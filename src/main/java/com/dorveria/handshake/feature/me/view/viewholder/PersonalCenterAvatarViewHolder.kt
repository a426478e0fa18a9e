/*
 * Binds the header row of the personal center list: avatar, nickname, follower counts, experience
 * figures, a tools gate and a row of three or four tiles, all driven by one WalletData and the
 * current login state. The constructor finds the views, builds the image options and wires the
 * listeners that never change. bind then runs the update helpers, each of which sets visibility
 * and text and often installs a fresh click listener. Most taps go through a shared listener that
 * routes by view id to an open helper, and most helpers call requireLogin before posting a
 * fragment show event.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.login.view.fragment.SettingsFragment
import com.dorveria.handshake.feature.maskedball.model.chat.StatusTextFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTabFragment
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.dorveria.handshake.feature.me.view.fragment.MyCardsFragment
import com.dorveria.handshake.feature.me.view.fragment.MyParlorsListFragment
import com.dorveria.handshake.feature.me.view.fragment.SittingRoomPromiseFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendTabsFragment
import com.dorveria.handshake.feature.tucao.TucaoFragment
import com.dorveria.handshake.module.me.helper.SittingRoomPromises
import com.dorveria.handshake.module.coin.model.LaunchArgs
import com.dorveria.handshake.profile2.WalletData
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.square.model.ActivityUrls
import java.util.HashMap

/**
 * 我的： 头像ViewHolder
 */
class PersonalCenterAvatarViewHolder(itemView: View, position: Int) : BaseViewHolder(itemView) {
    /**
     * 用户头像
     */
    private val avatarImage: ImageView? = itemView.findViewById(R.id.image_view_avatar)
    /**
     * leader 标识
     */
    private val leaderIcon: ImageView? = itemView.findViewById(R.id.image_view_leader)
    /**
     * 设置入口
     */
    private val messageIcon: ImageView? = itemView.findViewById(R.id.image_view_message)
    /**
     * 编辑
     */
    private val editIcon: ImageView? = itemView.findViewById(R.id.image_view_edit)
    /**
     * 编辑提示
     */
    private val editBioIcon: ImageView? = itemView.findViewById(R.id.image_view_edit_bio)
    /**
     * 设置个人简介
     */
    private val editBioText: TextView? = itemView.findViewById(R.id.text_view_edit_bio)
    /**
     * 用户昵称
     */
    private val nicknameText: TextView? = itemView.findViewById(R.id.text_view_nickname)
    /**
     * 个人主页
     */
    private val personalPageText: TextView? = itemView.findViewById(R.id.text_view_personal_page)
    /**
     * 关注者数
     */
    private val followerCountText: TextView? = itemView.findViewById(R.id.text_view_follower_count)
    /**
     * 关注数
     */
    private val followingCountText: TextView? = itemView.findViewById(R.id.text_view_following_count)
    /**
     * 体验分数1
     */
    private val experienceText1: TextView? = itemView.findViewById(R.id.text_view_experience1)
    /**
     * 体验分数2
     */
    private val experienceText2: TextView? = itemView.findViewById(R.id.text_view_experience2)
    /**
     * 头像边框
     */
    private val avatarFrame: FrameLayout? = itemView.findViewById(R.id.frame_layout_avatar)
    /**
     * 工具入口
     */
    private val toolsIcon: ImageView? = itemView.findViewById(R.id.image_view_gate)
    /**
     * 底部道具行
     */
    private val itemsLayout: ConstraintLayout = itemView.findViewById(com.dorveria.handshake.R.id.constraint_layout_my_person_center_4_items)
    /**
     * 我的聚会
     */
    private val partyLayout: ConstraintLayout = itemView.findViewById(com.dorveria.handshake.R.id.constraint_layout_my_party)
    /**
     * 我的名片
     */
    private val cardsLayout: ConstraintLayout = itemView.findViewById(com.dorveria.handshake.R.id.constraint_layout_my_cards)
    /**
     * 我的递爪币
     */
    private val coinsLayout: ConstraintLayout = itemView.findViewById(com.dorveria.handshake.R.id.constraint_layout_my_coins)
    /**
     * 我的包厢
     */
    private val parlorsLayout: ConstraintLayout = itemView.findViewById(com.dorveria.handshake.R.id.constraint_layout_my_parlors)
    /**
     * 我的派对为空提示
     */
    private val partyEmptyHintText: TextView = itemView.findViewById(R.id.text_view_my_party_empty_hint)
    /**
     * 我的派对标签
     */
    private val partyLabelText: TextView = itemView.findViewById(R.id.text_view_my_party_label)
    /**
     * 我的名片值
     */
    private val cardsValueText: TextView = itemView.findViewById(R.id.text_view_my_cards_value)
    /**
     * 我的递爪币值
     */
    private val coinsValueText: TextView = itemView.findViewById(R.id.text_view_my_coins_value)
    /**
     * 反馈
     */
    private val feedbackText: TextView = itemView.findViewById(com.dorveria.handshake.R.id.text_view_feedback)
    /**
     * 邀请微信公众号
     */
    private val inviteWxText: TextView = itemView.findViewById(R.id.text_view_invite_wx)

    /**
     * Null until updateEditBioPrompt reads the stored preference, which only happens for a user
     * with an empty description; openEditBasicInfo writes the preference only when this is false,
     * so a null value never triggers a write.
     */
    private var hasGuidedEditBio: Boolean? = null

    /**
     * Built once per holder in init and reused for every avatar load.
     */
    private val imageOptions: com.nostra13.universalimageloader.core.DisplayImageOptions

    /**
     * Shared by the tile and icon views set up in bind; it forwards the tapped view's id to
     * dispatchItemClick together with the position given to the constructor.
     */
    private val clickListener: GKOnClickListener

    init {
        val parlorsValueText: TextView = itemView.findViewById(R.id.text_view_my_parlors_value)

        val builder = com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
        // A corner radius of half the avatar size rounds the square bitmap into a circle; for
        // example, an 80 px avatar gets a 40 px radius.
        builder.displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.home_personal_center_avatar_size) / 2))
        // The default avatar drawable stands in while loading, for an empty URI and on failure, so
        // the view is never left blank.
        builder.showImageOnLoading(R.drawable.home_icon_avatar)
        builder.showImageForEmptyUri(R.drawable.home_icon_avatar)
        builder.showImageOnFail(R.drawable.home_icon_avatar)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.considerExifParams(true)
        imageOptions = builder.build()

        clickListener = object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                dispatchItemClick(viewId, position)
            }
        }

        // The follow lists open on tab 1 for the following count and on tab 2 for the follower
        // count; newInstance may return null, in which case no event is posted.
        followingCountText?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                MyFriendTabsFragment.newInstance(1)?.postShowEvent()
            }
        })

        followerCountText?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                MyFriendTabsFragment.newInstance(2)?.postShowEvent()
            }
        })
    }

    /**
     * accountDetail is null when the user is logged out or the wallet is missing, and each helper
     * treats that null as the logged-out layout; the click listeners are set again on every bind.
     */
    fun bind(walletData: WalletData?) {
        val data = walletData?.accountDetail
        updateAvatarView(data)
        updateMyExperienceView(data)
        updateLoginInAndOutView(data)
        updatePersonalPageView()
        updateInviteToolsView(data)
        updateItemsView(walletData)
        messageIcon?.setOnClickListener(clickListener)
        editIcon?.setOnClickListener(clickListener)
        feedbackText.setOnClickListener(clickListener)
        inviteWxText.setOnClickListener(clickListener)
        partyLayout.setOnClickListener(clickListener)
        parlorsLayout.setOnClickListener(clickListener)
        cardsLayout.setOnClickListener(clickListener)
        coinsLayout.setOnClickListener(clickListener)
    }

    private fun updateItemsView(walletData: WalletData?) {
        val data = walletData?.accountDetail
        // The parlors tile appears only for a logged-in user whose detail enables it; otherwise
        // the row falls back to three tiles.
        if (UserSession.isLoggedIn() && data?.enableParlor == true) {
            parlorsLayout.visibility = View.VISIBLE
            // Four tiles share the screen width minus 16.8 dp margins on both sides and three 9.6
            // dp gaps; with a 1080 px screen where those become 50 px and 29 px, each tile is
            // (1080 - 100 - 87) / 4 = 223 px after integer division.
            val itemSize: Int = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(16.8f) * 2 - DisplayUtils.dpToPx(9.6f) * 3) / 4
            val constraintSet = ConstraintSet()
            // Cloning the current constraints keeps all other layout rules and only overrides the
            // widths.
            constraintSet.clone(itemsLayout)
            constraintSet.constrainWidth(partyLayout.id, itemSize)
            constraintSet.constrainWidth(cardsLayout.id, itemSize)
            constraintSet.constrainWidth(coinsLayout.id, itemSize)
            constraintSet.constrainWidth(parlorsLayout.id, itemSize)
            constraintSet.applyTo(itemsLayout)
        } else {
            parlorsLayout.visibility = View.GONE
            // Three tiles share the width minus the two side margins and two 19.2 dp gaps; with 50
            // px margins and 58 px gaps on a 1080 px screen, each tile is (1080 - 100 - 116) / 3 =
            // 288 px.
            val itemSize: Int = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(16.8f) * 2 - DisplayUtils.dpToPx(19.2f) * 2) / 3
            val constraintSet = ConstraintSet()
            constraintSet.clone(itemsLayout)
            constraintSet.constrainWidth(partyLayout.id, itemSize)
            constraintSet.constrainWidth(cardsLayout.id, itemSize)
            constraintSet.constrainWidth(coinsLayout.id, itemSize)
            constraintSet.applyTo(itemsLayout)
        }

        if (UserSession.isLoggedIn()) {
            // Only the first entry of dataList feeds the party label; an empty or null list hides
            // the label.
            if ((walletData?.dataList?.size ?: 0) > 0) {
                partyLabelText.visibility = View.VISIBLE
                updatePartyLabel(walletData?.dataList?.getOrNull(0))
            } else {
                partyLabelText.visibility = View.GONE
            }
        } else {
            partyLabelText.visibility = View.GONE
        }
        // Logged-out users see the empty hint and a dash in the card and coin values in place of
        // real figures.
        partyEmptyHintText.visibility = if (UserSession.isLoggedIn()) View.GONE else View.VISIBLE
        cardsValueText.text = if(UserSession.isLoggedIn()) walletData?.getReceivedCardBadge() else "-"
        coinsValueText.text = if (UserSession.isLoggedIn()) walletData?.getBalanceText() else "-"
    }

    /**
     * 更新头像View
     */
    private fun updateAvatarView(data: UserDetail?) {
        // A non-empty avatar URL is loaded with the circular options and gets a frame background;
        // otherwise the default drawable is set directly and the frame background is cleared.
        avatarImage?.let {
            if (!data?.avatar.isNullOrEmpty()) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data?.avatar, avatarImage, imageOptions)
                avatarFrame?.setBackgroundResource(R.drawable.avatar_frame)
            } else {
                avatarImage.setImageResource(R.drawable.home_icon_avatar)
                avatarFrame?.background = null
            }
        }

        // isLeader compares the level with "leader"; a null level gives false, so the badge stays
        // hidden.
        leaderIcon?.visibility = if (data != null && isLeader(data)) View.VISIBLE else View.GONE

        avatarImage?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                openEditBasicInfo()
            }
        })
    }

    /**
     * 更新工具出入
     */
    private fun updateInviteToolsView(data: UserDetail?) {
        // The gate icon is shown whenever the user is logged in, but its background changes only
        // for the two known gate values; any other value keeps whatever background the view
        // already had.
        toolsIcon?.visibility = if (UserSession.isLoggedIn()) View.VISIBLE else View.GONE
        if (data?.gate == "exchange_code") {
            toolsIcon?.background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_exchange_code)
        } else if (data?.gate == "invite_page") {
            toolsIcon?.background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_invite_privilege)
        }
        // The listener captures the detail from this bind, so a tap uses the gate value from the
        // last bind; other gate values do nothing on tap.
        toolsIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                if (data?.gate == "exchange_code") {
                    BrowserFragment.newInstance(
                            WebUrlBuilder.buildPrivilegeUrl("redemption"),
                            "邀请码换道具"
                    ).postShowEvent()
                } else if (data?.gate == "invite_page") {
                    BrowserFragment.newInstance(
                            WebUrlBuilder.buildPrivilegeUrl("introduction"),
                            "邀请好友得特权"
                    ).postShowEvent()
                }
            }
        })
    }

    /**
     * 更新登入登出View
     */
    private fun updateLoginInAndOutView(data: UserDetail?) {
        // The layout is chosen by whether the account detail is present, not by UserSession; a
        // missing detail shows the login prompt and hides the edit controls.
        if (data == null) {
            editIcon?.visibility = View.GONE
            hideEditBioPrompt()
            nicknameText?.text = "登录/注册"
            nicknameText?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    UserSession.requireLogin("login_source_personal_center")
                }
            })
        } else {
            editIcon?.visibility = View.VISIBLE
            updateEditBioPrompt(data)
            updateNicknameView(data)
        }
    }

    /**
     * 更新我的体验
     */
    private fun updateMyExperienceView(data: UserDetail?) {
        // Counts and experience values are hidden for logged-out users, but their text is still
        // set below, with "0" as the fallback for missing counts.
        if (UserSession.isLoggedIn()) {
            experienceText1?.visibility = View.VISIBLE
            experienceText2?.visibility = View.VISIBLE
            followerCountText?.visibility = View.VISIBLE
            followingCountText?.visibility = View.VISIBLE
        } else {
            experienceText1?.visibility = View.GONE
            experienceText2?.visibility = View.GONE
            followerCountText?.visibility = View.GONE
            followingCountText?.visibility = View.GONE
        }

        followerCountText?.text = "关注者${data?.isGreetedCountStr ?: "0"}"
        followingCountText?.text = "关注${data?.hasGreetedCountStr ?: "0"}"
        experienceText1?.text = data?.kindnessStr
        experienceText2?.text = data?.totalGiftStr

        experienceText1?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                BrowserFragment.newInstance(WebUrlBuilder.buildPromotionUrl()).postShowEvent()
            }
        })

        experienceText2?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                BrowserFragment.newInstance(
                    ActivityUrls.myGiftUrl(),
                    enableShowBackHomeView = true
                ).postShowEvent()
            }
        })
    }

    /**
     * 更新昵称View
     */
    private fun updateNicknameView(data: UserDetail) {
        nicknameText?.text = data.nickname
    }

    /**
     * 编辑基础信息
     */
    private fun openEditBasicInfo() {
        // requireLogin returns false when the user is not logged in, and then nothing opens; the
        // bio prompt is dismissed and remembered only on the first open after it was shown.
        if (UserSession.requireLogin("login_source_personal_center")) {
            if (hasGuidedEditBio == false) {
                hasGuidedEditBio = true
                hideEditBioPrompt()
                PrefsStore.putBoolean("has_guided_edit_bio_on_me", true)
            }
            EditBasicInfoFragment.newInstance().postShowEvent()
        }
    }

    /**
     * 我的名片
     */
    private fun openMyCards() {
        if (UserSession.requireLogin("login_source_personal_center")) {
            MyCardsFragment.newInstance().postShowEvent()
        }
    }

    /**
     * 我的包厢
     */
    private fun openMyParlors() {
        // Unlike the other tiles, this tile does not prompt for login; it simply returns when
        // there is no current user id.
        val uid = UserSession.getCurrentUser()?.uid
        if (uid.isNullOrEmpty()) {
            return
        }

        // Users who have not yet accepted the parlor promise see the promise screen first; once
        // SittingRoomPromises reports it, taps go straight to the list.
        if (SittingRoomPromises.isPromised(uid)) {
            MyParlorsListFragment.create().postShowEvent()
        } else {
            SittingRoomPromiseFragment.create().postShowEvent()
        }
    }

    private fun openMyParty() {
        if (UserSession.requireLogin("login_source_personal_center")) {
            MaskedBallTabFragment.newInstance().postShowEvent()
        }
    }

    /**
     * 设置的相关目录跳转
     */
    private fun openSettings() {
        if (UserSession.requireLogin("login_source_personal_center")) {
            SettingsFragment.newInstance().postShowEvent()
        }
    }

    /**
     * 邀请输入h5页面
     */
    private fun openInviteWeb() {
        if (UserSession.requireLogin("login_source_personal_center")) {
            BrowserFragment.newInstance(WebUrlBuilder.buildApplyParlorUrl()).postShowEvent()
        }
    }

    /**
     * Called both for logged-out users and once the prompt has been used, so the prompt icon and
     * text are always hidden together.
     */
    private fun hideEditBioPrompt() {
        editBioIcon?.visibility = View.GONE
        editBioText?.visibility = View.GONE
    }

    /**
     * 更新个人主页
     */
    private fun updatePersonalPageView() {
        personalPageText?.let {
            personalPageText.visibility = if (UserSession.isLoggedIn()) View.VISIBLE else View.GONE
            // A page-view event for the personal page element is sent on every bind, whether or
            // not the view is visible.
            SensorsTracker.trackPageView(this.personalPageText, "我的", hashMapOf<String, Any>("element_content" to "个人主页"))
            personalPageText.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    // The uid is read when the user taps, not when the view is bound, so a logout
                    // after binding makes the tap do nothing.
                    val uid = UserSession.getCurrentUser()?.uid ?: return
                    BrowserFragment.newInstance(ActivityUrls.profileUrl(uid), "").postShowEvent()
                }
            })
        }
    }

    /**
     * Ids not listed here are ignored; every view that uses the shared clickListener in bind has a
     * branch here.
     */
    private fun dispatchItemClick(viewId: Int, position: Int) {
        when (viewId) {
            R.id.image_view_message -> openSettings()//设置
            R.id.image_view_edit -> openEditBasicInfo()//编辑资料
            R.id.text_view_feedback -> TucaoFragment.newInstance().postShowEvent()//反馈
            R.id.constraint_layout_my_cards -> openMyCards()//我的名片
            R.id.constraint_layout_my_coins -> trackCoinsClick(position)//我的递爪币
            R.id.constraint_layout_my_parlors -> openMyParlors()//我的包厢
            R.id.text_view_invite_wx -> openInviteWeb()//邀请公众号
            R.id.constraint_layout_my_party -> openMyParty()//我的聚会
        }
    }

    private fun trackCoinsClick(position: Int) {
        if (UserSession.requireLogin("login_source_personal_center")) {
            // Posts the constructor's position, not a position read at tap time, along with the
            // tile label for whoever handles LaunchArgs, and then records a click event.
            RxBus.post(LaunchArgs(position, "我的递爪币"))
            trackClick("我的递爪币")
        }
    }

    /**
     * 埋点
     */
    private fun trackClick(elementContent: String) {
        // The event carries only the element_content key under the page name used by the other
        // tracking calls.
        val elementParams = HashMap<String, Any>()
        elementParams["element_content"] = elementContent
        SensorsTracker.trackPageClick("我的", elementParams)
    }

    private fun isLeader(data: UserDetail?): Boolean = data?.level.equals("leader")

    /**
     * The prompt appears only when the description is empty and the stored flag says it has not
     * been used; a non-empty description always hides it.
     */
    private fun updateEditBioPrompt(data: UserDetail) {
        if (data.description.isNullOrEmpty()) {
            // Reading the flag here gives hasGuidedEditBio a non-null value, which
            // openEditBasicInfo relies on before it dismisses and stores the prompt.
            hasGuidedEditBio = PrefsStore.getBoolean("has_guided_edit_bio_on_me", false)
            if (hasGuidedEditBio == false) {
                editBioIcon?.visibility = View.VISIBLE
                editBioText?.let {
                    it.text = "设定个人简介"
                    it.visibility = View.VISIBLE
                    it.setOnClickListener(object : GKOnClickListener() {
                        override fun onViewClicked(viewId: Int, view: View) {
                            openEditBasicInfo()
                        }
                    })
                }
            }
        } else {
            hideEditBioPrompt()
        }
    }

    private fun updatePartyLabel(journal: RoomSessionInfo?) {
        val status = journal?.status
        // A null journal or status falls through to the last branch; "talking" checks the live
        // conference, "confirmed" uses the short text with the current time, "signed" uses the
        // detailed text from the status alone, and any other status uses the detailed text with
        // the random status and start date.
        if (status == "talking") {
            val conferenceStatus = getConferenceStatus(journal?.topicId, journal?.roomChatId)
            partyLabelText.text = conferenceStatus
        } else if (status == "confirmed"){
            partyLabelText.text = StatusTextFormatter.getShortStatusText(status, journal?.userRandomStatus, journal?.dateStarted, journal?.dateNow)
        }else if (status == "signed"){
            partyLabelText.text = StatusTextFormatter.getDetailedStatusText(status)
        } else {
            partyLabelText.text = StatusTextFormatter.getDetailedStatusText(status, journal?.userRandomStatus, journal?.dateStarted)
        }
    }

    /**
     * Returns the in-call label only when the current conference matches both the topic id and the
     * chat id; with no current conference or a mismatch of either id, it keeps the default label.
     */
    private fun getConferenceStatus(topicId: String?, chatId: String?): String {
        var ret = "请接入"
        ConferenceHelper.getCurrentConference()?.let {
            if (it.topicId == topicId && it.chatId == chatId) {
                ret = "通话中"
            }
        }

        return ret
    }
}
