/*
 * Fills one legacy withdrawal-history row: the text views are looked up once, and bind overwrites
 * amount, status and date on every reuse.
 */
package com.dorveria.handshake.feature.balance.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.mentorold.model.OldBankHistoryItem

/**
 * One row of the manual (legacy service) withdrawal history; the legacy service counts whole units.
 */
class OldFundHistoryView(itemView: View) : BaseViewHolder(itemView) {

    private val amountView: TextView? = itemView.findViewById(R.id.text_view_fund_amount)
    private val statusView: TextView? = itemView.findViewById(R.id.text_view_fund_status)
    private val dateView: TextView? = itemView.findViewById(R.id.text_view_fund_date)

    fun bind(item: OldBankHistoryItem) {
        // A null amount shows as "¥ 0"; any other amount is printed as is, with no price
        // formatting.
        amountView?.text = "¥ ${item.amount ?: 0}"
        statusView?.text = item.status
        dateView?.text = item.dateCreated
    }
}
