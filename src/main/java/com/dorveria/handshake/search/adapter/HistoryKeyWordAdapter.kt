/*
 * Shows a list of recent search keywords as rows of a RecyclerView, with one
 * MaskedBallHistoryKeyWordViewHolder per string. Every holder gets the page id and
 * SensorsEventParams given to the adapter. The list is read as passed, so its size fixes the row
 * count.
 */
package com.dorveria.handshake.search.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedballsearch.view.viewholder.MaskedBallHistoryKeyWordViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

class HistoryKeyWordAdapter (
        private val historyKeyWordList: List<String>,
        private val pageId: Int,
        private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<MaskedBallHistoryKeyWordViewHolder>() {

    override fun onBindViewHolder(viewHolder: MaskedBallHistoryKeyWordViewHolder, position: Int) {
        // getOrNull hands the holder null instead of throwing when position is past the end of the
        // list.
        viewHolder.bind(historyKeyWordList.getOrNull(position), position)
    }

    override fun getItemCount(): Int {
        return historyKeyWordList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaskedBallHistoryKeyWordViewHolder {
        return MaskedBallHistoryKeyWordViewHolder(LayoutInflaterUtils.inflate(R.layout.item_masked_ball_search_history_word, parent), pageId, saAppViewScreenHelper)
    }

}
