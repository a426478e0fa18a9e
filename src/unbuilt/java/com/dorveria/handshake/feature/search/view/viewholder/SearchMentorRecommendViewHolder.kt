package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.modules.search.shared.text.NullSafeStrings
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.ui.text.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.mentor.model.Mentor
import f.f.a.b.c_2
import f.f.a.b.d_2

class SearchMentorRecommendViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView: ImageView? = itemView.findViewById(R.id.avatar_view)
    private val nameView: TextView? = itemView.findViewById(R.id.mentor_name)
    private val titleView: TextView? = itemView.findViewById(R.id.mentor_title)
    private val badgeView: ImageView? = itemView.findViewById(R.id.badge_view)
    private val recommendBadge: ImageView? = itemView.findViewById(R.id.recommend_badge)
    private val displayOptions: c_2

    /**
     * Built once per holder and reused on every bind. The radius is half of dimen_size_36, so a 72
     * px size gives 36.
     */
    init {
        val options = c_2.b()
        val radius = itemView.resources.getDimensionPixelSize(R.dimen.dimen_size_36) / 2
        options.a(f.f.a.b.l.b(radius))
        options.c(R.drawable.default_profile_avatar)
        options.a(R.drawable.default_profile_avatar)
        options.b(R.drawable.default_profile_avatar)
        options.a(true)
        options.b(true)
        displayOptions = options.a()
    }

    fun bindMentor(mentor: Mentor?, tag: String? = null, subtag: String? = null, extra: String? = null, note: String? = null, category: String? = "综合行家") {
        avatarView?.let {
            d_2.c().a(mentor?.avatarUrl, it, displayOptions)
        }
        updateBadgeVisibility(mentor)
        // A null name or title is shown as an empty string, not as "null".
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
     * A featured mentor hides the badge when ratingCount is null, or when both the rating and
     * order counts are above zero. In every other case the badge shows only when recommendTag is
     * null. For example, featured with ratingCount 0 and no tag shows it. A null mentor also shows
     * it.
     */
    private fun updateRecommendBadge(mentor: Mentor?) {
        val priceInfo = mentor?.priceInfo
        val isFeatured = priceInfo?.isFeatured
        val ratingCount = priceInfo?.ratingCount
        // A missing order count counts as 0, so a featured mentor with ratings but no order count
        // falls through to the recommendTag check.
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
        // A null mentor, or any isVerified that is not true, hides the badge.
        badgeView?.visibility = if (mentor?.isVerified == true) View.VISIBLE else View.GONE
    }
}
