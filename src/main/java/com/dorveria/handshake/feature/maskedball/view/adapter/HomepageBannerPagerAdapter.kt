/*
 * Feeds homepage banners to a pager. The constructor runs refresh once to copy the list from the
 * room data helper into a local field, and the count, ids and binding all read that copy. A change
 * in the helper shows only after refresh is called again.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.Banner
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomepageBannerInnerViewHolder

/**
 * 广告轮播的 PagerAdapter
 *
 */
class HomepageBannerPagerAdapter(private val dataHelper: MaskedBallRoomData) : SimplePagerAdapter<HomepageBannerInnerViewHolder>("HomePageBannerPagerAdapter") {

    private var banners: List<Banner> = listOf()

    init {
        this.refresh()
    }

    override fun getItemId(position: Int): Any {
        return banners[position]
    }

    override fun refresh() {
        // A null list from the helper leaves an empty list, so the pager has zero pages.
        banners = dataHelper.getHomeBanners()?.let { return@let it }?.map { it } ?: listOf()
    }

    override fun bind(viewHolder: HomepageBannerInnerViewHolder, position: Int) {
        // The holder gets a one-based number, so page 0 is shown as 1.
        viewHolder.bind(banners[position], position + 1)
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): HomepageBannerInnerViewHolder {
        return HomepageBannerInnerViewHolder(LayoutInflaterUtils.inflate(R.layout.pager_item_homepage_banner, parent))
    }

    override fun getCount(): Int {
        return banners.size
    }

}
