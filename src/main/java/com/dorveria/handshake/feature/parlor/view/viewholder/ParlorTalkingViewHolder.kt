/*
 * Binds a parlor detail to a row: the title, the admin's round avatar and nickname, and a member
 * count. A click posts a RoomStateParams request on RxBus only when the login check passes and the
 * room id is non-empty. A click-tracking event with the topic, room and owner fields is sent on
 * every click, whatever the login check returns. Display options are built once per holder, and
 * each rebind replaces the click listener.
 */
package com.dorveria.handshake.feature.parlor.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.visitor.RoomStateParams
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.model4.ParlorDetail2
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * pageId goes into the room request posted on click. saAppViewScreenHelper is passed to click
 * tracking.
 */
class ParlorTalkingViewHolder(itemView: View, private val pageId: Int,
                              private val saAppViewScreenHelper: SensorsEventParams) : BaseViewHolder(itemView) {

    private val titleView: TextView? = findView(R.id.title_view) as TextView?
    private val avatarView: ImageView? = findView(R.id.talking_avatar_view) as ImageView?
    private val nameView: TextView? = findView(R.id.talking_name_view) as TextView?
    private val countView: TextView? = findView(R.id.count_view) as TextView?
    private val displayOptions: DisplayImageOptions = let {
        val builder = DisplayImageOptions.Builder()
        // The radius is half the avatar diameter, so the avatar draws as a circle.
        builder.displayer(RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.gk_avatar_diameter_4_0x) / 2
        ))
        builder.showImageOnLoading(R.drawable.user_default_avatar)
        builder.showImageForEmptyUri(R.drawable.user_default_avatar)
        builder.showImageOnFail(R.drawable.user_default_avatar)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.build()
    }

    /**
     * The suppression covers the count text, which is built by joining the number and a suffix.
     */
    @SuppressLint("SetTextI18n")
    fun updateView(parlorDetail: ParlorDetail2?) {
        titleView?.text = parlorDetail?.name
        avatarView?.let {
            ImageLoader.getInstance().displayImage(parlorDetail?.adminAccount?.avatar, it, displayOptions)
        }
        nameView?.text = parlorDetail?.adminAccount?.nickname
        // A null detail or count shows as "0人".
        countView?.text = "${parlorDetail?.roomMemberCount ?: 0}人"
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                // The login check guards only the room request; the tracking below runs even when
                // this returns false.
                if (UserSession.requireLogin()) {
                    parlorDetail?.adminRoomId?.let {
                        // A null or empty room id posts nothing.
                        if (it.isNotEmpty()) {
                            val params = RoomStateParams(pageId, it)
                            RxBus.post(params)
                        }
                    }
                }
                // Missing detail fields are sent to tracking as null values, not left out.
                val properties = HashMap<String, Any?>()
                properties["element_content"] = "正在热聊"
                properties["topic_id"] = parlorDetail?.id
                properties["topic_name"] = parlorDetail?.name
                properties["room_id"] = parlorDetail?.adminRoomId
                properties["template_type"] = "parlor"
                properties["owner_id"] = parlorDetail?.adminAccount?.userId
                SensorsTracker.trackClick(saAppViewScreenHelper, properties)
            }
        })
    }

}
