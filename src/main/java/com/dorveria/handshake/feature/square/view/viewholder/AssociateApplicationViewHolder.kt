/*
 * Binds one RoomSessionInfo row in the application picker. It parses the start date into a status
 * label, highlights that label when its alias contains 今天, shows the name, and toggles badge and
 * divider. A tap posts an ApplicationLiteInfo carrying the pageId passed in, so only the screen
 * with that id reacts.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateInfo
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter.parseChatDateInfo
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationLiteInfo
import com.dorveria.handshake.model4.RoomSessionInfo

class AssociateApplicationViewHolder(itemView: View)
    : BaseViewHolder(itemView) {

    private val lineView = findView<View>(R.id.line)
    private val statusView = findView(R.id.status) as TextView?
    private val subtitleView = findView(R.id.subtitle) as TextView?
    private val badgeView = findView<View>(R.id.badge)

    fun updateView(item: RoomSessionInfo?, showBadge: Boolean, showLine: Boolean, pageId: Int) {
        // A null item or null dateStarted turns into an empty string for the parser. A null result
        // from parseChatDateInfo is handled by the safe calls below.
        val start = item?.dateStarted ?: ""
        val dateInfo = parseChatDateInfo(start)
        // A null alias counts as not today.
        val isToday = containsToday(dateInfo?.monthDayAlias)
        statusView?.let { status ->
            val statusBackground =
                if (isToday) ContextCompat.getDrawable(itemView.context, R.drawable.radius_background_mine)
                else null
            // The background is set on every bind, null when not today, so a recycled row does not
            // keep an earlier highlight.
            status.background = statusBackground
            val textColor =
                if (isToday) R.color.today_text
                else R.color.click_text
            // The color is likewise set in both cases for the same recycling reason.
            status.setTextColor(ContextCompat.getColor(itemView.context, textColor))

            // info
            status.text = formatInfo(dateInfo)
        }
        subtitleView?.text = item?.name
        // The listener is replaced on each bind, so it captures the current item and pageId.
        itemView.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(identifier: Int, view: View?) {
                if (item == null) {
                    return
                }
                // Rows without an id post nothing.
                val id = item.id ?: return
                RxBus.post(ApplicationLiteInfo(id, item.status, pageId, item.topicId))
            }
        })
        
        setViewVisibility(showBadge, showLine)
    }

    private fun containsToday(dateString: String?): Boolean {
        return dateString?.contains("今天") ?: false
    }

    /**
     * Prefers the alias over the month-day. For example, alias 今天 and hourMinute 09:05 give "今天  /
     * 09:05". Without an alias the monthDay value takes its place.
     */
    private fun formatInfo(dateInfo: ChatDateInfo?): String {
        val dateWithAlias = dateInfo?.monthDayAlias
        val dateWithMonthDay = dateInfo?.monthDay
        val hourMinute = dateInfo?.hourMinute
        return if (dateWithAlias == null) {
            "$dateWithMonthDay  /  $hourMinute"
        } else {
            "$dateWithAlias  /  $hourMinute"
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take no room in the row.
     */
    private fun setViewVisibility(badgeVisible: Boolean, lineVisible: Boolean) {
        lineView?.visibility =
            if (lineVisible) View.VISIBLE else View.GONE
        badgeView?.visibility =
            if (badgeVisible) View.VISIBLE else View.GONE
    }
}
