/*
 * Shows gifts in a RecyclerView, matching rows across submitted lists by gift id, and renders each
 * row's icon and name plus either its remaining count or its price. Tapping a row publishes that
 * row's gift id to a lazily created MutableLiveData returned by getContentLiveData. Diff payloads
 * from GiftDiffCallback let a changed row re-render in place instead of being fully rebound.
 */
package com.dorveria.handshake.feature.gift.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ListAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.blinddate.view.viewholder.GiftChangePayload
import com.dorveria.handshake.gift.model.Gift
import com.nostra13.universalimageloader.core.ImageLoader

class AudioRoomGiftAdapter : ListAdapter<Gift, AudioRoomGiftAdapter.GiftViewHolder>(GiftDiffCallback()) {

    /**
     * Created on first access and then shared by getContentLiveData and every row's click handler.
     */
    private val lazyContentLiveData by lazy { MutableLiveData<String>() }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        val gift = getItem(position)
        holder.bind(gift)
    }

    fun setGifts(gifts: List<Gift>?) {
        // Checked before submitList, so it reflects the list that was shown before this call.
        val isFirst = currentList.isNullOrEmpty()
        submitList(gifts)
        if (isFirst) {
            notifyDataSetChanged()
        }
    }

    /**
     * Only a GiftChangePayload whose flag is true re-renders the row; other payload objects are
     * skipped, and an empty payload list falls back to a full bind.
     */
    override fun onBindViewHolder(holder: GiftViewHolder, position: Int, payLoads: List<Any>) {
        if (payLoads.isNotEmpty()) {
            payLoads.forEach { change ->
                if (change is GiftChangePayload) {
                    if (change.giftChanged) {
                        val gift = getItem(position)
                        // giftId is not reassigned here, which is consistent because payloads only
                        // come for items with the same id.
                        holder.renderGift(gift)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payLoads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
        val itemView = LayoutInflaterUtils.inflate(R.layout.item_audio_room_gift, parent)
        return GiftViewHolder(itemView)
    }

    fun getContentLiveData(): MutableLiveData<String> {
        return lazyContentLiveData
    }

    inner class GiftViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var giftId: String? = null

        private val iconView: ImageView? = findView(R.id.icon_view) as ImageView?
        private val nameView: TextView? = findView(R.id.text_view_name) as TextView?
        private val priceView: TextView? = findView(R.id.text_view_price) as TextView?
        private val countView: TextView? = findView(R.id.count_view) as TextView?

        private val imageOptions = BitmapUtils.defaultOptions()

        init {
            itemView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(layoutPosition: Int, view: View?) {
                    // Nothing is posted until bind has given the row a gift id.
                    giftId?.let {
                        if (view != null) {
                            getContentLiveData().setValue(it)
                        }
                    }
                }
            })
        }

        /**
         * Stores the id used by the click handler, then draws the row.
         */
        fun bind(gift: Gift?) {
            giftId = gift?.id
            renderGift(gift)
        }

        fun renderGift(gift: Gift?) {
            ImageLoader.getInstance().displayImage(gift?.icon, iconView, imageOptions)
            nameView?.text = gift?.name
            // A null gift or a null count counts as 0, so the price is shown.
            val remainCount = gift?.remainCount ?: 0

            // Exactly one of the count and the price is visible; for example, a count of 3 shows
            // "3" and hides the price, while 0 shows the price and hides the count.
            if (remainCount > 0) {
                countView?.let {
                    it.text = "$remainCount"
                    it.visibility = View.VISIBLE
                }
                priceView?.visibility = View.GONE
            } else {
                priceView?.let {
                    it.text = gift?.price?.toString()
                    it.visibility = View.VISIBLE
                }
                countView?.visibility = View.GONE
            }
        }
    }
}
