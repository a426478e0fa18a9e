/*
 * Binds one live public room row: topic name, optional content, audience avatars, an info line of
 * minutes elapsed and audience count, and a join button. The button's look, label and click
 * listener all follow from comparing audienceNum with openTopicAudienceNumLimit. Only a joinable
 * room gets a listener, and that listener posts a JoinRoomEvent with the room id.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.RoomTopic
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as AppEventBus
import com.dorveria.handshake.common.util2.DateUtils as DateTimeUtil
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.modules.visitor.TextFormatter
import com.dorveria.handshake.feature.visitor.home.adapter.AvatarAdapter
import com.dorveria.handshake.biz.visitor.list.event.JoinRoomEvent

/**
 * The pageId is fixed at construction and sent with every join event.
 */
class VisitorAccessiblePublicRoomViewHolder(itemView: View, private val pageId: Int) :
    BaseViewHolder(itemView) {

    /**
     * Join state of a room, decided by getRoomStatus.
     */
    private enum class RoomStatus {
        JOIN,
        FULL
    }

    private val nameView: TextView = findViewById(R.id.tv_name)

    private val contentView: TextView = findViewById(R.id.tv_content)

    private val avatarsList: RecyclerView = findViewById(R.id.rv_avatars)

    private val infoView: TextView = findViewById(R.id.tv_info)

    private val joinButton: TextView = findViewById(R.id.tv_btn_join)

    /**
     * One adapter per holder, attached in init and refilled on every bind.
     */
    private val avatarAdapter = AvatarAdapter()

    init {
        avatarsList.adapter = avatarAdapter
    }

    fun bind(data: RoomTopic?, boastCount: Int?) {
        itemView.context.let { context ->
            nameView.setTextColor(TextFormatter.getNameColor(context, boastCount))
        }

        nameView.text = data?.topicName
        contentView.text = data?.content
        contentView.visibility = if (data?.content.isNullOrEmpty()) View.GONE else View.VISIBLE
        avatarAdapter.setItems(data?.audienceAvatars)

        // With no data the info line is cleared.
        val info: String? = if (data != null) {
            // When parseMillis gives null, the time counts as 0.
            val currentTime: Long =
                DateTimeUtil.parseMillis(
                    data.currentTime
                ) ?: 0
            val startTime: Long =
                DateTimeUtil.parseMillis(
                    data.startTime
                ) ?: 0
            // minutes since the room started, never negative
            val remains = Math.max(0, ((currentTime - startTime) / 1000 / 60).toInt())
            TextFormatter.formatRoomInfo(itemView.context, remains, data.audienceNum)
        } else null
        infoView.text = info
        setStatusButton(data)
    }

    /**
     * Fewer audience than the limit gives 旁听, otherwise 已满, with a missing audienceNum counted as
     * 0; no data gives no text.
     */
    private fun getStatusText(data: RoomTopic?): String? {
        return if (data != null) {
            val capacity: Int = data.audienceNum ?: 0
            val limit: Int = data.openTopicAudienceNumLimit
            if (capacity < limit) {
                "旁听"
            } else {
                "已满"
            }
        } else null
    }

    private fun setStatusButton(data: RoomTopic?) {
        joinButton.apply {
            // No data falls into the else branch, so the button takes the full styling, has no
            // listener and shows no text.
            when (if (data != null) getRoomStatus(data) else null) {
                RoomStatus.JOIN -> {
                    background.level = resources.getInteger(R.integer.reorder_status_join)
                    setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white_f2,
                            null
                        )
                    )
                    // The room id is captured at bind time, so the listener posts the id of the
                    // row that was bound then.
                    val roomId = data?.roomId
                    setOnClickListener(object : GKOnClickListener() {
                        override fun onViewClick(id: Int, view: View) {
                            // The event is posted only when FeatureSwitch.requireLogin() returns
                            // true and the room has an id.
                            if (FeatureSwitch.requireLogin()) {
                                roomId?.let {
                                    AppEventBus.post(
                                        JoinRoomEvent(
                                            pageId,
                                            it
                                        )
                                    )
                                }
                            }
                        }
                    })
                }
                else -> {
                    background.level = resources.getInteger(R.integer.reminder_status_disabled)
                    setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.pink_2_text_primary,
                            null
                        )
                    )
                    // Clears any listener left over from an earlier joinable row that this holder
                    // showed.
                    setOnClickListener(null)
                }
            }
            text = getStatusText(data)
        }
    }

    /**
     * A missing audienceNum counts as 0 and a missing limit counts as 0. For example, 8 listeners
     * with a limit of 10 is JOIN, 10 of 10 is FULL, and with no limit every room is FULL.
     */
    private fun getRoomStatus(data: RoomTopic): RoomStatus {
        val capacity: Int = data.audienceNum ?: 0
        return if (capacity < (data.openTopicAudienceNumLimit ?: 0)) {
            RoomStatus.JOIN
        } else {
            RoomStatus.FULL
        }
    }
}
