package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.Banner
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.BannerRouter

class HomepageBannerInnerViewHolder(view: View) : BaseViewHolder(view){

    private var banner: Banner? = null
    private var position: Int = 0
    private val bannerImage = findView<ImageView>(R.id.imageView_banner_image)
    private val imageOptions: g.f.a.b.c

    /**
     * Created once, it reads banner and position at click time, so each bind retargets it. A click
     * before any bind routes nothing.
     */
    private val gkOnClickListener = object : GKOnClickListener() {

        override fun onViewClicked(v: Int, view: View?) {
            banner?.let {
                BannerRouter.route(it, "home_top_banner", position)
            }
        }
    }

    init {
        val builder = g.f.a.b.c.b()
        val radius = itemView.resources.getDimensionPixelSize(R.dimen.common_corner_radius)
        builder.a(g.f.a.b.l.b(radius))

        builder.a(true)
        builder.b(true)
        imageOptions = builder.a()

        bannerImage?.setOnClickListener(gkOnClickListener)
    }

    fun bind(bannerModel: Banner, position: Int) {
        this.banner = bannerModel
        // Stored for the click handler, which passes it to the router with the "home_top_banner"
        // source.
        this.position = position

        bannerImage?.let {
            g.f.a.b.d.c().a(bannerModel.bannerImage, it, imageOptions)
        }
    }
}
