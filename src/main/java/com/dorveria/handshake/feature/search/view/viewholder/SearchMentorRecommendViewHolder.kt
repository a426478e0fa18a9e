/*
 * Row for a recommended mentor in search results. Avatar options are built once in init: circular
 * cropping, the default profile avatar for the loading, empty and failed states, and caching.
 * bindMentor loads the avatar, sets the verified badge, renders name and title as HTML, and
 * decides whether the recommend badge shows.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.modules.search.shared.text.NullSafeStrings
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.api.model.Mentor
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class SearchMentorRecommendViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView: ImageView? = itemView.findViewById(R.id.avatar_view)
    private val nameView: TextView? = itemView.findViewById(R.id.mentor_name)
    private val titleView: TextView? = itemView.findViewById(R.id.mentor_title)
    private val badgeView: ImageView? = itemView.findViewById(R.id.badge_view)
    private val recommendBadge: ImageView? = itemView.findViewById(R.id.recommend_badge)
    private val displayOptions: DisplayImageOptions

    init {
        val options = DisplayImageOptions.Builder()
        // The radius is half of dimen_size_36, so an avatar of that size is cropped to a circle.
        val radius = itemView.resources.getDimensionPixelSize(R.dimen.dimen_size_36) / 2
        options.displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radius))
        options.showImageOnLoading(R.drawable.default_profile_avatar)
        options.showImageForEmptyUri(R.drawable.default_profile_avatar)
        options.showImageOnFail(R.drawable.default_profile_avatar)
        options.cacheInMemory(true)
        options.cacheOnDisk(true)
        displayOptions = options.build()
    }

    fun bindMentor(mentor: Mentor?, tag: String? = null, subtag: String? = null, extra: String? = null, note: String? = null, category: String? = "综合行家") {
        avatarView?.let {
            ImageLoader.getInstance().displayImage(mentor?.avatarUrl, it, displayOptions)
        }
        updateBadgeVisibility(mentor)
        // Name and title go through the HTML setter, so markup in them is rendered rather than
        // shown raw.
        TextViewUtils.setHtmlText(nameView, NullSafeStrings.nullToEmpty(mentor?.name))
        TextViewUtils.setHtmlText(titleView, NullSafeStrings.nullToEmpty(mentor?.title))
        updateRecommendBadge(mentor)
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, v: View?) {
                val summary: CharSequence? = mentor?.summary
                if (summary != null) {
                    summary.length
                }
            }
        })
    }

    /**
     * The badge is hidden for a featured mentor with no ratingCount, or with both ratingCount and
     * orderCount above zero; otherwise it shows only when recommendTag is null. Example: featured
     * with ratingCount 5 and orderCount 2 hides it, while featured with ratingCount 0 falls
     * through and, with no recommendTag, shows it. A null orderCount counts as 0.
     */
    private fun updateRecommendBadge(mentor: Mentor?) {
        val priceInfo = mentor?.priceInfo
        val isFeatured = priceInfo?.isFeatured
        val ratingCount = priceInfo?.ratingCount
        val orderCount = priceInfo?.orderCount ?: 0
        if (isFeatured == true) {
            if (ratingCount == null || (ratingCount.toInt() > 0 && orderCount > 0)) {
                recommendBadge?.visibility = View.GONE
                return
            }
        }
        if (priceInfo?.recommendTag != null) {
            recommendBadge?.visibility = View.GONE
        } else {
            recommendBadge?.visibility = View.VISIBLE
        }
    }

    private fun updateBadgeVisibility(mentor: Mentor?) {
        // Only an isVerified of exactly true shows the badge; false, null or a null mentor hide
        // it.
        badgeView?.visibility = if (mentor?.isVerified == true) View.VISIBLE else View.GONE
    }
}
