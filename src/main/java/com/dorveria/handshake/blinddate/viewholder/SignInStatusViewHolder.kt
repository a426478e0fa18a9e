/*
 * Fills an event header with the title, a crowd-type tag and a sign-in count. bindStatusTag maps
 * the crowd type through three parallel lookups for label, text color and background. All three
 * lookups must be updated together when a type is added.
 */
package com.dorveria.handshake.blinddate.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.EventDetail

class SignInStatusViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val titleView: TextView? = findView(R.id.event_title) as TextView?
    private val statusTagView: TextView? = findView(R.id.crowd_type) as TextView?
    private val signCountView: TextView? = findView(R.id.sign_count) as TextView?

    fun bind(eventDetail: EventDetail?, count: Int?) {
        titleView?.text = eventDetail?.name

        bindStatusTag(eventDetail)

        // A null count shows dashes in place of the number instead of hiding the line.
        if (count != null) {
            signCountView?.text = "${count}人已签到"
        } else {
            signCountView?.text = "--人已签到"
        }
    }

    private fun bindStatusTag(eventDetail: EventDetail?) {
        val crowdType = eventDetail?.crowdType
        // Null and empty types both hide the tag. INVISIBLE keeps its layout space, and the text
        // is cleared so a recycled row shows no old label.
        if (crowdType.isNullOrEmpty()) {
            statusTagView?.run {
                visibility = View.INVISIBLE
                text = null
            }
            return
        }
        statusTagView?.run {
            visibility = View.VISIBLE
            text = statusLabel(crowdType)
            setTextColor(statusColor(crowdType))
            setBackgroundResource(statusBackgroundRes(crowdType))
        }
    }

    /**
     * An unknown non-empty type still shows the tag, with an empty label and the blue style.
     */
    private fun statusLabel(crowdType: String?): String {
        return when (crowdType) {
            "audible" -> "可旁听"
            "open" -> "公开局"
            "private" -> "私密"
            else -> ""
        }
    }

    /**
     * "audible" and "open" use orange. "private" and any other value use blue.
     */
    private fun statusColor(crowdType: String?): Int {
        return when (crowdType) {
            "audible", "open" -> ContextCompat.getColor(itemView.context, R.color.blind_date_status_orange)
            else -> ContextCompat.getColor(itemView.context, R.color.blind_date_status_blue)
        }
    }

    private fun statusBackgroundRes(crowdType: String?): Int {
        return when (crowdType) {
            "audible", "open" -> R.drawable.blind_date_status_tag_orange
            else -> R.drawable.blind_date_status_tag_blue
        }
    }
}
