/*
 * Splits a gift list into pages of eight for GiftsPageAdapter; an empty list gives null.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import com.dorveria.handshake.gift.model.Gift

object GiftPaginator {
    private const val PAGE_SIZE = 8

    fun paginate(list: List<Gift>): List<GiftPage>? {
        return chunkGifts(list)
    }

    private fun chunkGifts(gifts: List<Gift>): List<GiftPage>? {
        if (gifts.isEmpty()) {
            return null
        }

        val result = mutableListOf<GiftPage>()
        var i = 0
        while (i < gifts.size) {
            // The last page takes the remainder: 19 gifts give pages 0, 1 and 2 holding 8, 8 and 3
            // gifts.
            val end = (i + PAGE_SIZE).coerceAtMost(gifts.size)
            val sublist = gifts.subList(i, end)
            result += GiftPage(i / PAGE_SIZE, sublist)
            i += PAGE_SIZE
        }

        return result
    }
}
