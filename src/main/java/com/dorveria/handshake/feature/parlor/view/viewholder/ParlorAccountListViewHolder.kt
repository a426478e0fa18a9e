/*
 * Shows a header row above a nested RecyclerView of admin accounts. Tapping the header opens
 * ParlorOwnerFragment. Each setAccounts call gives the nested list a new ParlorAccountAdapter,
 * passing along the page id and tracking parameters kept from construction.
 */
package com.dorveria.handshake.feature.parlor.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.AdminAccount
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.parlor.view.fragment.ParlorOwnerFragment
import com.dorveria.handshake.parlor.adapter.ParlorAccountAdapter
import com.dorveria.handshake.tracking.SensorsEventParams

class ParlorAccountListViewHolder(
    itemView: View,
    private val pageId: Int,
    private val saAppViewScreenHelper: SensorsEventParams
) : BaseViewHolder(itemView) {

    private val headerText: TextView?

    private val recyclerView: RecyclerView?

    init {
        headerText = findView(R.id.headerText) as TextView?
        recyclerView = findView(R.id.recyclerView) as RecyclerView?

        headerText?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                ParlorOwnerFragment.newInstance().postShowEvent()
            }
        })
        // Tells the nested list that adapter changes may change its size, since each setAccounts
        // call can bring a different number of accounts.
        recyclerView?.setHasFixedSize(false)
    }

    /**
     * The accounts are copied into a new mutable list inside a fresh DataHelper; a null argument
     * leaves dataList null. Nothing happens when the layout lacks the RecyclerView.
     */
    fun setAccounts(accounts: List<AdminAccount>?) {
        if (recyclerView != null) {
            val data = ListModel<AdminAccount>()
            data.dataList = accounts?.toMutableList()
            recyclerView.adapter =
                ParlorAccountAdapter(pageId, data, saAppViewScreenHelper)
        }
    }
}
