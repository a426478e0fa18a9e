/*
 * Backs the follow-journal grid with a JournalStore read by position, and gives each row holder
 * the page's pageId. Holders are tracked while attached to the window, so requestItemsLayout
 * reaches only the rows on screen. notifyJournalChanged rebinds one row, e.g. at the position
 * returned by JournalStore.markLiked.
 */
package com.dorveria.handshake.feature.follow.journal

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils

/**
 * The follow-journal grid; pageId is the page's id, carried by the rows' journal events.
 */
class JournalAdapter(private val store: JournalStore, private val pageId: Int) : BaseRecyclerAdapter<JournalViewHolder>() {

    /**
     * Holds only the holders currently on screen: added on attach, removed on detach.
     */
    private val attachedHolders = HashSet<JournalViewHolder>()

    override fun getItemCount(): Int = store.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JournalViewHolder =
        JournalViewHolder(LayoutUtils.inflate(R.layout.item_follow_journal, parent), pageId)

    override fun onBindViewHolder(viewHolder: JournalViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        // getItem returns null past the end, so the holder is bound with a null journal rather
        // than throwing.
        viewHolder.bind(store.getItem(position)?.journal)
    }

    override fun onViewAttachedToWindow(viewHolder: JournalViewHolder) {
        super.onViewAttachedToWindow(viewHolder)
        attachedHolders.add(viewHolder)
    }

    override fun onViewDetachedFromWindow(viewHolder: JournalViewHolder) {
        super.onViewDetachedFromWindow(viewHolder)
        attachedHolders.remove(viewHolder)
    }

    /** Lays the shown rows out again, e.g. after the decoration's top space changed. */
    fun requestItemsLayout() {
        attachedHolders.forEach { it.requestLayout() }
    }

    fun notifyJournalChanged(position: Int) {
        notifyItemChanged(position)
    }
}
