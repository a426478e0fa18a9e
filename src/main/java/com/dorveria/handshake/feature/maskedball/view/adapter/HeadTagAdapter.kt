/*
 * Shows up to two tag labels in a RecyclerView, taken from a nullable list that may hold null
 * entries. Filtering and capping happen once, in init, into visibleNames, which alone drives the
 * item count. Each row is bound with its text only, with no last-row flag.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallLabelViewHolder

class HeadTagAdapter(private val names: List<String?>?) : BaseRecyclerAdapter<MaskedBallLabelViewHolder>() {

    /**
     * Only truncateNames writes this, at construction, so it never holds nulls or more than two
     * entries.
     */
    private var visibleNames = ArrayList<String>()

    init {
        truncateNames()
    }

    // Keeps at most the first `limit` non-null names
    private fun truncateNames() {
        // For example, [a, null, b, c] keeps [a, b], because nulls do not use up the limit.
        val limit = 2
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaskedBallLabelViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_member_tag, parent)
        return MaskedBallLabelViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MaskedBallLabelViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)

        with(viewHolder) {
            bindText(visibleNames[position])
        }
    }

    override fun getItemCount(): Int {
        return visibleNames.size
    }

    companion object {

    }
}
