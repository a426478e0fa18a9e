/*
 * Fills an upcoming-event card: a type icon, a name in the visitor colour, the formatted start
 * date and a fixed state label. The click listener is replaced on every bind and captures that
 * bind's event. A tap opens MaskedBallDetailFragment for the event id through postShowEvent.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.feature.visitor.VisitorViewUtils

internal class VisitorAccessibleChatViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val typeIcon: ImageView = findViewById(R.id.iv_type)
    private val nameView: TextView = findViewById(R.id.tv_name)
    private val stateView: TextView = findViewById(R.id.tv_state)
    private val dateView: TextView = findViewById(R.id.tv_date)

    /**
     * Crowd types other than "open" and "audible" give null, and bindData then falls back to the
     * default colour resource.
     */
    private fun getTypeIconRes(applications: EventApplication) =
        when (applications.crowdType) {
            "open" -> R.drawable.ic_masked_ball_mark_open
            "audible" -> R.drawable.ic_masked_ball_mark_voting
            else -> null
        }

    fun bindData(crowd: EventApplication?, color: Int?) {
        // A null crowd also falls back to the colour resource, which is passed to
        // setImageResource.
        typeIcon.setImageResource(
            crowd?.let {
                getTypeIconRes(it)
            } ?: R.color.nim_avatar_default
        )
        nameView.apply {
            setTextColor(VisitorViewUtils.getVisitorColor(itemView.context, color))
            text = crowd?.name
        }
        // A null crowd or start date leaves the date text empty.
        dateView.text = crowd?.dateStarted?.let {
            ChatDateFormatter.formatNotificationDate(it)
        }
        // This label is the same for every event, whatever its data says.
        stateView.text = "即将开始"
        // A new listener is set on each bind. If the event has a null id, a tap does nothing.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                crowd?.id?.let {
                    MaskedBallDetailFragment.newInstance(it).postShowEvent()
                }
            }
        })
    }
}
