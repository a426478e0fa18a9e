/*
 * Binds a room's summary into a home feed row: up to two member avatars, a title ending in an
 * arrow image, a list of members and two counts. `bind` stores an event built from the room id. A
 * tap anywhere on the row, including the member list, passes that event, `pageId` and the
 * one-based position to `dispatch`. The image options are built once in `init` with a default male
 * avatar and a size of half the square list dimension.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.span.CenteredImageSpan
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.visitor.VisitorViewUtils
import com.dorveria.handshake.model5.RoomInfo
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class HomepageFeedParlorVH(itemView: View,
                           private val pageId: Int) : BaseViewHolder(itemView) {

    private val secondImage = findView<ImageView>(R.id.avatar_view_2)
    private val firstImage = findView<ImageView>(R.id.avatar_view_1)
    private val titleView = findView<TextView>(R.id.status_text_view_recommended_live_title)
    private val listView = findView<RecyclerView>(R.id.recyclerView_recommend_live_name)
    private val adapter = MaskedBallAdapter()
    private val countView = findView<TextView>(R.id.text_view_fragment_common_desc_2)
    private val subtitleView = findView<TextView>(R.id.status_text_view_recommended_live_sub_title)
    private val imageOptions: DisplayImageOptions

    private var room: MaskedBallEvent? = null

    /**
     * This is a getter, so the dimension is read again on each access; only `init` uses it.
     */
    private val imageSize: Int
        get() = itemView.resources.getDimensionPixelOffset(R.dimen.list_square_size) / 2

    init {
        imageOptions = BitmapUtils.buildOptions(imageSize,
                defaultFigure = ContextCompat.getDrawable(itemView.context, R.drawable.avatar_default_male))

        listView?.adapter = adapter
        // The member names only show who is in: a finger on them opens the room as on the rest of the row.
        listView?.setOnTouchListener { _, event -> itemView.onTouchEvent(event) }
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                reportClick()
            }
        })
    }

    private fun reportClick() {
        room?.let {
            // `adapterPosition` is -1 (`NO_POSITION`) when the holder is not bound to a position,
            // which sends 0 here.
            dispatch(it, pageId, adapterPosition + 1)
        }
    }

    fun bind(event: RoomInfo?, visitorIndex: Int?) {
        // A null room leaves `room` null, so taps on this row report nothing until a room is bound
        // again.
        room = if (event != null) MaskedBallRoomIdEvent(event.roomId) else null
        val members = event?.members
        ImageLoader.getInstance().displayImage(members?.firstOrNull()?.avatar, firstImage, imageOptions)

        val secondMember = members?.getOrNull(1)
        val secondAvatar = secondMember?.avatar
        // `INVISIBLE` keeps the second avatar's space in the layout, so the first avatar does not
        // shift when a room has a single member.
        if (secondAvatar.isNullOrEmpty()) {
            secondImage?.visibility = View.INVISIBLE
        } else {
            secondImage?.visibility = View.VISIBLE
            ImageLoader.getInstance().displayImage(secondMember?.avatar, secondImage, imageOptions)
        }

        titleView.setTextColor(VisitorViewUtils.getVisitorColor(itemView.context, visitorIndex))
        // Two spaces are appended and the image span covers only the second one: for "Hall", the
        // text is "Hall  " (length 6) and the span covers index 5 to 6, leaving one space before
        // the arrow.
        val title = event?.name?.let {
            SpannableString("${it}  ").apply {
                setSpan(CenteredImageSpan(itemView.context, R.drawable.img_common_arrow, 2),
                        it.length + 1, it.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        titleView?.text = title
        adapter.setItems(members)
        subtitleView?.text = event?.inAllRoomTalkingCount?.toString()
        countView?.text = event?.inAllRoomRadioCount?.toString()
    }
}
