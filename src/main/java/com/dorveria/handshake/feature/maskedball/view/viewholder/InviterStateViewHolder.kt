/*
 * Shows the given styled text in one text view. A null text clears the view, and if the view
 * lookup gives null, bind does nothing.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * 约Ta 的状态信息
 */
class InviterStateViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val mTextView: TextView? = findViewById(R.id.tv_morning_prompt)

    fun bind(text: Spanned?) {
        mTextView?.text = text
    }
}
