/*
 * Diffs gift pages by page index and reports every matched page as changed, returning the Sentinel
 * payload so GiftsPageAdapter rebinds that page's gifts on its existing holder.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import com.dorveria.handshake.feature.blinddate.view.adapter.Sentinel as RefreshGiftsPayload

import androidx.recyclerview.widget.DiffUtil

internal class GiftDiffCallback : DiffUtil.ItemCallback<GiftPage>() {
    override fun areItemsTheSame(oldItem: GiftPage, newItem: GiftPage): Boolean {
        return oldItem.page == newItem.page
    }

    override fun areContentsTheSame(oldItem: GiftPage, newItem: GiftPage): Boolean {
        return false // it's always different
    }

    override fun getChangePayload(oldItem: GiftPage, newItem: GiftPage): Any {
        return RefreshGiftsPayload
    }
}
