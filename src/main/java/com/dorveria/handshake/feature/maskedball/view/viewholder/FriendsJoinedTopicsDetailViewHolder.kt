/*
 * Binds one entry in a vertical timeline of topics a friend joined: the topic name in a cycling
 * color, a talking indicator, connector lines and a start time. Clicking the row posts a
 * RankedItem with the fixed pageId and the bound activity on the event bus.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.friends.model.FriendsActivity
import com.dorveria.handshake.feature.maskedball.controller.helper.RankedItem
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateInfo

/**
 * pageId is fixed when the holder is created and is posted with every click.
 */
class FriendsJoinedTopicsDetailViewHolder(
        itemView: View,
        private val pageId: Int
) : BaseViewHolder(itemView) {

    private val dotView: View = itemView.findViewById(R.id.view_dot)
    private val lineTopView: View = itemView.findViewById(R.id.view_line_top)
    private val lineBottomView: View = itemView.findViewById(R.id.view_line_bottom)
    private val timeView: TextView = itemView.findViewById(R.id.tv_topic_time)
    private val nameView: TextView = itemView.findViewById(R.id.tv_topic_name)
    private val talkingView: TextView = itemView.findViewById(R.id.tv_topic_is_talking)
    private val talkingAnimation: LottieAnimationView = itemView.findViewById(R.id.lottie_animation_is_talking)

    /**
     * Color resources picked by list position; with three entries, position 4 gets index 1.
     */
    private val colors = arrayOf(R.color.color_27E7E7E7, R.color.color_27F8D7BA, R.color.color_279099D3)

    private fun colorFor(rank: Int): Int {
        return colors[rank % colors.size]
    }

    /**
     * size is the entry count and position this entry's index; both drive the name color and the
     * connectors. The click listener is replaced on every bind so it captures the current
     * activity.
     */
    fun bind(activity: FriendsActivity?, size: Int, position: Int) {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                RxBus.post(RankedItem(pageId, activity))
            }
        })

        nameView.text = activity?.topicName
        nameView.setTextColor(ContextCompat.getColor(itemView.context, colorFor(position)))
        // The label and the animation appear only when the status is exactly "talking"; a null
        // activity hides both.
        talkingView.visibility = if (activity?.topicStatus == "talking") View.VISIBLE else View.GONE
        talkingAnimation.visibility = if (activity?.topicStatus == "talking") View.VISIBLE else View.GONE
        dotView.visibility = if (size > 1) View.VISIBLE else View.INVISIBLE
        // With more than one entry, the first shows only the line below the dot, the last only the
        // line above, and middle entries both, so the lines join into one track; for size 3,
        // position 2 shows just the top line.
        if (size > 1) {
            if (position == 0) {
                lineBottomView.visibility = View.VISIBLE
                lineTopView.visibility = View.INVISIBLE
            } else if (position == size - 1) {
                lineTopView.visibility = View.VISIBLE
                lineBottomView.visibility = View.INVISIBLE
            } else {
                lineTopView.visibility = View.VISIBLE
                lineBottomView.visibility = View.VISIBLE
            }
        }
        val date = activity?.dateStarted ?: ""
        val chatDateInfo = ChatDateFormatter.parseChatDateInfo(date)

        // Today's entries show only hour and minute; others show the alias, or else the month-day,
        // followed by hour-minute, with missing pieces replaced by empty strings.
        timeView.text = if (chatDateInfo.isToday()) {
            chatDateInfo?.hourMinute
        } else {
            (chatDateInfo?.monthDayAlias
                    ?: chatDateInfo?.monthDay ?: "") + (chatDateInfo?.hourMinute ?: "")
        }
    }

    /**
     * True only when the alias equals the fixed literal; a null info counts as not today.
     */
    private fun ChatDateInfo?.isToday(): Boolean {
        return this?.monthDayAlias == "今天"
    }
}
