/*
 * Fills one withdrawal-history row from a BankHistoryItem: the three text views are looked up once
 * when the holder is built, and bind overwrites all of them for each recycled use.
 */
package com.dorveria.handshake.feature.balance.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.mentorbankv1.model.BankHistoryItem
import com.dorveria.handshake.module.base.support.format.PriceFormatter

/**
 * One row of the automatic (bank service) withdrawal history; amounts are in the smallest unit.
 */
class FundHistoryView(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Nullable lookups: a layout without one of these ids leaves that field unset instead of
     * crashing.
     */
    private val amountView: TextView? = itemView.findViewById(R.id.text_view_fund_amount)
    private val statusView: TextView? = itemView.findViewById(R.id.text_view_fund_status)
    private val dateView: TextView? = itemView.findViewById(R.id.text_view_fund_date)

    fun bind(item: BankHistoryItem) {
        // The amount goes through PriceFormatter, unlike OldFundHistoryView, which prints its
        // amount unformatted.
        amountView?.text = "¥ ${PriceFormatter.format(item.amount)}"
        statusView?.text = item.status
        dateView?.text = item.dateCreated
    }
}
