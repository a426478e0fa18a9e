/*
 * Shows one banner image with rounded corners and routes a tap through `BannerRouter` with the
 * "home_top_banner" source and the row position. The click listener is attached once in `init` and
 * reads the `banner` and `position` fields when the tap happens, so `bind` only has to store them
 * and load the image. A tap before the first bind does nothing, because `banner` is still null.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.Banner
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.BannerRouter
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class HomepageBannerInnerViewHolder(view: View) : BaseViewHolder(view){

    private var banner: Banner? = null
    private var position: Int = 0
    private val bannerImage = findView<ImageView>(R.id.imageView_banner_image)
    private val imageOptions: DisplayImageOptions

    /**
     * One listener object per holder, shared by every bind; it reads the mutable fields rather
     * than capturing values.
     */
    private val gkOnClickListener = object : GKOnClickListener() {

        override fun onViewClicked(v: Int, view: View?) {
            banner?.let {
                BannerRouter.route(it, "home_top_banner", position)
            }
        }
    }

    init {
        val builder = DisplayImageOptions.Builder()
        // The corner radius comes from a dimension resource converted to whole pixels for
        // `RoundedBitmapDisplayer`.
        val radius = itemView.resources.getDimensionPixelSize(R.dimen.common_corner_radius)
        builder.displayer(RoundedBitmapDisplayer(radius))

        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        imageOptions = builder.build()

        bannerImage?.setOnClickListener(gkOnClickListener)
    }

    fun bind(bannerModel: Banner, position: Int) {
        this.banner = bannerModel
        this.position = position

        bannerImage?.let {
            ImageLoader.getInstance().displayImage(bannerModel.bannerImage, it, imageOptions)
        }
    }
}
