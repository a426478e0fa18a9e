/*
 * Lists bank-service withdrawal history in a RecyclerView: the base adapter supplies items from
 * the DataHelper, onCreateViewHolder inflates one FundHistoryView per row, and onBindViewHolder
 * passes each position's item value to that view's bind.
 */
package com.dorveria.handshake.feature.balance.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.balance.view.viewholder.FundHistoryView
import com.dorveria.handshake.mentorbankv1.model.BankHistoryItem
import com.dorveria.handshake.tracking.SensorsEventParams

class FundHistoryPresenter(dataProvider: DataHelper<BankHistoryItem>?,
                           saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<BankHistoryItem, FundHistoryView>(dataProvider, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: FundHistoryView, position: Int) {
        viewHolder.bind(getItem(position).value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): FundHistoryView {
        // OldFundHistoryPresenter inflates this same layout, so the ids FundHistoryView looks up
        // must stay in item_fund_history.
        return FundHistoryView(LayoutUtils.inflate(R.layout.item_fund_history, parent))
    }
}
