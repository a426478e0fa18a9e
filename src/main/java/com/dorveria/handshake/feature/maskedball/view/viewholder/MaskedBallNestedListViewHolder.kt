/*
 * Hosts an inner RecyclerView of label groups; each bind builds a fresh RecommendForYouAdapter
 * from the show-more flag, test item and list.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.RecommendForYouAdapter
import com.dorveria.handshake.model4.LabelGroup
import com.dorveria.handshake.model5.TestItem

class MaskedBallNestedListViewHolder(itemView:View?): BaseViewHolder(itemView) {
    private val recyclerView = findView<RecyclerView>(
        R.id.masked_ball_nestedlistview_recyclerview)

    fun bindList(show_more: Boolean?, pos: TestItem?, list: List<LabelGroup>?) {
        // Nested scrolling is off so the inner list does not join the outer list's nested scroll
        // handling.
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.adapter = RecommendForYouAdapter(show_more, pos,list)
    }
}
