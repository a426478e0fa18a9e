/*
 * Binds one RecommendItem into a row: the cover image through Universal Image Loader, the title
 * and subtitle, a tag list through TagAdapter, and the price views. updateView is the single entry
 * point and calls updatePriceViews to choose between showing the discounted price and the plain
 * price. Every view is looked up as nullable, so a layout missing any of these ids skips that view
 * rather than failing. A null item clears the texts, and the image loader falls back to its
 * empty-URI placeholder.
 */
package com.dorveria.handshake.feature.collection.view.holder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.mall.model.RecommendItem
import com.dorveria.handshake.module.base.support.format.PriceFormatter
import com.dorveria.handshake.feature.maskedball.view.adapter.HeadTagAdapter as TagAdapter

class CollectRecommendItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val coverImage: ImageView? = itemView.findViewById(R.id.image_view_cover)
    private val titleView: TextView? = itemView.findViewById(R.id.text_view_title)
    private val subtitleView: TextView? = itemView.findViewById(R.id.text_view_subtitle)
    private val recyclerView: RecyclerView? = itemView.findViewById(R.id.recycler_view)

    private val discountPriceView: TextView? = itemView.findViewById(R.id.text_view_discount_price)
    private val discountTagView: TextView? = itemView.findViewById(R.id.text_view_discount_tag)
    private val priceView: TextView? = itemView.findViewById(R.id.text_view_price)

    /**
     * Built once per holder and reused on every bind. The corner radius is half the size_12dp
     * dimension in pixels, so 24 px gives 12 px. The same placeholder drawable covers loading,
     * empty URI and failure, and decoded images are cached both in memory and on disk.
     */
    private val imageOptions: DisplayImageOptions = DisplayImageOptions.Builder()
        .displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.size_12dp) / 2))
        .showImageOnLoading(R.drawable.bg_place_holder_4)
        .showImageForEmptyUri(R.drawable.bg_place_holder_4)
        .showImageOnFail(R.drawable.bg_place_holder_4)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build()

    /**
     * A recycled holder is rebound with new data, so every view is overwritten here, including
     * with null values, to keep content from the previous item from showing through.
     */
    fun updateView(data: RecommendItem?) {
        coverImage?.let {
            ImageLoader.getInstance().displayImage(
                data?.image,
                it,
                imageOptions
            )
        }

        titleView?.text = data?.title
        subtitleView?.text = data?.subtitle

        // A fresh TagAdapter is made on each bind, and the labels list is passed as is, even when
        // it is null.
        recyclerView?.adapter = TagAdapter(data?.labels)

        updatePriceViews(data)

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onValidClick(id: Int, view: View?) {
                val url = data?.link
                if (!url.isNullOrEmpty()) {
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updatePriceViews(data: RecommendItem?) {
        // The three values are read through safe calls, so a missing item or discount yields null
        // for the flag and the limit. The sold-out count defaults to 0.
        val isActivated = data?.discount?.isActivated
        val limitTotal = data?.discount?.limitTotal
        val soldOutTotal = data?.discount?.soldOutTotal ?: 0

        // The discount is shown only when the discount is activated and either there is no limit
        // or both the limit and the sold-out count are positive. For example, limit 10 with 3 sold
        // shows it, limit 10 with 0 sold does not, and a null limit shows it whatever the sold-out
        // count.
        if (isActivated == true && (limitTotal == null || (limitTotal > 0 && soldOutTotal > 0))) {
            discountTagView?.visibility = View.VISIBLE
            discountPriceView?.visibility = View.VISIBLE
            discountPriceView?.text = "¥${PriceFormatter.format(data?.discount?.price)}"
            priceView?.visibility = View.GONE
        } else {
            discountTagView?.visibility = View.GONE
            discountPriceView?.visibility = View.GONE
            if (data?.discount?.price != null) {
                priceView?.visibility = View.VISIBLE
                priceView?.text = "¥${PriceFormatter.format(data?.discount?.price)}"
            } else {
                priceView?.visibility = View.GONE
            }
        }
    }
}
