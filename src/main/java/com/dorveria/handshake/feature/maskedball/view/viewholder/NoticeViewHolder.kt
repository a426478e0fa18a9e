/*
 * Binds one notice item into a list row. updateView fills the avatar, nickname, date, latest
 * message and unread badge from the item. It also replaces the row's click listener on every call.
 * The rounded avatar options are built once per holder and reused for every bind. A click first
 * posts a click event on the bus, then shows the captain chat detail screen.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.ZhNotice as NoticeItem
import com.dorveria.handshake.feature.maskedball.model.event.CaptainMessageEntryClickEvent as NoticeClickEvent
import com.dorveria.handshake.feature.maskedball.model.format.TimeFormatter
import com.dorveria.handshake.feature.maskedball.model.format.UnreadCountFormatter
import com.dorveria.handshake.feature.maskedball.view.fragment.CaptainChatDetailFragment
import com.nostra13.universalimageloader.core.ImageLoader

class NoticeViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val nicknameView: TextView = findViewById(R.id.tv_nickname)
    private val dateView: TextView = findViewById(R.id.tv_date)
    private val contentView: TextView = findViewById(R.id.tv_content)
    private val avatarView: ImageView = findViewById(R.id.iv_avatar)
    private val captainLabel: ImageView = findViewById(R.id.iv_captain_label)
    private val unreadCountView: TextView = findViewById(R.id.tv_unread_count)

    /**
     * The corner radius is half the avatar_mini_width dimension, so 96 px gives 48;
     * createRoundedOptions receives it together with the gray rounded drawable.
     */
    private val avatarOptions = itemView.run {
        val avatarRadius = resources.getDimensionPixelOffset(R.dimen.avatar_mini_width) / 2
        val defaultDrawable = ContextCompat.getDrawable(context, R.drawable.shape_solid_round_light_gray_rect)
        ImageOptionsFactory.createRoundedOptions(avatarRadius, defaultDrawable)
    }

    init {
        // Set visible once here; updateView never changes it, so every bound row shows the label.
        captainLabel.visibility = View.VISIBLE
    }

    fun updateView(notice: NoticeItem?) {
        ImageLoader.getInstance().displayImage(notice?.avatar, avatarView, avatarOptions)
        nicknameView.text = notice?.nickname
        dateView.text = TimeFormatter.format(notice?.updateDate)
        contentView.text = notice?.latestMessage
        // A count above zero shows the formatted badge. Zero, a negative count, a null count or a
        // null notice all hide it, so a recycled row never keeps an old badge.
        notice?.unreadCount?.let {
            if (it > 0) {
                unreadCountView.visibility = View.VISIBLE
                unreadCountView.text = UnreadCountFormatter.format(it)
            } else {
                unreadCountView.visibility = View.GONE
            }
        } ?: run {
            unreadCountView.visibility = View.GONE
        }

        // Set again on each bind, replacing the recycled row's previous listener; the click does
        // not read the bound notice.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, view: View?) {
                EventBus.post(NoticeClickEvent())

                CaptainChatDetailFragment.newInstance()
                    .postShowEvent()
            }
        })
    }

}
