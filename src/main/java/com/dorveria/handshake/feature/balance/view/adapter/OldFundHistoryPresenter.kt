/*
 * Lists legacy-service withdrawal history in the same way as FundHistoryPresenter, but with
 * OldBankHistoryItem rows bound by OldFundHistoryView; the base adapter supplies items from the
 * DataHelper.
 */
package com.dorveria.handshake.feature.balance.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.balance.view.viewholder.OldFundHistoryView
import com.dorveria.handshake.mentorold.model.OldBankHistoryItem
import com.dorveria.handshake.tracking.SensorsEventParams

class OldFundHistoryPresenter(dataProvider: DataHelper<OldBankHistoryItem>?,
                           saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<OldBankHistoryItem, OldFundHistoryView>(dataProvider, saAppViewScreenHelper) {

    override fun onBindViewHolder(viewHolder: OldFundHistoryView, position: Int) {
        viewHolder.bind(getItem(position).value)
    }

    /**
     * itemType is ignored, so every row is an OldFundHistoryView built from the shared
     * item_fund_history layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): OldFundHistoryView {
        return OldFundHistoryView(LayoutUtils.inflate(R.layout.item_fund_history, parent))
    }
}
