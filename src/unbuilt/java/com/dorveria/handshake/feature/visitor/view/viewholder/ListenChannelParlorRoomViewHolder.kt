/*
 * Binds one channel room row for listening. It shows the room's name, the owner's avatar and
 * shortened nickname, a duration text and a join button. The join button's state depends only on
 * the first room in the item's room list. Its wait status gives a numeric join status, and that
 * status sets the button's text, whether it is enabled and checked, and its click behaviour. A
 * click that is allowed checks login first and then posts a topic click event that carries the row
 * position given at construction.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventTracker
import com.dorveria.handshake.common.util.TimeUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession as AccountHelper
import com.dorveria.handshake.feature.visitor.TopicParams as TopicClickEvent
import com.dorveria.handshake.feature.visitor.VisitorViewUtils as VisitorUtils
import com.dorveria.handshake.feature.visitor.listen.ListenTopicRoom as WaitListStatus
import com.dorveria.handshake.model4.TopicInfo as ListenTopicRooms
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptions

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * The position is fixed when the holder is created and is put into every click event it posts.
 */
class ListenChannelParlorRoomViewHolder(itemView: View, private val position: Int) : BaseViewHolder(itemView) {
    private var roomId: String? = null
    private val nameView: TextView
    private val joinButton: CheckedTextView
    private val avatarView: ImageView
    private val nicknameView: TextView
    private val durationView: TextView
    private val avatarOptions: DisplayImageOptions
    fun bind(room: ListenTopicRooms?, backgroundColorType: Int?) {
        nameView.setTextColor(VisitorUtils.getNameTextColor(itemView.context, backgroundColorType))
        nameView.text = room?.getName()
        ImageLoader.getInstance().displayImage(room?.getOwner()?.getAvatar(), avatarView, avatarOptions)
        var userName = room?.getOwner()?.getNickname()
        // Nicknames longer than five characters are cut. For example, "Alexander" becomes
        // "Alexa...".
        if (userName != null && userName!!.length > 5) {
            userName = userName!!.substring(0, 5) + "..."
        }
        nicknameView.text = userName
        // Only the first room is used. An empty or null list leaves the status null, so the button
        // is shown disabled with no text.
        val label = room?.getRooms()?.firstOrNull()
        var waitListStatus: WaitListStatus? = null
        if (label != null) {
            waitListStatus = WaitListStatus(true)
            waitListStatus.roomId = label.getId()
            waitListStatus.status = label.getStatus()
            waitListStatus.members = label.getMembers()
            waitListStatus.startedAt = label.getStartedAt()
        }
        val description: String? = if (room != null) build(room, waitListStatus?.status) else null
        durationView.text = description

        val status: Int? = if (waitListStatus != null && room != null) waitListStatus.getJoinStatus(room.getAudienceNumLimit()) else null

        joinButton.text = waitListStatus?.getButtonText(status)
        // Code 240 makes the button clickable and checked, and code 242 makes it enabled but
        // unchecked. Any other code, or no code, disables it.
        if (status != null && 240 == status) {
            joinButton.isEnabled = true
            joinButton.isChecked = true
        } else if (status != null && 242 == status) {
            joinButton.isEnabled = true
            joinButton.isChecked = false
        } else {
            joinButton.isEnabled = false
            joinButton.isChecked = false
        }
        val joinRoomId = waitListStatus?.roomId
        // This replaces the listener set in init, so after binding only the listener chosen from
        // this status stays active.
        bindJoinClick(status, joinRoomId)
    }

    private fun bindJoinClick(status: Int?, joinRoomId: String?) {
        // A join listener is attached only for status 240. All other rows get a null listener, so
        // reused holders keep no handler from earlier data.
        if (status == null || 240 != status) {
            joinButton.setOnClickListener(null)
        } else {
            joinButton.setOnClickListener(object : GKOnClickListener() {
                override fun onClick(viewId: Int, view: View?) {
                    if (!AccountHelper.checkLogin()) {
                        return
                    }
                    if (joinRoomId != null) {
                        EventTracker.post(TopicClickEvent(position, joinRoomId))
                    }
                }
            })
        }
    }

    private fun build(room: ListenTopicRooms, status: String?): String? {
        // Times that cannot be parsed count as 0. A negative difference is clamped to 0 minutes.
        // For example, a start of 10:00 and an end of 11:30 give 90 minutes.
        val end = TimeUtils.parseTimeMillis(room.getEndTime()) ?: 0L
        val start = TimeUtils.parseTimeMillis(room.getStartTime()) ?: 0L
        val durationInMinute: Int = Math.max(0, ((end - start) / 1000 / 60).toInt()) //记时分钟
        return VisitorUtils.formatDuration(itemView.context, durationInMinute, status)
    }

    private fun joinRoom() {
        if (!AccountHelper.checkLogin()) {
            return
        }
        if (roomId != null) {
            EventTracker.post(TopicClickEvent(position, roomId!!))
        }
    }

    /**
     * The avatar's circle radius is half of the 56 avatar diameter size.
     */
    init {
        nameView = findViewById(R.id.tv_name)
        joinButton = findViewById(R.id.tv_btn_join)
        avatarView = findViewById(R.id.iv_avatar)
        nicknameView = findViewById(R.id.tv_nickname)
        durationView = findViewById(R.id.tv_duration)
        avatarOptions = ImageOptions.circleOptions(itemView.resources.getDimensionPixelOffset(R.dimen.diameter_avatar_56) / 2)
        joinButton.setOnClickListener(object : GKOnClickListener() {
            override fun onClick(viewId: Int, view: View?) {
                joinRoom()
            }
        })
    }
}
