/*
 * Shows one column of a vote result: the alignment flags chosen at construction place the
 * indicator image and the row contents, and bindCount shows how many people picked the option.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.VoteChoice
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

internal class AnswerCountViewHolder(
    itemView: View,
    alignStart: Boolean = false,
    alignEnd: Boolean = false
) : BaseViewHolder(itemView) {

    private val ivIndicator: ImageView = findView(R.id.iv_vote_indicator)
    private val countView: TextView? = findView(R.id.count)

    init {
        // alignStart wins when both flags are true; with neither flag set, the indicator is
        // centered.
        val scaleType = when {
            alignStart -> ImageView.ScaleType.FIT_START
            alignEnd -> ImageView.ScaleType.FIT_END
            else -> ImageView.ScaleType.CENTER
        }
        ivIndicator.scaleType = scaleType

        // Gravity is applied only when the root view is a LinearLayout; for any other root this
        // step does nothing.
        val gravity = when {
            alignStart -> Gravity.START
            alignEnd -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        (itemView as? LinearLayout)?.gravity = gravity
    }

    fun bindCount(choice: VoteChoice?) {
        countView?.let {
            // A null choice shows "0人"; a count of 5 shows "5人".
            it.text = "${choice?.count ?: 0}人"
        }
    }
}
