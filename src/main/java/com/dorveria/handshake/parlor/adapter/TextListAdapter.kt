/*
 * Shows up to maxCount strings as text rows, each wrapped by the shared prefix and suffix, using a
 * row layout chosen by the caller.
 */
package com.dorveria.handshake.parlor.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils

class TextListAdapter(list: List<String?>?,
                      private val maxCount: Int = Int.MAX_VALUE,
                      private val prefix: String? = null,
                      private val suffix: String? = null,
                      private val itemLayoutId: Int = R.layout.item_parlor_goods) : BaseRecyclerAdapter<TextItemViewHolder>() {

    private val mItems = mutableListOf<String?>()

    /**
     * Copies the first maxCount entries into the adapter's own list. With five strings and
     * maxCount 3 it keeps three, and null entries stay as rows that show only the prefix and
     * suffix.
     */
    init {
        list?.forEachIndexed { index, s ->
            if (index < maxCount) {
                mItems.add(s)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: TextItemViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        viewHolder.bindText(mItems.getOrNull(position), prefix, suffix)
    }

    override fun getItemCount() = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextItemViewHolder {
        val itemView = LayoutInflaterUtils.inflate(itemLayoutId, parent)
        return TextItemViewHolder(itemView)
    }

}
