/*
 * Shows one gift cell (icon, name, and either a remaining count or a price) and reports taps on
 * RxBus. bind stores the gift id, fills the views and sets the selected state. The click listener
 * reads that stored id and the item view's selected state, then posts a GiftCategory with the
 * holder's position and either the id or null. A click never changes selection itself; selection
 * changes only through bind or setItemSelected.
 */
package com.dorveria.handshake.feature.gift.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils.defaultOptions
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.gift.view.GiftCategory
import com.dorveria.handshake.gift.model.Gift
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * position is fixed at construction and goes out with every click, so rebinding to another gift
 * does not change it.
 */
class GiftViewHolder(itemView: View, private val position: Int) : BaseViewHolder(itemView) {

    private val iconView: ImageView? = findView(R.id.iv_icon) as ImageView?
    private val nameView: TextView? = findView(R.id.tv_name) as TextView?
    private val priceView: TextView? = findView(R.id.tv_price) as TextView?
    private val countView: TextView? = findView(R.id.tv_count) as TextView?

    private val imageOptions: DisplayImageOptions = defaultOptions()

    /**
     * This stays null until bind gets a gift with an id; while it is null, clicks post nothing.
     */
    private var giftId: String? = null

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(viewID: Int, view: View?) {
                giftId?.let { id ->
                    view ?: return
                    // Clicking an already selected gift clears the selection
                    val rxBusId = if (view.isSelected) null else id
                    RxBus.post(GiftCategory(position, rxBusId))
                }
            }
        })
    }

    fun bind(gift: Gift?, selected: Boolean) {
        giftId = gift?.id
        bindData(gift)
        setItemSelected(selected)
    }

    fun setItemSelected(selected: Boolean) {
        itemView.isSelected = selected
    }

    fun bindData(gift: Gift?) {
        ImageLoader.getInstance().displayImage(gift?.icon, iconView, imageOptions)
        nameView?.text = gift?.name

        // A missing gift or a missing count counts as 0, which shows the price instead. For
        // example, remainCount 3 shows "3" and hides the price.
        val remainCount = gift?.remainCount ?: 0
        if (remainCount > 0) {
            countView?.apply {
                text = remainCount.toString()
                visibility = View.VISIBLE
            }
            priceView?.visibility = View.GONE
        } else {
            priceView?.apply {
                // With a null gift or price the text becomes null, so the price view shows empty.
                text = gift?.price?.toString()
                visibility = View.VISIBLE
            }
            countView?.visibility = View.GONE
        }
    }
}
