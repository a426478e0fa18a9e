/*
 * Shows a list of characters with at most one marked as selected. Assigning selectedItem redraws
 * only the affected rows, and each row is rebound with its character and a flag that says whether
 * it equals the current selection.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.model4.Character
import com.dorveria.handshake.feature.maskedball.view.viewholder.CharacterSelectorItemViewHolder

class CharacterSelectorAdapter(
        private val items: List<Character>?,
        private val maxSelectable: Int
) : RecyclerView.Adapter<CharacterSelectorItemViewHolder>() {

    /**
     * Finds the old row before replacing the value, then notifies the old row and the new one.
     * Rows not found (index -1) are skipped. For example, moving the selection from row 1 to row 3
     * redraws rows 1 and 3.
     */
    var selectedItem: Character? = null
        set(item) {
            // 刷新原选中项与新选中项
            var position = field?.let { items?.indexOf(it) }
            field = item
            position?.takeIf { it >= 0 }?.let { notifyItemChanged(it) }
            field?.let { position = items?.indexOf(it) }
            position?.takeIf { it >= 0 }?.let { notifyItemChanged(it) }
        }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CharacterSelectorItemViewHolder {
        val view = LayoutUtils.inflate(
                R.layout.character_selector_item,
                parent
        )
        // maxSelectable is passed to every holder unchanged and is not used anywhere else here.
        return CharacterSelectorItemViewHolder(view, maxSelectable)
    }

    override fun onBindViewHolder(holder: CharacterSelectorItemViewHolder, position: Int) {
        val item = items?.getOrNull(position)
        holder.bind(item, selectedItem?.equals(item) == true)
    }
}
