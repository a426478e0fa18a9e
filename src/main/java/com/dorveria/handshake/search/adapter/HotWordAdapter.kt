/*
 * Renders each hot search word as one RecyclerView row using the hot-word item layout. The adapter
 * keeps no state beyond its constructor arguments, and passes the page id and SensorsEventParams
 * to every holder it creates.
 */
package com.dorveria.handshake.search.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedballsearch.view.viewholder.MaskedBallHotWordViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

class HotWordAdapter (
        private val hotWordList: List<String>,
        private val pageId: Int,
        private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<MaskedBallHotWordViewHolder>() {

    override fun onBindViewHolder(viewHolder: MaskedBallHotWordViewHolder, position: Int) {
        // A position outside the list yields a null word rather than an IndexOutOfBoundsException.
        viewHolder.bind(hotWordList.getOrNull(position), position)
    }

    override fun getItemCount(): Int {
        return hotWordList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaskedBallHotWordViewHolder {
        return MaskedBallHotWordViewHolder(LayoutInflaterUtils.inflate(R.layout.item_masked_ball_search_hot_word, parent), pageId, saAppViewScreenHelper)
    }

}
