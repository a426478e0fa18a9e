/*
 * Binds one homepage row for a running room or topic and turns a tap on the row into a dispatched
 * event. bindVisitor picks one of two sources: room info when it is present, otherwise the room
 * summary. Either bind path fills the cover, title and count, and stores the event that a later
 * click sends. The event waits in topicItem between binding and clicking, so a click reports what
 * the last bind stored, and reports nothing when that bind had no room id.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.visitor.VisitorBundle
import com.dorveria.handshake.feature.visitor.VisitorRoomInfo
import com.dorveria.handshake.model5.RoomSummary
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * pageId is the caller's value, passed as the first argument on every click; the row's own index
 * is added separately in trackItemClick.
 */
class HomepageHotRunningTopicVH(itemView: View, private val pageId: Int) :
    BaseViewHolder(itemView) {

    /**
     * Set on every bind; null means a tap on the row sends nothing.
     */
    private var topicItem: MaskedBallEvent? = null

    private val coverImage: ImageView? = findView(R.id.cover_image)
    private val titleText: TextView? = findView(R.id.title_text)
    private val countText: TextView? = findView(R.id.count_text)

    /**
     * Built once during construction from getImageSize, so every image this holder loads uses the
     * same size; itemView is already set because the super constructor has run.
     */
    private val imageOptions = BitmapUtils
        .buildOptions(this.getImageSize())

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View?) {
                trackItemClick()
            }
        })
    }


    /**
     * Half of list_side_margin in whole pixels; for example, a 30px margin gives a 15px size for
     * the image options.
     */
    private fun getImageSize(): Int {
        val resources = itemView.resources
        return resources.getDimensionPixelOffset(R.dimen.list_side_margin) / 2
    }


    /**
     * Room info wins whenever it is non-null. Otherwise the summary is bound, and a null bundle
     * reaches bindUserSummary as null, which clears the event, empties the title and shows "0人".
     */
    internal fun bindVisitor(visitorBundle: VisitorBundle?) {
        if (visitorBundle?.roomInfo != null) {
            bindVisitorDetail(visitorBundle.roomInfo)
        } else {
            bindUserSummary(visitorBundle?.detail)
        }
    }

    private fun bindVisitorDetail(visitorRoomInfo: VisitorRoomInfo?) {
        val specialGuest = visitorRoomInfo?.guest
        val roomId = visitorRoomInfo?.roomId
        // An event is stored only when both the info and its roomId exist; adminId is passed on as
        // it stands.
        topicItem = if (visitorRoomInfo != null
            && roomId != null
        ) {
            MaskedBallRoomEvent(roomId, visitorRoomInfo.adminId)
        } else {
            null
        }

        ImageLoader.getInstance()
            .displayImage(specialGuest?.photo, coverImage, imageOptions)
        // The title is the same fixed string for every visitor room, whatever the data holds.
        titleText?.text = itemView.context.getString(R.string.talking_channel_suffix)
        // Null info clears the count text rather than showing zero, unlike bindUserSummary.
        countText?.text = if (visitorRoomInfo != null) "${visitorRoomInfo.count}人" else null
    }

    private fun bindUserSummary(roomSummary: RoomSummary?) {
        val roomId = roomSummary?.id
        topicItem = if (roomSummary != null && roomId != null) {
            MaskedBallTopicEvent(roomId)
        } else {
            null
        }

        ImageLoader.getInstance()
            .displayImage(roomSummary?.iconUrl, coverImage, imageOptions)
        titleText?.text = roomSummary?.name
        // A missing summary or count falls back to 0, so this text is never empty.
        countText?.text = "${roomSummary?.inAllRoomCount ?: 0}人"
    }


    private fun trackItemClick() {
        // The index is the adapter position plus one, so the first row reports 1.
        topicItem?.let { dispatch(it, pageId, adapterPosition + 1) }
    }
}
