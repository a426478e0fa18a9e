/*
 * Shows gifts as pages of up to eight, one GiftsPageViewHolder per page, and keeps the selected
 * gift id in LiveData across resubmits. updateGifts drops a selection missing from the new list,
 * paginates and submits. Because GiftDiffCallback marks every kept page changed, each submit
 * rebinds those pages through the payload path with the current selection. Holders report taps
 * back through onGiftSelected.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import com.dorveria.handshake.feature.blinddate.view.adapter.Sentinel as RefreshGiftsPayload

import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ListAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.blinddate.view.viewholder.GiftSelectCallback
import com.dorveria.handshake.feature.blinddate.view.viewholder.GiftsPageViewHolder
import com.dorveria.handshake.gift.model.Gift

class GiftsPageAdapter :
    ListAdapter<GiftPage, GiftsPageViewHolder>(GiftDiffCallback()),
    GiftSelectCallback {

    val selectedGiftIdData by lazy { MutableLiveData<String?>() }

    val giftClickEvent by lazy { MutableLiveData<String?>() }

    /**
     * Both get and set go through selectedGiftIdData, so setting it notifies observers and must
     * happen on the main thread.
     */
    var selectedGiftId: String?
        get() = selectedGiftIdData.value
        set(value) {
            selectedGiftIdData.value = value
        }

    override fun onBindViewHolder(holder: GiftsPageViewHolder, position: Int) {
        holder.bindGifts(getItem(position).gifts, selectedGiftId)
    }

    /**
     * Selection is cleared before submitting so rebinds see the updated id; a null or empty gift
     * list submits null and removes all pages.
     */
    fun updateGifts(gifts: List<Gift>?) {
        selectedGiftId?.takeIf { it.isNotEmpty() }?.let {
            if (gifts?.find { gift -> gift.id == it } == null) {
                selectedGiftId = null
            }
        }

        val giftsPage = gifts?.let {
            GiftPaginator.paginate(it)
        }

        submitList(giftsPage)
    }

    override fun onBindViewHolder(holder: GiftsPageViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                if (payload is RefreshGiftsPayload) {
                    holder.bindGifts(getItem(position).gifts, selectedGiftId)
                } else {
                    // A MutableStringHolder payload only filters the page's gifts by its value.
                    if (payload is MutableStringHolder) {
                        holder.filterGifts(payload.value)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftsPageViewHolder {
        val view = LayoutUtils.inflate3(R.layout.item_gifts_layout, parent)

        return GiftsPageViewHolder(view, this)
    }

    /**
     * Only emits the tapped id; selectedGiftId is left for observers to change.
     */
    override fun onGiftSelected(giftId: String) {
        giftClickEvent.value = giftId
    }
}
