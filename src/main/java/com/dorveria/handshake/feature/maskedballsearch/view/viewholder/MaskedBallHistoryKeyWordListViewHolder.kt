/*
 * Shows the search history as a wrapping flow of keyword chips with a clear button, inside one row
 * of the search page's list. The constructor wires the clear button to RxBus and gives the inner
 * RecyclerView a flexbox layout manager. bindKeywords then hands the words to a new
 * HistoryKeyWordAdapter, passing pageId and the tracking params through to it.
 */
package com.dorveria.handshake.feature.maskedballsearch.view.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.search.adapter.HistoryKeyWordAdapter
import com.dorveria.handshake.model.Counter
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * 历史关键词列表 (流式布局)
 */
class MaskedBallHistoryKeyWordListViewHolder(
    itemView: View,
    private val pageId: Int,
    private val saAppViewScreenHelper: SensorsEventParams
) : BaseViewHolder(itemView) {

    // 垃圾桶图标
    private val clearButton: ImageView? = findView(R.id.delete_button) as ImageView?
    // 历史关键词列表
    private val recyclerView: RecyclerView? = findView(R.id.recycler_view) as RecyclerView?

    init {
        // Clearing history is only signalled: a Counter tagged with pageId goes out on RxBus, and
        // this holder never empties the list itself.
        clearButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View) {
                RxBus.post(Counter(pageId))
            }
        })

        recyclerView?.apply {
            // Not fixed size, because the number of chips, and so the number of wrapped lines,
            // changes with each history list.
            setHasFixedSize(false)
            // 从左到右排列，放不下时换行，每行从头部（左边）开始对齐
            layoutManager = FlexboxLayoutManager(context).apply {
                // ROW > 水平方向，从左到右显示
                flexDirection = FlexDirection.ROW
                // WRAP > 换行显示
                flexWrap = FlexWrap.WRAP
                // FLEX_START > 将元素置于flex容器的头部（左边）
                justifyContent = JustifyContent.FLEX_START
            }
        }
    }

    fun bindKeywords(keywords: List<String>?) {
        // A null list leaves the previous adapter and its keywords in place. An empty list still
        // replaces it with an empty adapter.
        if (keywords != null) {
            recyclerView?.adapter = HistoryKeyWordAdapter(keywords, pageId, saAppViewScreenHelper)
        }
    }
}
