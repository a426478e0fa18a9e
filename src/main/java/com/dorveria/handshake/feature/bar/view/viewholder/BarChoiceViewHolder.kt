/*
 * Binds one poll choice row. It puts a marker before the choice text that shows whether the
 * current user, the other side or both picked it. The marker and the text are drawn in two colours
 * through an HTML string resource, and the divider is hidden under the last row.
 */
package com.dorveria.handshake.feature.bar.view.viewholder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.poll.Poll
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.html.toColorArg
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class BarChoiceViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var choiceText: TextView? = itemView.findViewById(R.id.choice_text) as TextView?
    private var divider: View? = itemView.findViewById<View>(R.id.divider)
    fun updateView(choice: Poll.Choice?, last: Boolean) {
        var label = when {
            // The both-picked case must be tested first, or the myChoice branch would match it and
            // show the single-pick marker.
            choice?.myChoice == true && choice.otherChoice -> "同选 "
            choice?.myChoice == true -> "我选 "
            choice?.otherChoice == true -> "你选 "
            else -> ""
        }
        choiceText?.setStringRes(R.string.html_label_content, arrayOf(
                toColorArg(R.color.warm_grey_two),
                label,
                toColorArg(R.color.dark14),
                choice?.text.toString()
        ))
        var sbContent = SpannableStringBuilder(choiceText?.text)
        if(label.isNotEmpty()) {
            // Each non-empty label is two characters plus a space. This shrinks characters 0 to 2
            // to 12, and the true flag makes that unit dip.
            sbContent.setSpan(AbsoluteSizeSpan(12, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        choiceText?.text = sbContent
        divider?.visibility = if (last) View.GONE else View.VISIBLE
    }
}
