/*
 * Shows the meet detail bottom bar as a RecyclerView adapter whose row list is rebuilt from the
 * meet on each bind. Each row is one of four view-type constants, and each constant maps to its
 * own view holder. The holders get the shared callback and tracker when they are created, then the
 * meet when they are bound. After each bind the callback learns whether any row is shown, so the
 * host can show or hide the bar.
 */
package com.dorveria.handshake.modules.meet.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.maskedball.model.DraftMessage as DraftWrapper
import com.dorveria.handshake.feature.meet.controller.helper.MeetAudioHelper
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailBottomBarHelper
import com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar.MentorConfirmViewHolder
import com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar.RefundConfirmViewHolder
import com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar.StudentNotifyMentorViewHolder
import com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar.StudentPayImmediateViewHolder
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.modules.meet.helper.MeetDataHelper
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The meet detail bottom bar: at most one row, picked from the meet by which side the viewer is
 * on and whether the mentor has confirmed. The callback hears of every change in whether a row
 * shows.
 */
class BottomBarAdapter(
        type: Int,
        private val callback: MeetDetailBottomBarHelper.BottomBarCallback,
        audioHelper: MeetAudioHelper,
        draft: DraftWrapper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The meet from the latest bind. It is handed to whichever holder binds, and while it is null
     * nothing is bound.
     */
    private var meet: Meet? = null

    /**
     * Read when holders are created, so bind must set it before notifyDataSetChanged triggers
     * their creation.
     */
    private var tracker: SensorsEventParams? = null

    /**
     * Holds view-type constants, zero or one of them, as rowsOf builds.
     */
    private var rows: List<Int> = emptyList()

    /**
     * The order matters: tracker first, then rows, then the redraw, then the visibility callback.
     * This lets the callback see the rows that are now shown.
     */
    fun bind(data: MeetDataHelper, tracker: SensorsEventParams) {
        this.tracker = tracker
        meet = data.meet
        // A helper without a meet gives an empty list, so the bar reports itself hidden.
        rows = meet?.let { rowsOf(it) } ?: emptyList()
        notifyDataSetChanged()
        callback.onVisibilityChanged(rows.isNotEmpty())
    }

    /**
     * A mentor confirms a refund the student applied for, or else confirms the meet itself; a
     * student pays while a payment deadline is set, or else can hurry the mentor along.
     */
    private fun rowsOf(meet: Meet): List<Int> = when {
        // Checked before the confirm case, so a mentor whose meet has status "apply_refund" and
        // isConfirmed false gets the refund row, not the confirm row.
        meet.isMentor == true && meet.status == "apply_refund" -> listOf(TYPE_REFUND_CONFIRM)
        meet.isMentor == true && meet.isConfirmed == false -> listOf(TYPE_MENTOR_CONFIRM)
        // A set payExpiredAt picks the pay row over the notify row below. When isMentor is null,
        // none of these branches match and no row shows.
        meet.isMentor == false && meet.isConfirmed == false && meet.payExpiredAt != null -> listOf(TYPE_STUDENT_PAY)
        meet.isMentor == false && meet.isConfirmed == false -> listOf(TYPE_STUDENT_NOTIFY)
        else -> emptyList()
    }

    override fun getItemCount() = rows.size

    /**
     * The stored constant is returned directly as the view type.
     */
    override fun getItemViewType(position: Int) = rows[position]

    /**
     * Both confirm holders share one layout. The else branch covers TYPE_STUDENT_NOTIFY.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_REFUND_CONFIRM -> RefundConfirmViewHolder(LayoutUtils.inflate(R.layout.item_meet_detail_bottom_bar_confirm, parent), callback, tracker)
        TYPE_MENTOR_CONFIRM -> MentorConfirmViewHolder(LayoutUtils.inflate(R.layout.item_meet_detail_bottom_bar_confirm, parent), callback, tracker)
        TYPE_STUDENT_PAY -> StudentPayImmediateViewHolder(LayoutUtils.inflate(R.layout.item_meet_detail_bottom_bar_student_pay, parent), callback, tracker)
        else -> StudentNotifyMentorViewHolder(LayoutUtils.inflate(R.layout.item_meet_detail_bottom_bar_student_notify, parent), callback, tracker)
    }

    /**
     * Rows exist only when a meet was bound, so the early return only matters if a bind happens
     * while a stale layout pass is running.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val meet = meet ?: return
        when (holder) {
            is RefundConfirmViewHolder -> holder.bind(meet)
            is MentorConfirmViewHolder -> holder.bind(meet)
            is StudentPayImmediateViewHolder -> holder.bind(meet)
            is StudentNotifyMentorViewHolder -> holder.bind(meet)
        }
    }

    /**
     * These numbers are used both as row entries and as RecyclerView view types.
     */
    companion object {
        private const val TYPE_REFUND_CONFIRM = 1
        private const val TYPE_MENTOR_CONFIRM = 2
        private const val TYPE_STUDENT_PAY = 3
        private const val TYPE_STUDENT_NOTIFY = 4
    }
}
