/*
 * Shows a fixed list of calendar events, one platform text row each, with the title and start time
 * formatted on bind.
 */
package com.dorveria.handshake.feature.calendarevent

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder

/**
 * One row per calendar event: its title and start time.
 */
class CalendarEventAdapter(private val events: List<CalendarEventLoader.CalendarEvent>) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun getItemCount(): Int = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        LayoutViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The start time is formatted as year-month-day and 24-hour time; a null title prints as
        // "null".
        val event = events[position]
        (holder.itemView as? TextView)?.text = "${event.title} ${DateFormat.format("yyyy-MM-dd HH:mm", event.startMillis)}"
    }
}
