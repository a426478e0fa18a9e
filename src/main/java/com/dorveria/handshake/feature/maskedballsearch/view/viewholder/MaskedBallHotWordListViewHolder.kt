/*
 * Holds the hot-word RecyclerView and fills it with a new HotWordAdapter each time bindWords gets
 * a non-null list. Unlike the history holder, it sets no layout manager in code.
 */
package com.dorveria.handshake.feature.maskedballsearch.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.search.adapter.HotWordAdapter
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * 热搜词列表 (流)
 */
class MaskedBallHotWordListViewHolder(
    itemView: View,
    private val pageId: Int,
    private val saAppViewScreenHelper: SensorsEventParams
) : BaseViewHolder(itemView) {

    private val recyclerView: RecyclerView? = findView(R.id.recycler_view_hot_word) as RecyclerView?

    init {
        recyclerView?.apply {
            setHasFixedSize(false)
        }
    }

    fun bindWords(words: List<String>?) {
        // A null list keeps the current adapter and its words.
        if (words != null) {
            recyclerView?.adapter = HotWordAdapter(words, pageId, saAppViewScreenHelper)
        }
    }
}
