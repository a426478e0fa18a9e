/*
 * Shows a list of ListenTopicRoom rows, all with one view type supplied by the caller. update()
 * replaces every piece of state and redraws the whole list. Each row receives the same minute
 * span, highlight index and total count.
 */
package com.dorveria.handshake.feature.visitor.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.feature.visitor.listen.ListenTopicRoom
import com.dorveria.handshake.feature.visitor.view.viewholder.VisitorTopicRoomViewHolder
import kotlin.math.max

internal class VisitorTopicRoomAdapter(private val pageId: Int, private val viewType: Int) : RecyclerView.Adapter<VisitorTopicRoomViewHolder>() {

    private var topics: List<ListenTopicRoom>? = null
    private var remainingMinutes = 0
    private var highlightIndex: Int = 0

    fun update(startTime: String?, endTime: String?, highlightIndex: Int?, topics: List<ListenTopicRoom>?) {
        // An unparsable end time or start time counts as 0. For example, a start of 10:00 and an
        // end of 10:45 give 45. An end time earlier than the start gives 0.
        val end = DateUtils.parseIsoTimeNoMillis(endTime) ?: 0L
        val start = DateUtils.parseIsoTimeNoMillis(startTime)
        // Whole minutes between start and end, never negative
        remainingMinutes = max(0, ((end - (start ?: 0L)) / 1000 / 60).toInt())
        this.highlightIndex = highlightIndex ?: 0
        this.topics = topics
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return topics?.size ?: 0
    }

    /**
     * Every row reports the type passed in the constructor.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisitorTopicRoomViewHolder {
        val v = LayoutInflaterUtils.inflate(R.layout.item_visitor_topic_room, parent)
        return VisitorTopicRoomViewHolder(v, pageId)
    }

    override fun onBindViewHolder(holder: VisitorTopicRoomViewHolder, position: Int) {
        // When topics is null, itemCount is 0, so this is normally not reached; getOrNull still
        // lets the holder receive null.
        val data = topics?.getOrNull(position)
        holder.bind(data, remainingMinutes, highlightIndex, itemCount)
    }
}
