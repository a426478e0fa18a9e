/*
 * Lists the cards of a RetrieveCardsResponse as prop rows, each bound by a PropViewHolder that
 * gets the view mode given at construction. The list starts empty, and rows appear only after
 * refresh() copies the response's current cards into items and redraws everything.
 */
package com.dorveria.handshake.me.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.PropViewHolder
import com.dorveria.handshake.model4.ShopItem
import com.dorveria.handshake.api.response.parlor.RetrieveCardsResponse

class PropListAdapter : RecyclerView.Adapter<BaseViewHolder> {
    private var dataHelper: RetrieveCardsResponse? = null
    private var items = ArrayList<ShopItem>()
    private var viewMode = 0

    constructor(dataHelper: RetrieveCardsResponse, mode: Int) {
        this.dataHelper = dataHelper
        this.viewMode = mode
    }

    private fun reloadItems() {
        items.clear()
        // A null response or a null card list leaves items empty, so no rows are shown.
        val cards = dataHelper?.cards ?: return
        for (x in cards) {
            items.add(x)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Any other holder type is left unbound instead of failing the cast.
        val viewHolder = holder as? PropViewHolder ?: return
        viewHolder.bindProp(items[position])
    }

    fun refresh() {
        reloadItems()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder
            = PropViewHolder(LayoutUtils.inflate3(R.layout.item_prop, parent), viewMode)
}
