/*
 * Shows up to three head names in a RecyclerView, taken from a nullable list that may hold null
 * entries. The init block filters and caps the names once into visibleNames. After that,
 * visibleNames alone drives the item count and binding, and each row is bound with its name and a
 * flag that marks the final row.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallDateViewHolder

class HeadNameAdapter(private val names: List<String?>?) : BaseRecyclerAdapter<MaskedBallDateViewHolder>() {

    /**
     * Only truncateNames fills this, during init, so later changes to names never reach the rows.
     */
    private var visibleNames = ArrayList<String>()

    init {
        truncateNames()
    }

    // Keeps at most the first `limit` non-null names
    private fun truncateNames() {
        // For example, [null, a, b, null, c, d] keeps [a, b, c]; a null or empty names list gives
        // zero rows.
        val limit = 3
        val limitedNames = ArrayList<String>()
        if (!names.isNullOrEmpty()) {
            var count = 0
            for (item in names) {
                if (item != null && count < limit) {
                    limitedNames.add(item)
                    count++
                }
            }
        }
        visibleNames = limitedNames
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaskedBallDateViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_topic_head_tag, parent)
        return MaskedBallDateViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MaskedBallDateViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)

        with(viewHolder) {
            bind(visibleNames[position], position == visibleNames.size - 1)
        }
    }

    override fun getItemCount(): Int {
        return visibleNames.size
    }

    companion object {

    }
}
