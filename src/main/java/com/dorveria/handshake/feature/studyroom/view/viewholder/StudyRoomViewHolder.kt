/*
 * Binds one room row: the cover image, the name and intro, the member avatar list and a
 * seat-status label. The label's text and enabled state come from how many members the adapter
 * reports. The enter button posts a StudyRoomSeatInfo built from the fixed pageId and the last
 * bound room id on RxBus, for whichever subscriber listens for it.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.model2.RoomListItem
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomSeatInfo
import com.dorveria.handshake.chat.adapter.MemberNameAdapter
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * Row for one study room. pageId is fixed per holder and is posted with the room id when the
 * enter button is tapped.
 */
class StudyRoomViewHolder(itemView: View, pageId: Int) : BaseViewHolder(itemView) {

    private val coverImage: ImageView = this.findView(R.id.imageView_banner)
    private val titleText: TextView? = this.findView(R.id.textView_roomName)
    private val subtitleText: TextView? = this.findView(R.id.textView_roomIntro)
    private val enterButton: TextView = this.findView(R.id.textView_enterRoom)

    private val recyclerViewAvatar = this.findView<RecyclerView>(R.id.recyclerView_userAvatar)
    private val avatarAdapter = MemberNameAdapter()

    private val seatStatusText: TextView = this.findView(R.id.textView_hasSeatDesc)

    private var roomId: String? = null
    private val displayOptions: DisplayImageOptions

    init {
        // 房间封面 display options
        val coverSize = itemView.context.resources.getDimensionPixelOffset(R.dimen.x224)
        // The cover options are built once in init from a fixed dimension, so they do not depend
        // on measuring the view.
        displayOptions = BitmapUtils.buildOptions(coverSize)

        // 进入按钮
        enterButton.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                // The last bound id is copied into a local so it can be smart-cast. Before any
                // bind, or after binding a room with a null id, nothing is posted, but the click
                // is still tracked.
                val id = roomId
                if (id != null) {
                    val seatInfo = StudyRoomSeatInfo(pageId, id)
                    RxBus.post(seatInfo)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })

        // 成员头像
        recyclerViewAvatar.adapter = avatarAdapter
    }

    fun bindStudyRoom(room: RoomListItem?) {
        // The id is stored for the enter button. A null room clears it, so a recycled row cannot
        // post a stale room.
        roomId = room?.id

        val imageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(room?.banner, coverImage, displayOptions)
        titleText?.text = room?.name
        subtitleText?.text = room?.intro

        avatarAdapter.setNames(room?.members)
        // The count is read back from the adapter after setNames, so it reflects whatever the
        // adapter kept from the member list.
        val count = avatarAdapter.getItemCount()
        // Eight or more members marks the room as full and disables the label. For example, 8
        // gives the full text. A count from 1 to 7 shows the available text with a leading
        // separator. A count of 0 shows it without the separator.
        if (count >= 8) {
            seatStatusText.text = "  | 已满"
            seatStatusText.isEnabled = false
        } else if (count > 0) {
            seatStatusText.text = "  | 有空位"
            seatStatusText.isEnabled = true
        } else {
            seatStatusText.text = "有空位"
            seatStatusText.isEnabled = true
        }
    }
}
