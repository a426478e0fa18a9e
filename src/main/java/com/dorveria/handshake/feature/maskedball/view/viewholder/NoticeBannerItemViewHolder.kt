package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.BannerRouter
import com.dorveria.handshake.boards.model.Banner as NoticeBanner
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * Shows a notice banner image and routes the banner through BannerRouter when the image is tapped.
 */
class NoticeBannerItemViewHolder(view: View) : BaseViewHolder(view) {
    private val imageView: ImageView = findViewById(R.id.iv_img)
    /**
     * Default options from ImageOptionsFactory, created once per holder and reused on every
     * update.
     */
    private val imageOptions = ImageOptionsFactory.createDefaultOptions()

    public fun updateView(banner: NoticeBanner?) {
        // ImageLoader is called even for a null banner, with a null image argument.
        ImageLoader.getInstance().displayImage(banner?.bannerImage, imageView, imageOptions)
        // A non-null banner gets a fresh listener that routes it with two null extra arguments;
        // otherwise the listener is removed, so a recycled holder cannot route a banner bound
        // earlier.
        if (banner != null) {
            imageView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    BannerRouter.route(banner, null, null)
                }

            })
        } else {
            imageView.setOnClickListener(null)
        }
    }
}
