/*
 * Binds a home banner: a cover image, an optional title and subtitle, and a click that acts
 * according to the item's type. The image options are built once in init, before any bind, and
 * reused for every item. Each bindView replaces the click listener with one that captures the
 * current item and position.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model6.HomeEntry as BannerItem
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseItemViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class BannerViewHolder(itemView: View, saAppViewScreenHelper: ScreenViewHelper) :
    BaseItemViewHolder<BannerItem?>(itemView) {
    private val coverImage = getView<ImageView>(R.id.cover_imageview)
    private val titleText = getView<TextView>(R.id.banner_title_textview)
    private val subtitleText = getView<TextView>(R.id.subtitle_textview)
    /**
     * Assigned in the init block below, which runs at construction, so it is set before bindView
     * can use it.
     */
    private val imageOptions: DisplayImageOptions
    override fun bindView(position: Int, item: BannerItem?) {
        if (coverImage != null) {
            // A null item or image URL shows the placeholder colour configured for empty URIs.
            ImageLoader.getInstance().displayImage(item?.imageUrl, coverImage, imageOptions)
        }
        val title = item?.title
        // Title and subtitle are each hidden when null or empty, so an image-only banner takes no
        // text space.
        titleText?.visibility = if ((title == null) || title.isEmpty()) View.GONE else View.VISIBLE
        titleText?.text = item?.title
        val subtitle = item?.subtitle
        subtitleText?.visibility =
            if ((subtitle == null) || subtitle.isEmpty()) View.GONE else View.VISIBLE
        subtitleText?.text = item?.subtitle

        // Replaced on every bind so a recycled holder acts on its current item.
        itemView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                navigateByType(item, position)
            }
        })
    }

    /**
     * A null item does nothing. For "url", a non-empty url opens the in-app browser without a
     * share button. A "tutor" item with a missing or empty tutorId returns early. Any other type
     * falls through with no action.
     */
    private fun navigateByType(
        item: BannerItem?,
        position: Int
    ) {
        if (item == null) return Unit
        when (item.type) {
            "tutor" -> {
                val tutorId = item.tutorId
                if (tutorId == null || tutorId.isEmpty()) return Unit
            }
            "album" -> {}
            "url" -> {
                val itemUrl = item.url
                if (itemUrl == null || itemUrl.isEmpty()) return Unit
                BrowserFragment.newInstance(item.url, showShareButton = false).show()
            }
        }
    }

    init {
        // Unlike the mentor card, the radius is the full banner corner dimension, not half of it.
        val half = itemView.resources.getDimensionPixelSize(R.dimen.banner_corner_radius)
        val builder = DisplayImageOptions.Builder()
        builder.displayer(RoundedBitmapDisplayer(half))
        // A colour resource serves as the placeholder for loading, empty URI and failure alike.
        builder.showImageOnLoading(R.color.banner_placeholder)
        builder.showImageForEmptyUri(R.color.banner_placeholder)
        builder.showImageOnFail(R.color.banner_placeholder)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        imageOptions = builder.build()
    }
}
