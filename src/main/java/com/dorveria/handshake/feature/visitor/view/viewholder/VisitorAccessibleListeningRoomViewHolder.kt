/*
 * Fills a listening-room row: a live icon for the "open" crowd type, the room title and a Lottie
 * audience animation that starts on every bind. A tap first checks the current conference. If one
 * exists and the user is not its host, a toast is shown and nothing opens. Otherwise
 * GroupChatDetailFragment opens for the room's ids.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.RoomDetail2 as RoomDetail
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment

internal class VisitorAccessibleListeningRoomViewHolder(itemView: View) :
    BaseViewHolder(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.roomTitleView)
    private val liveIcon: ImageView? = itemView.findViewById(R.id.liveIcon)
    private val animationView: LottieAnimationView? =
        itemView.findViewById(R.id.audienceAnimationView)

    init {
        // The assets folder is set once, before any playback, so the animation's images load from
        // "calling/".
        animationView?.setImageAssetsFolder("calling/")
    }

    private fun startAnimation() {
        animationView?.visibility = View.VISIBLE
        animationView?.playAnimation()
    }

    fun bindData(roomDetail: RoomDetail?) {
        updateLiveIcon(roomDetail?.crowdType)
        titleView?.text = roomDetail?.name
        // The animation is made visible and restarted on every bind, including rebinds of a
        // recycled row.
        startAnimation()
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                ConferenceHelper.getCurrentConference()
                    ?.let {
                        // When there is no current conference, or the user hosts it, the tap goes
                        // on to open the room.
                        if (!it.isHost) {
                            //您连麦的房间
                            Toaster.showShort("其他聚会正在连麦中，挂断后可连麦此聚会")
                            return
                        }
                    }
                roomDetail?.let {
                    // The fragment gets the room's id as topicId, plus roomId and roomChatId. A
                    // null roomDetail means nothing opens.
                    GroupChatDetailFragment.newInstance(
                        true, topicId = it.id,
                        roomId = it.roomId,
                        chatId = it.roomChatId
                    ).postShowEvent()
                }
            }
        })
    }

    private fun updateLiveIcon(crowd: String?) {
        // Only an exact match on "open" shows the icon; null or any other value hides it.
        liveIcon?.visibility = if (crowd == "open") View.VISIBLE else View.GONE
    }
}
