/*
 * Backs a RecyclerView of gifts held in a plain list together with the id of the selected gift.
 * Selection and content updates are sent as string payloads, so a changed row refreshes only its
 * selection state or its data instead of rebinding fully.
 */
package com.dorveria.handshake.feature.gift.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.gift.view.viewholder.GiftViewHolder
import com.dorveria.handshake.gift.model.Gift

class GiftListAdapter(
    private var gifts: List<Gift>,
    private var selectedGiftId: String?,
    private val displayMode: Int
) : RecyclerView.Adapter<GiftViewHolder>() {

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        val gift = gifts[position]
        holder.bind(gift, isSelectedItem(position))
    }

    /**
     * Payloads are matched by string equality; an empty list goes to the full two-argument bind.
     */
    override fun onBindViewHolder(holder: GiftViewHolder, position: Int, payloads: MutableList<Any>) {
        if (!payloads.isEmpty()) {
            for (payload in payloads) {
                when {
                    payload == UPDATE_SELECT -> {
                        holder.setItemSelected(isSelectedItem(position))
                    }
                    payload == UPDATE_CONTENT -> {
                        holder.bindData(gifts.getOrNull(position))
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
        val itemView = LayoutInflaterUtils.inflate(R.layout.item_gift, parent)
        return GiftViewHolder(itemView, displayMode)
    }

    override fun getItemCount(): Int {
        return gifts.size
    }

    /**
     * Replaces the backing list without notifying; rows refresh only through notifications.
     */
    fun setGifts(gifts: List<Gift>) {
        this.gifts = gifts
    }

    /**
     * Requests a refresh of the old row only when itemId equals the stored selection; for example,
     * a stored "a" with a call ("a", "b") refreshes the rows of "a" and "b", while ("c", "b")
     * refreshes only the row of "b".
     */
    fun setSelectedGiftId(itemId: String?, selectedGiftId: String?) {
        if (this.selectedGiftId != selectedGiftId) {
            if (itemId == this.selectedGiftId) {
                val unSelectedIndex = findSelectedIndex()
                if (unSelectedIndex != -1) {
                    notifyItemChanged(unSelectedIndex, UPDATE_SELECT)
                }
            }

            this.selectedGiftId = selectedGiftId
            val selectedIndex = findSelectedIndex()
            if (selectedIndex != -1) {
                notifyItemChanged(selectedIndex, UPDATE_SELECT)
            }
        }
    }

    /**
     * Every row whose gift id is in the set gets a content-only refresh, including repeated ids in
     * the list.
     */
    fun refreshChangedGifts(giftIds: Set<String>) {
        gifts.forEachIndexed { index, gift ->
            giftIds.takeIf {
                it.contains(gift.id)
            }?.let {
                notifyItemChanged(index, UPDATE_CONTENT)
            }
        }
    }

    /**
     * Returns the first row whose id equals the selection, or -1 when the selection is null or
     * empty or not found.
     */
    private fun findSelectedIndex(): Int {
        if (!selectedGiftId.isNullOrEmpty()) {
            gifts.forEachIndexed { index, gift ->
                if (gift.id == selectedGiftId) return index
            }
        }
        return -1
    }

    /**
     * A null or empty selection never marks a row as selected.
     */
    private fun isSelectedItem(index: Int) = !selectedGiftId.isNullOrEmpty() && gifts[index].id == selectedGiftId

    companion object {
        private const val UPDATE_SELECT = "update_select"
        private const val UPDATE_CONTENT = "update_content"
    }
}
