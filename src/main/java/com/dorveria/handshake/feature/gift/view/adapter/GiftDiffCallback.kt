/*
 * Makes DiffUtil treat two gifts as the same item when their ids match, and compares their
 * contents through GiftComparison.
 */
package com.dorveria.handshake.feature.gift.view.adapter

import androidx.recyclerview.widget.DiffUtil
import com.dorveria.handshake.feature.blinddate.view.viewholder.GiftChangePayload
import com.dorveria.handshake.feature.blinddate.view.viewholder.GiftComparison
import com.dorveria.handshake.gift.model.Gift

internal class GiftDiffCallback : DiffUtil.ItemCallback<Gift>() {
    override fun areItemsTheSame(oldGift: Gift, newGift: Gift): Boolean {
        return oldGift.id == newGift.id
    }

    override fun areContentsTheSame(oldGift: Gift, newGift: Gift): Boolean {
        return GiftComparison.isSameContent(oldGift, newGift)
    }

    /**
     * Returns the negation of the same comparison used by areContentsTheSame; DiffUtil requests a
     * payload only for pairs with equal ids whose contents compare unequal.
     */
    override fun getChangePayload(oldGift: Gift, newGift: Gift): Any {
        return GiftChangePayload(!GiftComparison.isSameContent(oldGift, newGift))
    }
}
