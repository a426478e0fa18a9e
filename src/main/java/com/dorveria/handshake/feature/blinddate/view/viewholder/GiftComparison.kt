/*
 * These extensions wrap gifts into GiftItem values with a selected flag. They also compare gifts
 * by icon, name, remaining count and price. GiftComparison uses that same content check both to
 * decide whether two gifts are the same and whether their content is the same.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import com.dorveria.handshake.gift.model.Gift

/**
 * A null or empty selectedId selects nothing; otherwise only the gift whose id equals it is
 * selected.
 */
fun Gift.toSelectableGift(selectedId: String?) =
    GiftItem(gift = this, selected = !selectedId.isNullOrEmpty() && selectedId == id)

/**
 * Rebuilds every item from its gift, so the old selected flags are dropped and only the matching
 * id ends up selected.
 */
fun List<GiftItem>.toUpdatedSelectableGiftList(selectedId: String?) = this
    .map { item: GiftItem -> item.gift.toSelectableGift(selectedId) }

fun List<Gift>.toSelectableGiftList(selectedId: String?) = this
    .map { item: Gift -> item.toSelectableGift(selectedId) }

/**
 * 比较两个礼物的图标、名称、剩余数量和价格是否都相同
 */
fun Gift.areContentsTheSame(another: Gift): Boolean {
    return (this.icon == another.icon
            && this.name == another.name
            && this.remainCount == another.remainCount
            && this.price == another.price)
}

object GiftComparison {
    /**
     * Compares content rather than id, so two different gifts with equal icon, name, count and
     * price count as the same gift.
     */
    fun isSameGift(gift: Gift, another: Gift): Boolean = gift.areContentsTheSame(another)

    fun isSameContent(gift: Gift, another: Gift): Boolean = gift.areContentsTheSame(another)
}
