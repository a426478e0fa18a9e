/*
 * Shows a page of gifts in a RecyclerView and reports which gift the user taps. The outer holder
 * owns a ListAdapter: bindGifts turns a fresh gift list and a selected id into items, while
 * filterGifts rebuilds items from the list already on screen, so bindGifts should come first.
 * Partial rebinds arrive as GiftChangePayload objects that refresh only the flagged parts of a
 * row. A tap on a row passes that row's gift id to the GiftSelectCallback given to the outer
 * holder.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.gift.model.Gift
import com.nostra13.universalimageloader.core.ImageLoader

class GiftsPageViewHolder(
  itemView: View,
  private val onSelectGiftCallback: GiftSelectCallback
) : BaseViewHolder(itemView) {

  /**
   * The cast is nullable, so a layout without this view leaves the adapter unattached instead of
   * throwing.
   */
  private val giftsRecyclerView = findView(R.id.rv_gifts) as RecyclerView?
  private val adapter = GiftsAdapter()

  init {
    // Tells RecyclerView that changes to the adapter's contents do not resize the list view
    // itself.
    giftsRecyclerView?.setHasFixedSize(true)
    giftsRecyclerView?.adapter = adapter
  }

  fun bindGifts(giftItems: List<Gift>?, selectedGiftId: String?) {
    adapter.submitGifts(giftItems, selectedGiftId)
  }

  fun filterGifts(selectedGiftId: String?) {
    adapter.filterCurrentList(selectedGiftId)
  }

  /**
   * Declared inner so the row holders can reach the outer holder's onSelectGiftCallback.
   */
  private inner class GiftsAdapter :
    ListAdapter<GiftItem, GiftsAdapter.GiftViewHolder>(GiftItemDiffCallback()) {

    fun submitGifts(giftItems: List<Gift>?, selectedGiftId: String?) {
      // A null gift list submits null, which ListAdapter treats as an empty list, clearing the
      // page.
      val selectableGifts = giftItems?.let { giftItems.toSelectableGiftList(selectedGiftId) }
      submitList(selectableGifts)
    }

    fun filterCurrentList(selectedGiftId: String?) {
      val originalList = currentList
      val selectableGifts = originalList?.let { originalList.toUpdatedSelectableGiftList(selectedGiftId) }
      submitList(selectableGifts)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
      val itemView: View = LayoutInflaterUtils.inflate(R.layout.item_gift_v2, parent)
      return GiftViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
      holder.bindItem(getItem(position))
    }

    override fun onBindViewHolder(
      holder: GiftViewHolder,
      position: Int,
      payloads: MutableList<Any>
    ) {
      // Only GiftChangePayload entries are used and any other payload is ignored; with no
      // payloads, the default implementation falls through to the two-argument bind for a full
      // rebind.
      if (payloads.isNotEmpty()) {
        payloads.forEach {
          if (it is GiftChangePayload) {
            if (it.selectedChanged) {
              holder.bindSelected(getItem(position).selected)
            }
            if (it.giftChanged) {
              holder.bindGift(getItem(position).gift)
            }
          }
        }
      } else {
        super.onBindViewHolder(holder, position, payloads)
      }
    }

    private inner class GiftViewHolder(itemView: View) : BaseViewHolder(itemView) {

      // Id of the bound gift, handed to the callback on click
      private var giftName: String? = null

      private val iconView = findView(R.id.iv_icon) as ImageView?
      private val nameView = findView(R.id.tv_name) as TextView?
      private val priceView = findView(R.id.tv_price) as TextView?
      private val badgeView = findView(R.id.tv_corner_remain) as TextView?

      private val imageOptions = BitmapUtils.defaultOptions()

      init {
        itemView.setOnClickListener(object : GKOnClickListener() {
          override fun onViewClicked(viewId: Int, v: View?) {
            if (v != null) {
              giftName?.let { onSelectGiftCallback.onGiftSelected(it) }
            }
          }
        })
      }

      fun bindItem(giftItem: GiftItem?) {
        // Storing the id here is what lets a later tap report this row, so a row that was never
        // bound reports nothing.
        giftName = giftItem?.gift?.id

        bindGift(giftItem?.gift)
        bindSelected(giftItem?.selected)
      }

      fun bindGift(gift: Gift?) {
        ImageLoader.getInstance().displayImage(gift?.icon, iconView, imageOptions)
        nameView?.text = gift?.name

        // Remaining count replaces the price when the user still owns some of this gift
        val remainCount = gift?.remainCount ?: 0
        // For example, a remainCount of 3 shows the badge "3" and hides the price, while a null
        // gift counts as 0 and shows the price view with empty text.
        if (remainCount > 0) {
          badgeView?.text = "$remainCount"
          badgeView?.visibility = View.VISIBLE
          priceView?.visibility = View.GONE
        } else {
          priceView?.text = gift?.price?.toString()
          priceView?.visibility = View.VISIBLE
          badgeView?.visibility = View.GONE
        }
      }

      fun bindSelected(selected: Boolean?) {
      }
    }
  }
}
