/*
 * Binds one listening-room row. bind derives a listen status from the room and the visitor state,
 * then three helpers apply it in turn. updateStyle sets the background, the name colour and the
 * join button's enabled and checked state; updateInfo fills the avatar strip and the info text;
 * updateJoinAction attaches or clears the click handler. Each helper sets its views in every
 * branch, so state from a previously bound room is overwritten.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.visitor.RoomStateParams
import com.dorveria.handshake.feature.visitor.VisitorViewUtils
import com.dorveria.handshake.feature.visitor.home.adapter.AvatarAdapter
import com.dorveria.handshake.feature.visitor.listen.ListenTopicRoom

internal class VisitorTopicRoomViewHolder constructor(
    itemView: View,
    private val pageId: Int
) : BaseViewHolder(itemView) {

    private val roomNameView: TextView = findViewById(R.id.tv_room_name)
    private val avatarsView: RecyclerView = findViewById(R.id.rv_avatars)
    private val infoView: TextView = findViewById(R.id.tv_info)
    private val joinButton: CheckedTextView = findViewById(R.id.tv_btn_join)
    private val dividerView: View = findViewById(R.id.divider)

    /**
     * One avatar adapter serves each holder and is given new URLs on every bind.
     */
    private val avatarAdapter = AvatarAdapter()

    init {
        avatarsView.adapter = avatarAdapter
    }

    fun bind(
        room: ListenTopicRoom?,
        audienceNumLimit: Int,
        visitorState: Int,
        itemCount: Int
    ) {
        // The divider is hidden only under the last row: with itemCount 5, position 4 gives
        // INVISIBLE, which keeps the row height unchanged.
        dividerView.visibility = if (adapterPosition + 1 == itemCount) View.INVISIBLE else
            View.VISIBLE

        // This is null when room is null. Every helper below then takes its non-241, non-240
        // branch, leaving a disabled button with no listener.
        val listenStatus = room?.getListenStatus(visitorState)

        updateStyle(listenStatus)

        roomNameView.text = room?.index?.toString() ?: null
        updateInfo(listenStatus, audienceNumLimit, room?.radioMemberCount, room?.userAvatars)
        joinButton.text = room?.getListenText(listenStatus)
        updateJoinAction(listenStatus, room?.id)
    }

    private fun updateStyle(listenStatus: Int?) {
        // Status 241 gets the highlighted item style
        itemView.setBackgroundResource(
            if (241 == listenStatus) R.drawable.visitor_room_item_background
            else R.color.transparent
        )

        if (241 != listenStatus) {
            roomNameView.setTextColor(
                ContextCompat.getColor(itemView.context, R.color.black_10)
            )
            roomNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.visitor_room_name_background,
                0,
                0,
                0
            )
        } else {
            roomNameView.setTextColor(
                ContextCompat.getColor(itemView.context, R.color.white)
            )
            roomNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.visitor_room_name_full_background,
                0,
                0,
                0
            )
        }

        // Status 240 leaves the button enabled and checked, and 242 leaves it enabled and
        // unchecked; 241 and any other status disable it.
        when (listenStatus) {
            240 -> {
                joinButton.isEnabled = true
                joinButton.isChecked = true
            }
            242 -> {
                joinButton.isEnabled = true
                joinButton.isChecked = false
            }
            else -> {
                joinButton.isEnabled = false
                joinButton.isChecked = false
            }
        }
    }

    private fun updateInfo(
        listenStatus: Int?,
        audienceNumLimit: Int,
        radioMemberCount: Int?,
        avatarUrls: List<String>?
    ) {
        // Outside status 241, the avatars are shown and the text comes from VisitorViewUtils with
        // the member count. Under 241, the avatars are cleared and the text counts avatar URLs
        // against the limit, so 3 URLs and a limit of 8 fill the format with 3 and 8.
        if (241 != listenStatus) {
            avatarAdapter.setAvatars(avatarUrls)
            infoView.text = VisitorViewUtils.getRoomInfo(
                itemView.context,
                audienceNumLimit,
                radioMemberCount
            )
        } else {
            avatarAdapter.setAvatars(null)
            val format = itemView.resources.getString(R.string.visitor_room_info_with_member_count)
            infoView.text = String.format(format, avatarUrls?.size ?: 0, audienceNumLimit)
        }
    }

    private fun updateJoinAction(listenStatus: Int?, roomId: String?) {
        // Only status 240 gets a handler; every other status clears it, so a reused holder cannot
        // post for an earlier room.
        if (240 != listenStatus) {
            joinButton.setOnClickListener(null)
        } else {
            joinButton.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    // requireLogin is evaluated first, even when roomId is null. The event,
                    // carrying this holder's pageId and the room id, is posted on RxBus only when
                    // requireLogin returns true and an id exists.
                    if (UserSession.requireLogin() && roomId != null) {
                        RxBus.post(RoomStateParams(pageId, roomId))
                    }
                }
            })
        }
    }
}
