/*
 * Draws one guest seat of a blind date room, either as an occupied seat with live video or as an
 * empty seat the audience can claim. bind chooses the branch from the member, and each branch
 * resets the click and long-click listeners and visibilities it owns, because the holder is
 * rebound on every refresh. Taps and long presses post events on RxBus and carry the constructor
 * pageId. An occupied guest seat runs a per-second CountDownTimer that decrements the member's
 * stored countdown and redraws the duration label. The timer is cancelled whenever the seat is
 * rebound.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.os.CountDownTimer
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.board.model.UserStatusEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.blinddate.model.helper.GiftRequest
import com.dorveria.handshake.feature.blinddate.model.helper.SeatPosition
import com.dorveria.handshake.feature.blinddate.view.customview.BlurAgoraSurfaceView
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.HeartRankDialog
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.model3.CountdownRoom
import com.dorveria.handshake.model3.RoomMemberInfo
import com.dorveria.handshake.tracking.SensorsEventParams
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import kotlin.math.ceil

/**
 * This pageId is the value the list helper passes (getHashId(), or -1 without a fragment). It is
 * distinct from the slot index given to bind. Click events, SeatPosition and HeartRankDialog use
 * this one.
 */
class BlindDateGuestViewHolder(itemView: View, private val pageId: Int, private val room: SensorsEventParams?) : BaseViewHolder(itemView) {
    companion object {
        /**
         * Indexed by position % 4, so slots 0 and 3 are pink and slots 1 and 2 are grey; a
         * position of 5 maps to index 1, which is grey.
         */
        private val backgroundRes = intArrayOf(R.color.rounded_pink_occupied, R.color.rounded_grey, R.color.rounded_grey, R.color.rounded_pink_occupied)
    }

    /**
     * One timer per holder. startCountDown and bindEmpty cancel it before anything else, so a
     * rebound seat never keeps ticking for an earlier member.
     */
    private var countDownTimer: CountDownTimer? = null
    private val avatarContainer = findView(R.id.fl_sdcp_preview_container) as FrameLayout?
    private val avatarImage = findView(R.id.iv_user_avatar) as ImageView?
    private val firstImage = findView(R.id.iv_feed_first) as ImageView?
    private val secondImage = findView(R.id.iv_feed_second) as ImageView?
    private val thirdImage = findView(R.id.iv_feed_third) as ImageView?
    private val guestGroup = findView(R.id.group_guest) as Group?
    private val occupiedGroup = findView(R.id.group_occupied) as Group?
    private val nameView = findView(R.id.tv_user_name) as TextView?
    private val durationView = findView(R.id.tv_duration) as TextView?
    private val specialIcon = findView(R.id.tv_special_guest) as ImageView?
    private val statusView = findView(R.id.tv_status) as TextView?
    private val feedHint = findView(R.id.tv_feed_hint) as TextView?
    private val lockIcon = findView(R.id.iv_lock) as ImageView?
    private val infoLayout = findView(R.id.layout_info) as ConstraintLayout?
    private val imageOptions = DisplayImageOptions.Builder()
        .displayer(RoundedBitmapDisplayer(DisplayUtils.dpToPx(24F)))
        .showImageOnLoading(R.drawable.cc_img_4)
        .showImageForEmptyUri(R.drawable.cc_img_4)
        .showImageOnFail(R.drawable.cc_img_4)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build()
    /**
     * The fixed order maps the i-th top-ranked user to the i-th image, so at most three users are
     * shown.
     */
    private val avatarImages = listOf(firstImage, secondImage, thirdImage)

    fun bind(
        memberInfo: RoomMemberInfo?,
        position: Int,
        renderViews: SparseArray<BlurAgoraSurfaceView>?,
        isCupid: Boolean?,
        isAudience: Boolean?,
        countdownRoom: CountdownRoom?,
        roomId: String?
    ) {
        // Uses the slot index passed to bind, not the constructor pageId.
        itemView.background = ContextCompat.getDrawable(itemView.context, backgroundRes[position % 4])
        if (memberInfo != null) {
            guestGroup?.visibility = View.GONE
            occupiedGroup?.visibility = View.VISIBLE
            bindOnlineGuest(memberInfo, renderViews, isAudience, position, isCupid)
        } else {
            guestGroup?.visibility = View.VISIBLE
            occupiedGroup?.visibility = View.GONE
            infoLayout?.visibility = View.GONE
            bindEmpty(isAudience, roomId, countdownRoom)
        }
    }

    private fun bindOnlineGuest(
        memberInfo: RoomMemberInfo,
        renderViews: SparseArray<BlurAgoraSurfaceView>?,
        isAudience: Boolean?,
        position: Int,
        isCupid: Boolean?
    ) {
        // The account id, converted to Int, is the key into renderViews. A missing id, a null
        // array or an absent key each give null, and the seat then shows no video controls.
        val videoView = memberInfo.getAccountId()?.toInt()?.let { accountId ->
            renderViews?.get(accountId)
        }
        BlindDateConferenceHelper.attachView(avatarContainer, videoView)
        if (videoView != null) {
            avatarImage?.visibility = View.VISIBLE
            statusView?.visibility = View.VISIBLE
            // A tap posts a GiftRequest with pageId and the member's user id; if the user id is
            // null, nothing is posted.
            itemView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    memberInfo.getUserId()?.let { userId ->
                        RxBus.post(GiftRequest(pageId, userId))
                    }
                }
            })
            bindAvatars(memberInfo)
        } else {
            avatarImage?.visibility = View.GONE
            statusView?.visibility = View.GONE
            infoLayout?.visibility = View.GONE
            lockIcon?.visibility = View.GONE
            // Clears any tap listener left over from an earlier binding of this reused holder.
            itemView.setOnClickListener(null)
        }
        // An audience member sees a numbered label instead of the nickname for anyone who is not a
        // special guest; position 0 gives "1麦嘉宾". Everyone else sees the nickname.
        nameView?.text = if (isAudience == true) {
            if (memberInfo.getRole() != "special_guest") {
                "${position + 1}麦嘉宾"
            } else {
                memberInfo.getUserInfo()
                    ?.getNickname()
            }
        } else {
            memberInfo.getUserInfo()?.getNickname()
        }
        specialIcon?.visibility = if (memberInfo.getRole() != "special_guest") View.GONE else View.VISIBLE
        startCountDown(memberInfo)
        // Long press is offered only when isCupid is true. Returning true consumes the press, and
        // the posted UserStatusEvent records whether the member is a special guest.
        if (isCupid == true) {
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    RxBus.post(
                        UserStatusEvent(memberInfo.getRole() == "special_guest", memberInfo.getUserId(), pageId)
                    )
                    return true
                }
            })
        } else {
            // Cleared so that a long-press listener from an earlier cupid binding does not survive
            // a rebind.
            itemView.setOnLongClickListener(null)
        }
    }

    private fun bindEmpty(
        isAudience: Boolean?,
        roomId: String?,
        countdownRoom: CountdownRoom?
    ) {
        avatarContainer?.removeAllViews()
        avatarImage?.visibility = View.GONE
        statusView?.visibility = View.GONE
        specialIcon?.visibility = View.GONE
        durationView?.visibility = View.GONE
        // With a null member, bindDuration computes a duration of 0, hides the label and sets its
        // text to 0".
        bindDuration(null)
        countDownTimer?.cancel()
        countDownTimer = null
        // The count comes from the online feature config at bind time.
        feedHint?.text = "需投喂${AppOnlineConfigHelper.getFeatureConfig()?.dateRoomApplyGiftCount}个🍓"
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Only audience taps do anything. SeatPosition carries the constructor pageId,
                // not the slot index.
                if (isAudience == true) {
                    RxBus.post(SeatPosition(pageId))
                    trackSeatGrab(roomId, countdownRoom)
                }
            }
        })
        // An empty seat has no long-press action, whatever the previous binding set.
        itemView.setOnLongClickListener(null)
    }

    private fun bindAvatars(memberInfo: RoomMemberInfo?) {
        // The info layout and the lock icon are shown only when the member has at least one
        // top-ranked user.
        infoLayout?.visibility = if (memberInfo?.getTopRankUsers()
                .isNullOrEmpty()
        ) View.GONE else View.VISIBLE
        lockIcon?.visibility = if (memberInfo?.getTopRankUsers()
                .isNullOrEmpty()
        ) View.GONE else View.VISIBLE
        avatarImages.forEachIndexed { index, imageView ->
            val user = memberInfo?.getTopRankUsers()?.getOrNull(index)
            if (user != null) {
                imageView?.visibility = View.VISIBLE
                ImageLoader.getInstance()
                    .displayImage(memberInfo?.getTopRankUsers()?.get(index)?.getAvatar(), imageView, imageOptions)
            } else {
                imageView?.visibility = View.GONE
            }
        }
        // Opens a HeartRankDialog for this member, keyed by pageId, the member id and the
        // nickname.
        infoLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                HeartRankDialog.newInstance(pageId, memberInfo?.getId(), memberInfo?.getUserInfo()?.getNickname())
                    .postEmptyEvent()
            }
        })
    }

    private fun bindDuration(memberInfo: RoomMemberInfo?) {
        // A null member or a null countdown both count as 0 seconds, and the label is shown only
        // for the "guest" role with time left.
        val duration = memberInfo?.getCountdown() ?: 0
        val showDuration = memberInfo?.getRole() == "guest" && duration > 0
        durationView?.visibility = if (showDuration) View.VISIBLE else View.GONE
        // Over a minute: rounded-up minutes, otherwise seconds
        durationView?.text = if (duration > 60) {
            "${ceil(duration / 60F).toInt()}'"
        } else {
            "${duration}\""
        }
    }

    /**
     * bindDuration runs first, so the label is correct even when no timer is started.
     */
    private fun startCountDown(memberInfo: RoomMemberInfo) {
        val duration = memberInfo.getCountdown() ?: 0
        val shouldCountdown = memberInfo.getRole() == "guest" && duration > 0
        bindDuration(memberInfo)
        countDownTimer?.cancel()
        countDownTimer = if (shouldCountdown) {
            // A countdown of 30 makes a 30000 ms timer that ticks every 1000 ms. onFinish writes
            // 0, which hides the label.
            object : CountDownTimer(duration * 1000L, 1000) {
                override fun onFinish() {
                    memberInfo.setCountdown(0)
                    bindDuration(memberInfo)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The decrement is written back into the RoomMemberInfo itself, so a later
                    // bind of the same object resumes from the seconds left rather than the
                    // original value.
                    memberInfo.setCountdown(memberInfo.getCountdown()!! - 1)
                    bindDuration(memberInfo)
                }
            }
                .apply { start() }
        } else {
            null
        }
    }

    private fun trackSeatGrab(
        roomId: String?,
        countdownRoom: CountdownRoom?
    ) {
        // Reports a page click under the pageName of the constructor's SensorsEventParams; any
        // room field that is unavailable is sent as null.
        SensorsTracker.trackPageClick(
            room?.pageName,
            hashMapOf<String, Any?>(
                "page_type".to("旁听"),
                "element_content".to("立即抢座"),
                "topic_name".to(countdownRoom?.getName()),
                "room_id".to(roomId),
                "owner_id".to(countdownRoom?.getAdminId()),
                "start_time".to(countdownRoom?.getDateStarted()),
                "content_type".to(countdownRoom?.getStatus())
            )
        )
    }
}
