/*
 * Binds the square-friends notice row, which shows only an update time and an unread badge.
 * DateUtils.parse turns the time string into a date before TimeFormatter formats it. A click posts
 * a click event on the bus, then shows a FriendListPagerFragment built with 2 and
 * "square_message".
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.SquareNotice
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.SquareMessageEntryClickEvent as FriendsNoticeClickEvent
import com.dorveria.handshake.feature.maskedball.model.format.TimeFormatter
import com.dorveria.handshake.feature.maskedball.model.format.UnreadCountFormatter
import com.dorveria.handshake.feature.myfriend.view.fragment.FriendListPagerFragment

class SquareFriendsNoticeViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val dateView: TextView = findViewById(R.id.tv_date)
    private val unreadCountView: TextView = findViewById(R.id.tv_unread_count)

    fun updateView(notice: SquareNotice?) {
        dateView.text = TimeFormatter.format(DateUtils.parse(notice?.getUpdatedAt()))
        // This uses the same badge rule as NoticeViewHolder. The badge is visible with the
        // formatted count only when the count is above zero, and hidden for zero, a negative
        // count, a null count or a null notice.
        notice?.getUnreadCount()?.let {
            if (it > 0) {
                unreadCountView.visibility = View.VISIBLE
                unreadCountView.text = UnreadCountFormatter.format(it)
            } else {
                unreadCountView.visibility = View.GONE
            }
        } ?: run {
            unreadCountView.visibility = View.GONE
        }

        // Replaced on each bind; the bus event is posted before the fragment's show event.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, view: View?) {
                EventBus.post(FriendsNoticeClickEvent())

                FriendListPagerFragment.newInstance(2, "square_message")
                    .postShowEvent()
            }
        })
    }

}
