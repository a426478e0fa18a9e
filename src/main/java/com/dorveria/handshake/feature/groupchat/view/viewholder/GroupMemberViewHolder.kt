/*
 * Binds one seat of a group voice room to its views: the avatar and nickname, the mute, newcomer
 * and level badges, the speaking ring and seat frame, the hand-up icon, the greeting button and
 * the hang-up countdown. bind reads the current conference from ConferenceHelper and works out
 * whether the member has joined this conference's audio, is speaking and is on station. It then
 * calls the update helpers and finally stores the drag state through updateState. When isClickable
 * is set, tapping the avatar posts a GiftRequest; otherwise a touch listener feeds each event to
 * handleTouch and then to a GestureDetector. Gesture handlers read the state left by the last bind
 * (mMember, indices, token, push fields) and send everything out as RxBus posts.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.hyphenate.chat.EMClient
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.blinddate.model.helper.GiftRequest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.parlor.request.ParlorActionRequest
import com.dorveria.handshake.groupchat.model.FriendRequest
import com.dorveria.handshake.groupchat.model.GiftEvent
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.model4.RoomMember
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * The gift overlay views are looked up in roomMemberViewHolder, not in itemView, so they are all
 * null when that view is null.
 */
class GroupMemberViewHolder(itemView: View,
                            isAdmin: Boolean,
                            isHost: Boolean,
                            topicId: String?,
                            chatId: String?,
                            userId: String?,
                            pageId: Int,
                            isClickable: Boolean,
                            from: String?,
                            greetStatus: String?,
                            roomMemberViewHolder: View?)
    : BaseViewHolder(itemView) {

    // 话题选择的逻辑，座位的动画，礼物的动画

    private var mIsSelectable: Boolean = false
    /**
     * Chooses the double-tap branch: an admin sends a friend request, anyone else sends a drag
     * request.
     */
    private var mIsAdmin: Boolean = false
    // 是主持人
    private var mIsHost: Boolean = false
    /**
     * Seat indices for a drag; -1 means not dragging. sendDragRequest needs both indices to be >=
     * 0 and different, while sendFriendRequest only needs mEndIndex >= 0.
     */
    private var mStartIndex: Int
    private var mEndIndex: Int
    /**
     * Used as the headline when a host sends a friend request, and as the token in a drag request.
     */
    private var mToken: String? = null
    /**
     * When true, a non-admin double tap sends nothing but is still reported as handled.
     */
    private var mIsFromRoom: Boolean = false
    /**
     * Replaced at the end of every bind through updateState; the gesture and touch handlers read
     * it later, when they fire.
     */
    var mMember: RoomMember? = null
        private set

    /**
     * Fixed at construction. It picks between the avatar click listener and the touch/gesture
     * path, and it also keeps the status badge hidden.
     */
    private val isClickable: Boolean
    // 送礼物相关
    // true - 自己被按下 false - 其他情况
    private var isPushing = false
    // 礼物玩家在引导开始才有，一旦松开或者移出范围清空
    private var pushUserId: String? = null

    // 倒计时
    private var countdown: MemberCountdown? = null

    // 背景色
    private val ringView: ImageView?
    private val frameView: ImageView?

    // 头像
    private val avatarView: ImageView?

    // 倒计时定时器Layout
    private val hangupLayout: ImageView?
    // 停留倒计时
    private val hangupTimeView: TextView?

    // 正在说话
    private val speakingIcon: ImageView?

    private val handsUpIcon: LottieAnimationView?

    // 昵称
    private val nicknameView: TextView?
    // 是否静音
    private val muteView: ImageView?
    private val parlorIcon: ImageView?
    private val greetView: TextView?
    private var greetStatus: String?
    private var from: String?

    private val statusLayout: ConstraintLayout?
    private val newImageView: ImageView?
    private val levelImageView: ImageView?
    private val levelTextView: TextView?

    // 礼物连刷
    val overlayLayout: FrameLayout?
    private val presentsMogul: ImageView?
    private val shadowSharp: ImageView?
    private val touchLayout: FrameLayout?
    private val touchText: TextView?

    private val pageId: Int
    // 图片
    private val displayOptions: DisplayImageOptions

    // 旋转的动画
    private val rotateAnimation: RotateAnimation

    // 详细手势处理器
    private val gestureDetector: GestureDetector

    init {

        mIsAdmin = isAdmin
        mIsHost = isHost

        // 送礼物相关
        this.pageId = pageId
        this.isClickable = isClickable

        this.from = from
        this.greetStatus = greetStatus

        // Every view here is nullable and each later use goes through ?., so a layout without one
        // of these ids just skips that part of the display.
        this.ringView = findView(R.id.members_item_ring_view)
        this.frameView = findView(R.id.members_item_frame_view)
        this.avatarView = findView(R.id.members_item_avatar_view)

        this.hangupLayout = findView(R.id.members_item_hangup_layout)
        this.hangupTimeView = findView(R.id.members_item_hangup_text)

        this.speakingIcon = findView(R.id.members_item_speaking_icon)
        this.handsUpIcon = findView(R.id.member_item_execute_leaving_icon)
        this.nicknameView = findView(R.id.members_item_nickname_text)
        this.muteView = findView(R.id.members_item_mute_icon)
        val roomView: TextView? = findView(R.id.members_item_room_text)
        this.parlorIcon = findView(R.id.members_item_parlor_icon)
        this.greetView = findView(R.id.greetView)
        this.statusLayout = findView(R.id.statusLayout)
        this.newImageView = findView(R.id.newImageView)
        this.levelImageView = findView(R.id.levelImageView)
        this.levelTextView = findView(R.id.levelTextView)

        // 送礼物相关
        this.overlayLayout = roomMemberViewHolder?.findViewById(R.id.member_item_touch_layout)
        this.presentsMogul = roomMemberViewHolder?.findViewById(R.id.member_item_push_mogul)
        this.shadowSharp = roomMemberViewHolder?.findViewById(R.id.member_item_shadow_shape)
        this.touchLayout = roomMemberViewHolder?.findViewById(R.id.flTouchLayout)
        this.touchText = roomMemberViewHolder?.findViewById(R.id.member_item_touch_text)

        val uri = listOf(
                "give_gift_local_lottie_1_200605.zip",
                "give_gift_local_lottie_2_200605.zip",
                "give_gift_local_lottie_3_200605.zip",
                "give_gift_local_lottie_4_200605.zip",
                "give_gift_local_lottie_5_200605.zip")

        // 图片
        val builder = DisplayImageOptions.Builder()
        // Corner radius is half the portrait dimension, so a square image of that size is drawn as
        // a circle; for example, 80 px gives a radius of 40.
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(
                R.dimen.card_image_placeholder_user_portrait_size) / 2))
        builder.showImageForEmptyUri(R.drawable.placeholder_for_userportraitview_l)
        builder.showImageOnFail(R.drawable.placeholder_for_userportraitview_l)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        this.displayOptions = builder.build()

        // 旋转的动画
        this.rotateAnimation = RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        // 5S一圈
        this.rotateAnimation.duration = 5000
        // 动画结束 仍保持当前状态
        this.rotateAnimation.fillAfter = true
        // 匀速旋转
        this.rotateAnimation.interpolator = LinearInterpolator()
        // RESTART with INFINITE repeats and a linear interpolator gives a steady spin of 360° per
        // 5000 ms, that is 72° per second, until clearAnimation.
        this.rotateAnimation.repeatMode = Animation.RESTART
        this.rotateAnimation.repeatCount = Animation.INFINITE

        // 默认是-1 未拖动状态
        mStartIndex = -1
        mEndIndex = -1

        // The detector only receives events from setupTouchListener, so taps and double taps are
        // recognised only when isClickable is false.
        this.gestureDetector = GestureDetector(itemView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                // mIsSelectable is bind's isInConference, so only members who have joined this
                // conference's audio react to a double tap.
                if (mIsSelectable) {
                    val uid = UserSession.getAccount()?.uid
                    val targetUid = mMember?.userId
                    when {
                        mIsAdmin -> {
                            sendFriendRequest(userId = targetUid,
                                    isHost = mIsHost)
                        }
                        mIsFromRoom.not() -> {
                            // 拖动
                            sendDragRequest(uid, targetUid)
                        }
                    }
                    // Returns true whenever the seat is selectable, even if neither branch sent
                    // anything.
                    return true
                }

                return false
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                val targetId = mMember?.userId
                // A null or empty id posts nothing; the ?: "" is only there to satisfy the
                // non-null parameter type.
                if (targetId.isNullOrEmpty().not()) {
                    RxBus.post(GiftRequest(pageId, targetId ?: ""))
                }
                return super.onSingleTapConfirmed(e)
            }

            // Returning true here makes the detector consume ACTION_DOWN, so the touch listener
            // returns true and the view keeps getting the MOVE/UP stream that both tap detection
            // and handleTouch need.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        })

        if (this.isClickable) {
            avatarView?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(position: Int, view: View?) {
                    val targetId = mMember?.userId
                    if (targetId.isNullOrEmpty().not()) {
                        RxBus.post(GiftRequest(pageId, targetId ?: ""))
                    }
                }
            })
        } else {
            setupTouchListener()
        }
    }

    /**
     * 打开触摸控制
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        avatarView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // handleTouch sees every event before the detector, and the detector's result
                // alone decides whether the event is consumed.
                handleTouch(ev = event)
                return gestureDetector.onTouchEvent(event)
            }
        })
    }

    /**
     * 手势点击
     */
    private fun handleTouch(ev: MotionEvent) {
        // Every event is ignored unless a push is in progress.
        if (isPushing.not()) {
            return
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // action_down 不做处理
            }
            MotionEvent.ACTION_MOVE -> {
                handleMove(ev)
            }
            // CANCEL is handled like a lift, so an interrupted gesture still goes through the same
            // release check.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                handleRelease(ev)
            }
            else -> {
            }
        }
    }

    /**
     * 手势离开，发送点击次数
     */
    private fun handleRelease(event: MotionEvent) {
        isPushing = false
        shadowSharp?.visibility = View.GONE
        presentsMogul?.visibility = View.GONE

        touchText?.visibility = View.GONE
        touchLayout?.removeAllViews()

        val userId = mMember?.userId
        // The gift is sent only if the seat still shows the pushing user, the finger left at or
        // below the view's top edge (y >= 0 in view coordinates) and at least one click was
        // counted. For example, a release at y = -20 sends nothing.
        if (userId.isNullOrEmpty().not() && userId == pushUserId && event.y >= 0 && giftCount > 0) {
            RxBus.post(GiftEvent(pageId = this.pageId,
                    giftUserId = mMember?.userId,
                    clickCounts = giftCount))
        }
        // Cleared whether or not an event was posted, so the next push starts from zero.
        pushUserId = null
        giftCount = 0
    }

    /**
     * 手势划走，恢复正常
     */
    private fun handleMove(event: MotionEvent) {
        val userId = mMember?.userId
        if (userId.isNullOrEmpty().not() && userId == pushUserId) {
            // The image switches at the same y >= 0 boundary that handleRelease uses to decide
            // whether to send.
            presentsMogul?.setImageResource(if (event.y >= 0) R.drawable.push_opm else R.drawable.push_mogul)
        } else {
            // The seat now shows a different member than the one being pushed, so the whole push
            // is dropped and the overlay hidden.
            isPushing = false
            pushUserId = null
            giftCount = 0

            shadowSharp?.visibility = View.GONE
            presentsMogul?.visibility = View.GONE

            touchText?.visibility = View.GONE
            touchLayout?.removeAllViews()
        }
    }

    /**
     * 点击次数
     */
    private var giftCount = 0


    /**
     * 刷新拖动的localVar
     */
    private fun updateState(isSelectable: Boolean,
                            startIndex: Int,
                            endIndex: Int,
                            token: String?,
                            isFromRoom: Boolean,
                            member: RoomMember?) {
        // Stored so callbacks that fire after bind act on this bind's values.
        mIsSelectable = isSelectable
        mStartIndex = startIndex
        mEndIndex = endIndex
        mToken = token
        mIsFromRoom = isFromRoom
        mMember = member
    }

    fun bind(isAdmin: Boolean,
             isHost: Boolean,
             topicId: String?,
             chatId: String?,
             member: RoomMember?,
             speakingList: SparseBooleanArray?,
             userId: String?,
             startIndex: Int,
             endIndex: Int,
             token: String?,
             isFromRoom: Boolean,
             tagId: String?,
             tag: String?,
             from: String?,
             greetStatus: String?,
             roomState: RoomState?) {

        // The order of the calls below matters: updateAvatarAndName compares the new member with
        // pushUserId, and updateState runs last, so the gesture state is swapped only after the
        // views are refreshed.
        mIsAdmin = isAdmin
        mIsHost = isHost
        this.from = from
        this.greetStatus = greetStatus

        val isCurrentConference: Boolean
        val isInConference: Boolean
        val isSpeaking: Boolean
        var isInSpeakingList = false
        val isStation: Boolean

        // An empty seat: all flags stay false, so the ring, frame, timer and speaking icon all
        // show their idle state.
        if (member == null) {
            isCurrentConference = false
            isInConference = false
            isSpeaking = false
            isStation = false
        } else {
            val conference = ConferenceHelper.currentConference()
            // The conference counts as this room's only when both topicId and chatId match.
            if (conference != null && conference.topicId == topicId && conference.chatId == chatId) {
                isInConference = isInAudioList(member.aId, conference.joinedUserList,
                        conference.localAudioVolumeList, conference.remoteAudioVolumeList)
                isSpeaking = isActiveSpeaker(member.aId, conference.muteAudioUserList,
                        conference.localAudioVolumeList, conference.remoteAudioVolumeList)

                // Writes into the caller's shared speakingList, keyed by aId. Later binds read it
                // back as isStation, including binds made when this room is no longer the current
                // conference.
                member.aId?.let {
                    speakingList?.put(it, isInConference)
                }
                isCurrentConference = true
            } else {
                isCurrentConference = false
                isInConference = false
                isSpeaking = false
            }

            // True only when the member's emchat id is non-empty and equals the logged-in EMClient
            // user, that is, when this seat is the local user.
            isInSpeakingList = member.userProfile?.emchatId?.let {
                if (it.isNotEmpty()) {
                    it == EMClient.getInstance().currentUser
                } else {
                    false
                }
            } ?: kotlin.run {
                false
            }

            // SparseBooleanArray.get returns false for a missing key; inside the current
            // conference the put just above makes isStation equal to isInConference.
            isStation = member.aId?.let {
                speakingList?.get(it)
            } ?: kotlin.run {
                false
            }
        }

        updateRingAnimation(isSpeaking)
        updateFrameBackground(isCurrentConference, isInConference, isSpeaking)
        updateAvatarAndName(member, isSpeaking)
        updateTimerIcon(member, isCurrentConference, isInConference, isInSpeakingList, isStation, roomState)

        this.speakingIcon?.visibility = if (isSpeaking) View.VISIBLE else View.GONE

        updateParlorBadge(userId, member, from)
        updateGreetView(userId, member)

        // Double tap becomes available only to members who have joined this conference's audio.
        updateState(isInConference, startIndex, endIndex, token, isFromRoom, member)

        val memberUserId = member?.userId
        val roomHandUpList = roomState?.roomHandUpList.orEmpty()
        // The hand-up icon shows only when roomState is present and its hand-up list contains this
        // member's non-empty userId.
        this.handsUpIcon?.visibility = if (memberUserId.isNullOrEmpty() || roomState == null || roomHandUpList.isEmpty() || roomHandUpList.contains(memberUserId).not()) View.GONE else View.VISIBLE
    }

    /**
     * 发送请求（起止位置相同）
     */
    private fun sendFriendRequest(userId: String?, isHost: Boolean) {
        // Uses mEndIndex as both the start and the end index, so mEndIndex = 3 sends 3 and 3. The
        // true flag marks a friend request, against false for a drag, and userId fills both id
        // slots.
        if (mMember == null || mEndIndex < 0 || userId.isNullOrEmpty())
            return
        val mIsSelectable = mEndIndex

        // A host sends mToken as the headline; anyone else sends their own account nickname.
        val headline = if (isHost) mToken else UserSession.getAccount()?.nickname
        RxBus.post(FriendRequest(pageId, true, userId, userId,
                mIsSelectable, mIsSelectable, headline, mMember?.userNickname))
    }

    /**
     * 发送拖动请求
     */
    private fun sendDragRequest(senderId: String?, receiverId: String?) {
        // A drag needs two valid, distinct seats; start 2 and end 2 sends nothing.
        if (mMember == null || mStartIndex < 0 || mEndIndex < 0 || mStartIndex == mEndIndex) {
            return
        }
        if (senderId.isNullOrEmpty() || receiverId.isNullOrEmpty()) {
            return
        }
        val request = FriendRequest(pageId, false,
                senderId, receiverId, mStartIndex, mEndIndex, mToken, mMember?.userNickname)
        RxBus.post(request)
    }

    /**
     * 将该成员的计时记录重置为0
     */
    private fun markUserAsGreeting(member: RoomMember?, roomState: RoomState?) {
        val userId = member?.userId
        if (userId.isNullOrEmpty().not() && roomState != null) {
            // Writes into the shared roomHangupMap. With a duration of 0, a later updateCountdown
            // for this member takes the no-timer branch.
            roomState.roomHangupMap?.put(userId!!, Pair(0L, 0L))
        }
    }

    /**
     * 是否在讲话中
     */
    private fun isActiveSpeaker(agoraId: Int?, muteAudioUserList: SparseBooleanArray?,
                                audienceLocalAudioVolumeList: SparseIntArray?,
                                audienceRemoteAudioVolumeList: SparseIntArray?): Boolean {
        // A key missing from the mute list reads as false, meaning not muted. A volume counts only
        // if it is above 0; a missing entry reads as -1. So local 0 with no remote entry gives
        // false.
        return agoraId != null
                && ((muteAudioUserList == null) || muteAudioUserList.get(agoraId).not())
                && ((audienceLocalAudioVolumeList?.get(agoraId, -1) ?: -1) > 0
                || (audienceRemoteAudioVolumeList?.get(agoraId, -1) ?: -1) > 0)
    }

    /**
     * 是否在房间中
     */
    private fun isInAudioList(agoraId: Int?, audioList: SparseBooleanArray?,
                              audienceLocalAudioVolumeList: SparseIntArray?,
                              audienceRemoteAudioVolumeList: SparseIntArray?): Boolean {
        // Counts as present when the joined list has true for the id, or when either volume list
        // has any entry for it, even a volume of 0.
        return agoraId != null
                && (audioList?.get(agoraId) == true
                || (audienceLocalAudioVolumeList?.get(agoraId, -1) ?: -1) != -1
                || (audienceRemoteAudioVolumeList?.get(agoraId, -1) ?: -1) != -1)
    }

    /**
     * 更新打招呼视图
     */
    private fun updateGreetView(userId: String?, member: RoomMember?) {
        var isShowGreetView = false
        // The greeting button is only possible on the seat matching the passed userId, when from
        // is "parlor" and that user is not the current account.
        if (!userId.isNullOrEmpty() && userId == member?.userId) {
            if (from.isNullOrEmpty().not() && from == "parlor" && !UserSession.isCurrentAccount(userId)) {
                isShowGreetView = true
            }
        }

        if (isShowGreetView) {
            // A greetStatus outside these three values leaves the view's visibility as the
            // previous bind set it.
            when (greetStatus) {
                "not_greet" -> {
                    this.greetView?.visibility = View.VISIBLE
                    this.greetView?.text = ""
                    this.greetView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.blurple))
                }
                "greeted" -> {
                    this.greetView?.visibility = View.VISIBLE
                    this.greetView?.text = ""
                    this.greetView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.cherry_red))
                }
                "accepted" -> {
                    this.greetView?.visibility = View.GONE
                }
            }
        } else {
            this.greetView?.visibility = View.GONE
        }

        // The listener is replaced on every bind. It reads greetStatus at click time, while userId
        // is captured from this bind; "not_greet" sends the five-argument request, "greeted" the
        // three-argument one, and any other status sends nothing.
        this.greetView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View?) {
                when (greetStatus) {
                    "not_greet" -> {
                        if (userId != null) {
                            RxBus.post(ParlorActionRequest(
                                    this@GroupMemberViewHolder.pageId, "", userId, "", false))
                        }
                    }
                    "greeted" -> {
                        if (userId != null) {
                            RxBus.post(ParlorActionRequest(
                                    this@GroupMemberViewHolder.pageId, "", userId))
                        }
                    }
                }
            }
        })
    }

    /**
     * 更新倒计时
     */
    private fun updateCountdown(member: RoomMember?, roomState: RoomState?) {
        // Only runs a timer while hangupLayout is visible; updateTimerIcon sets that visibility
        // just before calling this.
        if (this.hangupLayout?.visibility == View.VISIBLE) {
            val userId = member?.userId

            // The local user's own seat never counts down.
            if (userId.isNullOrEmpty() || userId == roomState?.currentUserId) {
                countdown?.cancel()
                countdown = null
                hangupTimeView?.text = null
                return
            }

            // With no map entry, the start is now and the duration 0, which falls to the branch
            // that clears the timer.
            val startTime = roomState?.roomHangupMap?.get(userId)?.first ?: System.currentTimeMillis()
            val i = roomState?.roomHangupMap?.get(userId)?.second ?: 0L
            val totalSeconds = i.toLong()
            if (i > 0) {
                // The timer is rebuilt only when the user, start or duration changes, so rebinding
                // with the same values leaves a running countdown alone.
                if (countdown == null || (countdown?.userId != userId
                                || countdown?.startMillis != startTime || countdown?.durationSeconds != totalSeconds)) {
                    countdown?.cancel()
                    countdown = null
                    // Shows the full duration at once, for example 125 s as "2:05", before the
                    // first tick.
                    hangupTimeView?.text = String.format("%d:%02d", totalSeconds / 60, totalSeconds % 60)
                    // Remaining time is start + duration - now: a hang-up that started 30 s ago
                    // with 90 s gives 60000 ms. Ticks truncate to whole seconds, so 59400 ms shows
                    // "0:59"; if the time has already passed, the timer finishes at once and
                    // clears the text.
                    countdown = object : MemberCountdown(userId, startTime, totalSeconds) {
                        override fun onTick(millisUntilFinished: Long) {
                            hangupTimeView?.text = String.format("%d:%02d", millisUntilFinished / 1000 / 60, millisUntilFinished / 1000 % 60)
                        }

                        override fun onFinish() {
                            hangupTimeView?.text = null
                        }
                    }
                    countdown?.start()
                }
            } else {
                countdown?.cancel()
                countdown = null
                hangupTimeView?.text = null
            }
        } else {
            countdown?.cancel()
            countdown = null
            hangupTimeView?.text = null

            // A hidden timer also resets this member's entry in roomHangupMap to (0, 0).
            markUserAsGreeting(member, roomState)
        }
    }

    /**
     * 更新边框动画
     */
    private fun updateRingAnimation(isSpeaking: Boolean) {
        ringView?.let {
            if (isSpeaking) {
                // The spin starts only when the ring goes from INVISIBLE to VISIBLE, so repeated
                // speaking binds don't restart it. A ring that is GONE is never started here.
                if (ringView.visibility == View.INVISIBLE) {
                    ringView.visibility = View.VISIBLE
                    ringView.startAnimation(this@GroupMemberViewHolder.rotateAnimation)
                }
            } else {
                ringView.visibility = View.INVISIBLE
                ringView.clearAnimation()
            }
        }
    }

    /**
     * 更新座位边框
     */
    private fun updateFrameBackground(isCurrent: Boolean, isInConference: Boolean, isSpeaking: Boolean) {
        // Not in the current conference gives no frame; joined and speaking gives blurple; joined
        // and silent gives green; present but not joined gives no frame.
        val backgroundRes = when {
            isCurrent.not() -> {
                R.drawable.group_chat_seat_none
            }
            isInConference -> {
                if (isSpeaking) {
                    R.drawable.group_chat_seat_blurple
                } else {
                    R.drawable.group_chat_seat_green
                }
            }
            else -> {
                R.drawable.group_chat_seat_none
            }
        }
        frameView?.setBackgroundResource(backgroundRes)
    }

    /**
     * 更新倒计时图标的显示
     */
    private fun updateTimerIcon(member: RoomMember?,
                                isCurrent: Boolean,
                                isInConference: Boolean,
                                isInSpeakingList: Boolean,
                                isStation: Boolean,
                                roomState: RoomState?) {
        // 是開始還是停止
        val isStop = if (isCurrent) {
            // In the current conference, the timer stops once the member has joined audio.
            // Elsewhere it stops when the member is on station and isn't the local user; for
            // example, isStation true with isInSpeakingList false hides it.
            isInConference
        } else {
            !isInSpeakingList && isStation
        }
        this.hangupLayout?.visibility = if (member == null || isStop) View.GONE else View.VISIBLE
        // Must come after the visibility is set, since updateCountdown branches on it.
        updateCountdown(member, roomState)
    }

    /**
     * 更新头像和昵称
     */
    private fun updateAvatarAndName(member: RoomMember?, isSpeaking: Boolean) {
        if (member == null) {
            // An empty seat shows the seat placeholder and clears the shadow image.
            avatarView?.setImageResource(R.drawable.ic_seat_mogul)
            shadowSharp?.setImageBitmap(null)
        } else {
            avatarView?.let {
                // The same avatar goes into both the seat and the gift shadow, with the same
                // rounded options.
                ImageLoader.getInstance().displayImage(member.userAvatar,
                        it, displayOptions)
            }
            shadowSharp?.let {
                ImageLoader.getInstance().displayImage(member.userAvatar,
                        it, displayOptions)
            }

        }
        val userId = member?.userId
        // Any bind whose member isn't the one being pushed, an empty seat included, cancels the
        // push and hides the overlay.
        if (userId.isNullOrEmpty() || userId != pushUserId) {
            isPushing = false
            pushUserId = null
            giftCount = 0

            shadowSharp?.visibility = View.GONE
            presentsMogul?.visibility = View.GONE

            touchText?.visibility = View.GONE
            touchLayout?.removeAllViews()
        }

        if (isSpeaking) {
            nicknameView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.blurple))
        } else {
            nicknameView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_87_ffffff))
        }

        // 用户名
        this.nicknameView?.text = member?.userNickname
        // 用户麦设置
        this.muteView?.visibility = if (member?.status == "muted") View.VISIBLE else View.GONE
        // 状态
        updateStatusContainer(member)
    }

    /**
     * 更新新人标识与等级
     */
    private fun updateStatusContainer(member: RoomMember?) {
        // The badge is hidden in clickable mode, for an empty seat and for a muted member.
        if (isClickable || member == null || "muted" == member.status) {
            this.statusLayout?.visibility = View.GONE
        } else {
            this.statusLayout?.visibility = View.VISIBLE
            if (member.userProfile?.isNewbieTag == true) {
                this.newImageView?.visibility = View.VISIBLE
                this.levelImageView?.visibility = View.GONE
                this.levelTextView?.text = null
            } else {
                this.newImageView?.visibility = View.GONE
                this.levelImageView?.visibility = View.VISIBLE
                var kindNess: String? = null
                member.userProfile?.kindnessLevel?.let {
                    // A level of 0, a negative level or no level leaves the text empty, while the
                    // level image stays visible.
                    if (it > 0) {
                        kindNess = "$it"
                    }
                }
                this.levelTextView?.text = kindNess
            }
        }
    }

    /**
     * 邀请卡片
     */
    private fun updateParlorBadge(selfId: String?, member: RoomMember?, from: String?) {
        // The badge appears only on the seat of the passed selfId; from equal to "parlor" picks
        // the parlor badge, and anything else picks the meet badge.
        if (selfId.isNullOrEmpty().not() && selfId == member?.userId) {
            this.parlorIcon?.visibility = View.VISIBLE
            if (from.isNullOrEmpty().not() && from == "parlor") {
                this.parlorIcon?.setBackgroundResource(R.drawable.card_badge_for_parlor)
            } else {
                this.parlorIcon?.setBackgroundResource(R.drawable.card_badge_for_meet)
            }
        } else {
            this.parlorIcon?.visibility = View.GONE
        }
    }

    /**
     * 记录成员、开始时间和时长（秒）的倒计时
     * It counts down only what is left of the duration since startMillis, so a rebound seat goes on
     * from where the hang-up stands.
     */
    private abstract class MemberCountdown(val userId: String,
                                           val startMillis: Long,
                                           val durationSeconds: Long)
        : CountDownTimer(startMillis + durationSeconds * 1000L - System.currentTimeMillis(), 1000L)

    companion object
}
