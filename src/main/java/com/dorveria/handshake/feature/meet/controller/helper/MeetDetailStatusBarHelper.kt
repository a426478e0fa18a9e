/*
 * Fills a meet detail status bar from a Meet using two parallel sets of views. An anonymous meet
 * shows the user layout with the alternate nickname, badge and menu views; any other meet shows
 * the anonymous layout with the primary views. bind shows or hides the whole bar and chooses the
 * layout. It then loads avatar and nickname from the meet's member or mentor, depending on
 * isMentor, and sets the type badge and description. Finally it registers an analytics element for
 * the menu button and wires the button to the menu dialog. Views are looked up once in the
 * constructor and dropped by releaseViews.
 */
package com.dorveria.handshake.feature.meet.controller.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.text.Toaster as ToastUtils
import com.dorveria.handshake.feature.meet.controller.util.MeetInfoFormatter
import com.dorveria.handshake.feature.meet.view.dialogfragment.MeetDetailMenuDialogFragment
import com.dorveria.handshake.meetapi.model.Meet
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * mode is only forwarded to MeetDetailMenuDialogFragment.create.
 */
class MeetDetailStatusBarHelper(private val rootView: View?, private val mode: Int) {
    private var statusBar: View? = rootView?.findViewById(R.id.view_status_bar)
    private var anonymousLayout: ConstraintLayout? = rootView?.findViewById(R.id.layout_anonymous)
    private var avatarView: ImageView? = rootView?.findViewById(R.id.iv_meet_detail_mentor_avatar)
    private var nicknameText: TextView? = rootView?.findViewById(R.id.tv_meet_detail_mentor_nickname)
    private var ratingText: TextView? = rootView?.findViewById(R.id.tv_meet_detail_rating)
    private var ratingLabel: TextView? = rootView?.findViewById(R.id.tv_meet_detail_rating_label)
    private var menuButton: ImageView? = rootView?.findViewById(R.id.iv_meet_detail_menu)
    private var userLayout: ConstraintLayout? = rootView?.findViewById(R.id.layout_user)
    private var nicknameTextAlt: TextView? = rootView?.findViewById(R.id.tv_meet_detail_mentor_nickname_2)
    private var badgeText: TextView? = rootView?.findViewById(R.id.tv_meet_detail_badge)
    private var badgeLabel: TextView? = rootView?.findViewById(R.id.tv_meet_detail_badge_label)
    private var menuButtonAlt: ImageView? = rootView?.findViewById(R.id.iv_meet_detail_menu_2)


    /**
     * All four pick helpers return the primary view when isAnonymous is null or false.
     */
    private fun pickNicknameView(meet: Meet): TextView? {
        return if (meet.isAnonymous == true) nicknameTextAlt else nicknameText
    }

    private fun pickLabelView(meet: Meet): TextView? {
        return if (meet.isAnonymous == true) badgeLabel else ratingLabel
    }

    private fun pickRatingView(meet: Meet): TextView? {
        return if (meet.isAnonymous == true) badgeText else ratingText
    }

    private fun pickMenuButton(meet: Meet): ImageView? {
        return if (meet.isAnonymous == true) menuButtonAlt else menuButton
    }

    private fun bindAvatarAndName(meet: Meet) {
        // Despite its name, this holds the other party's id; it only decides whether a click
        // listener is attached.
        var avatarUrl: String? = null
        // Only the mentor branch replaces this with isProfileCompleted, so in the other branch the
        // toast below can never fire.
        var isUser: Boolean? = true
        // 绑定Avatar & Nickname
        if (meet.isMentor == true) {
            val mentor = meet.member
            if (mentor != null) {
                avatarUrl = mentor.id
                isUser = mentor.isProfileCompleted
                if(meet.isAnonymous != true){
                    avatarView?.let {
                        // The avatar is loaded only for non-anonymous meets; imageOptions is null
                        // when rootView was null.
                        ImageLoader.getInstance().displayImage(mentor.avatar, it, imageOptions)
                    }
                }
                pickNicknameView(meet)?.let {
                    if(meet.isAnonymous == true) {
                        // In the anonymous case the nickname view is hidden but still receives the
                        // text.
                        it?.visibility = View.GONE
                    }
                    it.text = mentor.nickname
                }
            }
        } else {
            val user = meet.mentor
            if (user != null) {
                avatarUrl = user.id
                if(meet.isAnonymous != true){
                    avatarView?.let {
                        ImageLoader.getInstance().displayImage(user.avatar, it, imageOptions)
                    }
                }
                pickNicknameView(meet)?.text = user.nickname
            }

        }
        // When neither party is present the id is null, and no listener is attached.
        handleAvatarOrNickNameClick(avatarUrl, isUser, meet.isAnonymous)
    }

    /**
     * Although declared after the methods, this property is initialized in the constructor, before
     * any bind call can use it. It passes a dimension and the default avatar drawable to
     * ImageOptionsFactory.
     */
    private val imageOptions: DisplayImageOptions? = rootView?.run {
            ImageOptionsFactory.createDisplayOptions(
                    resources.getDimensionPixelOffset(R.dimen.bd),
                    ResourceUtils.getDrawable(
                            context,
                            R.drawable.default_avatar
                    )
            )
        }


    private fun bindBadge(meet: Meet) {
        pickRatingView(meet)?.let {
            // 绑定Rating
            MeetInfoFormatter.getTypeBackgroundRes(meet.type)?.let { resId ->
                it.background = ResourceUtils.getDrawable(it.rootView.context, resId)
            }
            it.text = MeetInfoFormatter.getTypeText(meet.type)
        }

    }

    private fun toggleLayouts(meet: Meet){
        if(meet.isAnonymous == true){
            userLayout?.visibility = View.VISIBLE
            anonymousLayout?.visibility = View.GONE
        }else{
            userLayout?.visibility = View.GONE
            anonymousLayout?.visibility = View.VISIBLE
        }
    }

    fun bind(meet: Meet?, saAppViewScreenHelper: ScreenViewHelper){
        if (meet != null) {
            statusBar?.visibility = View.VISIBLE
            toggleLayouts(meet)
            bindAvatarAndName(meet)
            bindBadge(meet)
            pickLabelView(meet)?.run {
                text = MeetInfoFormatter.getMeetDesc(meet)
            }

            // 神策埋点
            val elementContent = HashMap<String, Any>()
            elementContent.put("element_content", "更多")
            // The chosen menu button may be null when it is passed here.
            AnalyticsTracker.trackElement(
                    pickMenuButton(meet),
                    saAppViewScreenHelper,
                    elementContent
            )
            // The listener is replaced on each bind and captures the current meet. A tap creates
            // the dialog fragment from mode and the meet and calls dismissAndNotify on it.
            pickMenuButton(meet)?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    MeetDetailMenuDialogFragment.create(mode, meet)
                            .dismissAndNotify()
                }
            })
        } else {
            statusBar?.visibility = View.GONE
        }
    }

    /**
     * A tap shows the tip only when isUser is not true, meaning the profile is not completed or
     * unknown; otherwise the click does nothing. Anonymous meets attach the listener to the
     * alternate nickname view, and all others to the avatar.
     */
    private fun handleAvatarOrNickNameClick(avatarUrl: String?, isUser: Boolean?, isAnonymous: Boolean?){
        // 绑定头像和昵称点击事件
        if (!avatarUrl.isNullOrEmpty()) {
            val tip = "该学员暂未编辑资料"
            val listener = object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    if (isUser != true) {
                        ToastUtils.show(tip)
                    }
                }
            }
            if(isAnonymous == true){
                nicknameTextAlt
            }else{
                avatarView
            }?.let {
                it.setOnClickListener(listener)
            }
        }
    }

    /**
     * Listeners already set remain on the views; bind afterwards changes nothing on screen.
     */
    fun releaseViews() {
        statusBar = null
        anonymousLayout = null
        avatarView = null
        nicknameText = null
        ratingText = null
        ratingLabel = null
        menuButton = null
        userLayout = null
        nicknameTextAlt = null
        badgeText = null
        badgeLabel = null
        menuButtonAlt = null
    }
}
