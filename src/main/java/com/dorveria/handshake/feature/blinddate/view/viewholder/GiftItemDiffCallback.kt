/*
 * Tells DiffUtil how to compare gift list items. Identity is the gift id, and content equality
 * needs both GiftComparison.isSameGift and an equal selection flag. A GiftChangePayload reports
 * which of those two parts differed, so a bound view can update only that part.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import androidx.recyclerview.widget.DiffUtil

class GiftItemDiffCallback : DiffUtil.ItemCallback<GiftItem>() {

    // Same content: equal gift and unchanged selection
    override fun areContentsTheSame(oldItem: GiftItem, newItem: GiftItem): Boolean {
        return GiftComparison.isSameGift(oldItem.gift, newItem.gift)
                && (oldItem.selected == newItem.selected)
    }

    // Same item: equal gift id
    override fun areItemsTheSame(oldItem: GiftItem, newItem: GiftItem): Boolean {
        return oldItem.gift.id == newItem.gift.id
    }

    /**
     * DiffUtil calls this only for items with the same id whose contents differ, so at least one
     * of the two flags is true.
     */
    override fun getChangePayload(oldItem: GiftItem, newItem: GiftItem): Any? {
        val giftChanged = !GiftComparison.isSameGift(oldItem.gift, newItem.gift)
        val selectedChanged = oldItem.selected != newItem.selected
        return GiftChangePayload(
            giftChanged = giftChanged,
            selectedChanged = selectedChanged)
    }
}
