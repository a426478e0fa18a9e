/*
 * Shows a mentor's labels as chip rows, one text row per label, and the list cannot change after
 * construction.
 */
package com.dorveria.handshake.modules.search.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * The skill chips of a mentor row: one chip per label of the mentor, read once when built.
 */
class SkillAdapter(mentor: Mentor?) : BaseRecyclerAdapter<SkillAdapter.SkillViewHolder>() {

    /**
     * Null labels are dropped, and a null mentor or label list gives no chips. For example, labels
     * [a, null, b] give 2 chips.
     */
    private val skills: List<String> = mentor?.labels?.filterNotNull() ?: emptyList()

    override fun getItemCount(): Int = skills.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillViewHolder =
        SkillViewHolder(LayoutUtils.inflate(R.layout.item_search_skill, parent))

    override fun onBindViewHolder(viewHolder: SkillViewHolder, position: Int) {
        // The base adapter's bind step runs before the chip text is set.
        super.bindHolder(viewHolder, position)
        viewHolder.skillView?.text = skills[position]
    }

    class SkillViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Nullable because the layout may lack this id, in which case binding sets no text.
         */
        val skillView: TextView? = itemView.findViewById(R.id.text_view_skill)
    }
}
