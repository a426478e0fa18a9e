/*
 * Builds a chat-style list from notices, placing date rows between left-aligned message rows.
 * buildItems runs at construction and on each refresh, taking a snapshot of noticeSource's
 * dataList, and refresh then redraws all rows. View types are MessageType ordinals, turned back
 * into MessageType by fromOrdinal when creating and binding, with a LayoutViewHolder for any
 * unknown type.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.view.viewholder.CaptainChatMessageTxtLeftViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.TimeViewHolder as CountdownViewHolder
import com.dorveria.handshake.notice.model.Notice
import com.dorveria.handshake.tracking.SensorsEventParams

class MessageListAdapter(
    private val noticeSource: ListModel<Notice>?,
    private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>() {
    private var items: List<MessageItem> = emptyList()

    init {
        buildItems()
    }

    private fun buildItems() {
        val result = mutableListOf<MessageItem>()
        val notices = noticeSource?.dataList
        // Gaps are measured from the last date row, not the last notice: notices at 10:00, 10:03
        // and 10:06 get date rows before 10:00 and 10:06 only, since 10:03 is three minutes after
        // 10:00 and 10:06 is six.
        var lastTs = 0L

        notices?.forEach { notice ->
            if (notice != null) {
                // A date that fails to parse becomes 0, which is never five minutes past lastTs,
                // so such a notice never opens a date row.
                val timestamp = DateFormatter.parseTimestamp(
                    notice.dateCreated,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZZZZ"
                ) ?: 0L

                // a gap of at least 5 minutes inserts a date divider
                if (timestamp - lastTs >= FIVE_MINUTES_MILLIS) {
                    // The date row repeats the notice and carries the parsed timestamp that the
                    // date holder binds.
                    result.add(
                        MessageItem(
                            MessageType.MESSAGE_DATE,
                            notice,
                            timestamp
                        )
                    )
                    lastTs = timestamp
                }

                result.add(
                    MessageItem(
                        MessageType.MESSAGE_TEXT_LEFT,
                        notice
                    )
                )
            }
        }

        items = result
    }

    /**
     * Call this after noticeSource's list changes, since items holds a list built from it and is
     * not updated otherwise.
     */
    fun refresh() {
        buildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val type = MessageType.fromOrdinal(viewType)
        type?.let {
            when (it) {
                MessageType.MESSAGE_DATE  -> {
                    val v: View = LayoutInflaterUtils.inflate(R.layout.item_mb_chat_message_date, parent)
                    return CountdownViewHolder(v)
                }

                MessageType.MESSAGE_TEXT_LEFT -> {
                    val v: View = LayoutInflaterUtils.inflate(R.layout.item_mb_chat_captain_message_left, parent)
                    return CaptainChatMessageTxtLeftViewHolder(v, saAppViewScreenHelper)
                }
            }
        }
        // Reached only when the view type is outside the enum's ordinals.
        return LayoutViewHolder(parent)
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val type = MessageType.fromOrdinal(viewHolder.itemViewType)
        val item = getItem(position)
        type?.let {
            when (it) {
                // The as? casts leave a holder of another class unbound instead of throwing.
                MessageType.MESSAGE_DATE -> {
                    (viewHolder as? CountdownViewHolder)?.bindTime(item.time)
                }

                MessageType.MESSAGE_TEXT_LEFT -> {
                    (viewHolder as? CaptainChatMessageTxtLeftViewHolder)?.bind(item.notice)
                }
            }
        }
    }

    private fun getItem(position: Int): MessageItem = items[position]

    /**
     * time is only meaningful for date rows; text rows keep the default 0.
     */
    class MessageItem(
        private val itemViewType: MessageType,
        val notice: Notice,
        val time: Long = 0L
    ) {
        val viewType: Int get() = itemViewType.ordinal
    }

    enum class MessageType {
        MESSAGE_DATE,
        MESSAGE_TEXT_LEFT;

        companion object PatientMessageType {
            fun fromOrdinal(ordinal: Int): MessageType? {
                return MessageType.values().run {
                    if (ordinal in 0 until size) this[ordinal]
                    else null
                }
            }
        }
    }

    companion object {
        /**
         * 5 × 60 × 1000 = 300,000 milliseconds, the minimum gap that opens a new date row.
         */
        private const val FIVE_MINUTES_MILLIS = 5 * 60 * 1000L
    }
}
