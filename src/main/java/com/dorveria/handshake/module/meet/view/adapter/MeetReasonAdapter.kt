package com.dorveria.handshake.module.meet.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.meet.view.viewholder.MentorRejectMeetReasonViewHolder

/**
 * The reasons a mentor can reject a meet with; the selected row is checked. A tapped row posts a
 * ReasonSelectedEvent with hashKey, which the dialog feeds back through setSelectedIndex.
 */
class MeetReasonAdapter(private val hashKey: Int, private var selectedIndex: Int) :
    RecyclerView.Adapter<MentorRejectMeetReasonViewHolder>() {

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    override fun getItemCount() = REASONS.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MentorRejectMeetReasonViewHolder(LayoutUtils.inflate(R.layout.item_mentor_reject_meet_reason, parent), hashKey)

    override fun onBindViewHolder(holder: MentorRejectMeetReasonViewHolder, position: Int) {
        holder.bind(REASONS[position], position == selectedIndex, position)
    }

    companion object {
        /**
         * The last entry stands for the free text the mentor types in.
         */
        private val REASONS = listOf("时间安排不开", "话题不太擅长", "其他原因")

        @JvmStatic
        fun reasons(): List<String> = REASONS
    }
}
