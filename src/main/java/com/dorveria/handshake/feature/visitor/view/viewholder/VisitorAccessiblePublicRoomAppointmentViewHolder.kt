/*
 * Binds one upcoming-topic row of a public room list: name, start time, optional content, an
 * optional host block and a reminder button. bind stores topicId and reminderSet, and the click
 * listener set up in init reads them later, so a tap does nothing until a row with a topic id is
 * bound. Each tap posts an AppointmentEvent asking for the opposite of the current reminder state.
 * bind also attaches analytics data describing the button to it.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.RoomTopic
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as AppEventBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.helper.TimeFormatter
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.modules.visitor.TextFormatter
import com.dorveria.handshake.feature.visitor.event.SubscribeVisitorTopicEvent as AppointmentEvent

/**
 * position is fixed when the holder is created and goes into every event; bind never changes it.
 */
class VisitorAccessiblePublicRoomAppointmentViewHolder(itemView: View, private val position: Int) :
    BaseViewHolder(itemView) {

    private val nameView: TextView = findViewById(R.id.tv_name)

    private val dateView: TextView = findViewById(R.id.tv_date)

    private val contentView: TextView = findViewById(R.id.tv_content)

    private val appointmentButton: TextView = findViewById(R.id.tx_appointment)

    private val avatarView: ImageView = findViewById(R.id.iv_avatar)

    private val nicknameView: TextView = findViewById(R.id.tv_nickname)

    private val directorGroup: Group = findViewById(R.id.group_director)

    /**
     * Built once per holder from half the avatar dimension and reused for every image load.
     */
    private val avatarOptions: DisplayImageOptions = ImageOptionsFactory.createAvatarOptions(
        itemView.resources.getDimensionPixelOffset(
            R.dimen.room_title_avatar_size
        ) / 2
    )

    private var reminderSet: Boolean = false
    private var topicId: String? = null

    init {
        appointmentButton.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(id: Int, view: View) {
                topicId?.let {
                    // Asks for a toggle: a set reminder sends false and an unset one sends true.
                    // The holder's own state is not changed here.
                    AppEventBus.post(AppointmentEvent(position, it, !this@VisitorAccessiblePublicRoomAppointmentViewHolder.reminderSet))
                }
            }
        })
    }

    fun bind(data: RoomTopic?, boastCount: Int?, reminderSet: Boolean?) {
        itemView.context.let { context ->
            nameView.setTextColor(TextFormatter.getNameColor(context, boastCount))
        }
        nameView.text = data?.topicName
        dateView.text = data?.startTime?.let {
            TimeFormatter.formatStartTime(it)
        }
        contentView.text = data?.content
        contentView.visibility = if (data?.content.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The host block shows only when the director has a non-empty description. The avatar and
        // nickname are loaded only in that case, so a hidden block keeps whatever it showed
        // before.
        directorGroup.visibility = if (hasHostDescription(data)) View.VISIBLE else View.GONE
        directorGroup.let {
            if (it.visibility == View.VISIBLE) {
                ImageLoader.getInstance().displayImage(
                    data?.director?.avatar,
                    avatarView,
                    avatarOptions
                )
                nicknameView.text = data?.director?.nickname
            }
        }

        topicId = data?.topicId
        // A null reminder flag is treated as not set.
        this.reminderSet = reminderSet ?: false

        val status: String = if (this.reminderSet) {
            // The background drawable level comes from an integer resource: the disabled value
            // when a reminder is set, the enabled value otherwise.
            appointmentButton.background.level =
                appointmentButton.resources.getInteger(R.integer.reminder_status_disabled)
            appointmentButton.setTextColor(
                ResourcesCompat.getColor(
                    appointmentButton.resources,
                    R.color.pink_2_text_primary,
                    null
                )
            )
            "已设置提醒"
        } else {
            appointmentButton.background.level =
                appointmentButton.resources.getInteger(R.integer.reminder_status_enabled)
            appointmentButton.setTextColor(
                ResourcesCompat.getColor(
                    appointmentButton.resources,
                    R.color.gray_c9,
                    null
                )
            )
            "预约提醒"
        }
        appointmentButton.text = status

        // The analytics properties are rebuilt on every bind, so the button reports its current
        // label and topic.
        HashMap<String, Any?>().apply {
            put("page_type", "聊天界面_旁听房间")
            put("element_content", status)
            put("topic_id", data?.topicId)
            put("topic_name", data?.topicName)
            put("topic_sort", data?.topicSort)
            put("start_time", data?.startTime)
            put("room_id", data?.roomId)
            // duration is in seconds, reported in minutes
            put("chat_duration", data?.duration?.div(60))
            AnalyticsTracker.bindViewData(appointmentButton, "聊天界面", this)
        }

    }

    private fun hasHostDescription(data: RoomTopic?) =
        !data?.director?.description.isNullOrEmpty()
}
