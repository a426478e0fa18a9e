/*
 * Wraps another SimplePagerAdapter so that its pages loop. When the wrapped adapter has more than
 * one page, this adapter reports 1200 cycles of them, starts in the middle, and maps each virtual
 * position back with a modulo before delegating bind, view type, page width and id. With zero or
 * one page, positions pass through unchanged.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 无限循环Adapter
 */
class InfinitePagerAdapter<VH : RecyclerView.ViewHolder>(
        private val adapter: SimplePagerAdapter<VH>,
        logTag: String = "InfinitePagerAdapter@" + adapter.logTag) : SimplePagerAdapter<VH>(logTag) {

    init {
        refresh()
    }

    override fun bind(viewHolder: VH, position: Int) {
        adapter.bind(viewHolder, toRealPosition(position))
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): VH {
        return adapter.createViewHolder(parent, viewType)
    }

    override fun getItemId(position: Int): Any {
        val adapterCount = adapter.count
        val index = if (adapterCount > 1) {
            // Positions four cycles apart share an index, so ids of nearby copies of one page
            // differ; with 3 pages, position 1805 gives real page 2 and index 5.
            position % (adapterCount * 4)
        } else {
            position
        }
        return "${adapter.getItemId(toRealPosition(position))}, index = $index"
    }

    override fun getViewType(position: Int): Int {
        return adapter.getViewType(toRealPosition(position))
    }

    override fun getCount(): Int {
            val adapterCount = adapter.count
            return if (adapterCount > 1) {
                adapterCount * times * 2
            } else {
                adapterCount
            }
        }

    override val startOffset: Int
        get() {
            val adapterCount = adapter.count
            return if (adapterCount > 1) {
                // This is the middle of the range: with 3 pages the pager starts at 1800, which is
                // real page 0, leaving 600 cycles to scroll either way.
                adapterCount * times
            } else {
                0
            }
        }

    override fun getPageWidth(position: Int): Float {
        return adapter.getPageWidth(toRealPosition(position))
    }

    fun toRealPosition(position: Int): Int {
        val adapterCount = adapter.count
        return if (adapterCount > 1) {
            // Example: with 3 pages, positions 0, 3, … 3597 all map to page 0.
            position % adapterCount
        } else {
            position
        }
    }

    override fun refresh() {
        adapter.refresh()
    }

    companion object {

        private const val times = 600
    }
}
