/*
 * Binds one member row. The name is tinted by visitor state, and the join button is reset to
 * enabled and unchecked on every bind, with its label built from the member's listen start time.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.visitor.VisitorViewUtils
import com.dorveria.handshake.model4.TopicDetail

internal class VisitorMemberViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {

    private val nameView: TextView = findViewById(R.id.tv_name)
    private val joinButton: CheckedTextView = findViewById(R.id.tv_btn_join)

    fun bind(member: TopicDetail?, visitorState: Int?) {
        nameView.setTextColor(VisitorViewUtils.getVisitorColor(itemView.context, visitorState))
        nameView.text = member?.name

        // These are reset explicitly because a recycled holder may still carry the previous row's
        // button state.
        joinButton.isEnabled = true
        joinButton.isChecked = false
        val dateStartText = member?.dateCanListen?.let {
            ChatDateFormatter.formatTimeOfDay(it)
        }
        // A null member or a null dateCanListen leaves the button text null rather than showing
        // the bare suffix.
        joinButton.text = dateStartText?.let { "${it}可旁听" }
    }
}
