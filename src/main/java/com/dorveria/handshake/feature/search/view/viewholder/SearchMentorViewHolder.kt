/*
 * Binds one nullable Mentor into a search-result item view for a RecyclerView. The constructor
 * looks up the child views, and init gives the skills list a wrapping flexbox layout. Each call to
 * updateView fills the avatar, name, badge, title, favorite button, description, tags, skills,
 * stats line and price. Every call sets new adapters and click listeners, so a recycled holder
 * drops the previous mentor's listeners. Price display is delegated to updatePrice, and the stats
 * text comes from the companion StatsFormatter.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.mentor.model.MentorStatus
import com.dorveria.handshake.modules.mentor.view.badge.mapper.BadgeResourceMapper
import com.dorveria.handshake.module.base.support.format.PriceFormatter
import com.dorveria.handshake.modules.search.shared.text.NullSafeStrings
import com.dorveria.handshake.modules.search.view.adapter.SkillAdapter
import com.dorveria.handshake.feature.homepage.view.adapter.TagAdapter
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.HashMap
import java.util.Locale

/**
 * mScreenViewHelper is only passed along with the favorite button's analytics parameters; the
 * holder itself does not read it.
 */
class SearchMentorViewHolder(itemView: View, private val mScreenViewHelper: ScreenViewHelper) :
    BaseViewHolder(itemView) {

    /**
     * findViewById returns null when the inflated layout lacks the id, so every view field is
     * nullable and each use goes through ?. and silently skips missing views.
     */
    private val avatarView: ImageView? = itemView.findViewById<ImageView>(R.id.avatar_view)

    private val photoView: ImageView? = itemView.findViewById<ImageView>(R.id.photo_view)

    private val nameView: TextView? = itemView.findViewById<TextView>(R.id.name_view)

    private val badgeView: ImageView? = itemView.findViewById<ImageView>(R.id.badge_view)

    private val mentorTitleView: TextView? = itemView.findViewById<TextView>(R.id.mentor_title_view)

    private val descriptionView: TextView? = itemView.findViewById<TextView>(R.id.description_view)

    private val tagsIconView: ImageView? = itemView.findViewById<ImageView>(R.id.tags_icon_view)

    private val tagsRecyclerView: RecyclerView? = itemView.findViewById<RecyclerView>(R.id.tags_recycler_view)

    private val skillsRecyclerView: RecyclerView? = itemView.findViewById<RecyclerView>(R.id.skills_recycler_view)

    private val statsView: TextView? = itemView.findViewById<TextView>(R.id.stats_view)

    private val priceView: TextView? = itemView.findViewById<TextView>(R.id.price_view)

    private val priceUnitView: TextView? = itemView.findViewById<TextView>(R.id.price_unit_view)

    private val remainCountView: TextView? = itemView.findViewById<TextView>(R.id.remain_count_view)

    private val singlePriceView: TextView? = itemView.findViewById<TextView>(R.id.single_price_view)

    private val freeView: TextView? = itemView.findViewById<TextView>(R.id.free_view)

    /**
     * Public, unlike the other view fields, so code outside the holder can reach the favorite
     * button.
     */
    val favoriteView: ImageView? = itemView.findViewById<ImageView>(R.id.favorite_view)

    // 头像加载配置
    private val displayOptions: DisplayImageOptions =
        DisplayImageOptions.Builder().apply {
            // The rounded-corner radius is half of the corner-radius dimension resource, converted
            // to whole pixels by getDimensionPixelSize before the integer division.
            this.displayer(
                com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                    itemView.resources
                        .getDimensionPixelSize(R.dimen.size_search_item_photo_corners_radius) / 2
                )
            )
            // The same default avatar drawable is shown while loading, for a null or empty avatar
            // URL, and on failure, so the slot never stays blank.
            this.showImageOnLoading(R.drawable.drawable_default_mentor_avatar)
            this.showImageForEmptyUri(R.drawable.drawable_default_mentor_avatar)
            this.showImageOnFail(R.drawable.drawable_default_mentor_avatar)
            this.cacheInMemory(true)
            this.cacheOnDisk(true)
        }.build()

    /**
     * Each access builds a new FlexboxLayoutManager; it is read only once, in init, so the skills
     * list keeps a single instance.
     */
    private val flexboxLayoutManager: FlexboxLayoutManager?
        get() {
            val layoutManager = FlexboxLayoutManager(itemView.context)
            layoutManager.setFlexDirection(FlexDirection.ROW)
            layoutManager.setFlexWrap(FlexWrap.WRAP)
            layoutManager.setJustifyContent(JustifyContent.FLEX_START)
            return layoutManager
        }

    init {
        // Rows wrap and are aligned to the start, so skill chips flow onto extra lines instead of
        // scrolling sideways.
        skillsRecyclerView?.layoutManager = flexboxLayoutManager
    }

    /**
     * A null mentor counts as offline and gets the plain stroke background.
     */
    private fun setAvatarBackground(mentor: Mentor?) {
        val drawableId =
            if (isOnline(mentor)) R.drawable.circle_maximum_stroke_online_2xw else R.drawable.circle_maximum_stroke_2xw

        avatarView?.background = ResourceUtils.getDrawable(itemView.context, drawableId)
    }

    @SuppressLint("SetTextI18n")
    private fun updatePrice(mentor: Mentor?) {
        // 设置价格
        val isSpecialPrice = mentor?.priceInfo?.isSpecial
        // The names are crossed over: remainingCount holds priceInfo.totalCount, and
        // numberRemaining holds priceInfo.remainingCount, with 0 when it is missing.
        val remainingCount = mentor?.priceInfo?.totalCount
        val numberRemaining = mentor?.priceInfo?.remainingCount ?: 0

        // 显示价格的判断依据
        if (isSpecialPrice == true && (remainingCount == null || (remainingCount.let { it > 0 } && numberRemaining > 0))) {
            // 有剩余单数时显示“剩N单”
            if (remainingCount != null && remainingCount > 0 && numberRemaining > 0) {
                // Example: isSpecial true, totalCount 10, remainingCount 3 shows "剩3单" next to the
                // special price; with totalCount null the special price still shows, but this
                // counter stays hidden.
                remainCountView?.visibility = View.VISIBLE
                remainCountView?.text = "剩${numberRemaining}单"
            } else {
                remainCountView?.visibility = View.GONE
            }
            priceUnitView?.visibility = View.VISIBLE
            priceView?.visibility = View.VISIBLE
            priceView?.text =
                "¥${PriceFormatter.format(mentor?.priceInfo?.price)}"
            singlePriceView?.visibility = View.GONE
            // 隐藏免费字样
            freeView?.visibility = View.GONE
        } else {
            // Reached when the price is not special, or when totalCount is 0 or less, or
            // remainingCount is 0 or missing. For example, totalCount 10 with remainingCount 0
            // falls back to the single price, or to the free label when there is no price.
            remainCountView?.visibility = View.GONE
            priceUnitView?.visibility = View.GONE
            priceView?.visibility = View.GONE

            // 如果有价格，显示单价；如果没有单价，显示“免费”
            if (mentor?.priceInfo?.price != null) {
                singlePriceView?.visibility = View.VISIBLE
                freeView?.visibility = View.GONE
                singlePriceView?.text =
                    "¥${PriceFormatter.format(mentor?.priceInfo?.price)}"
            } else {
                singlePriceView?.visibility = View.GONE
                freeView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Of the parameters, only mentor, topicTitle and orderContent are read here; position,
     * linkTypeContent, topicId and keywords are accepted but unused.
     */
    fun updateView(
        mentor: Mentor?,
        position: Int,
        linkTypeContent: String?,
        orderContent: String?,
        topicTitle: String?,
        topicId: String?,
        keywords: String?
    ) {
        setAvatarBackground(mentor)

        // 设置头像
        photoView?.let {
            ImageLoader.getInstance().displayImage(mentor?.avatar, it, displayOptions)
        }

        // 设置名字
        TextViewUtils.setText(nameView, NullSafeStrings.ensure(mentor?.name))

        // 设置勋章
        val badgeResId = BadgeResourceMapper.map(mentor?.badge)
        var params: HashMap<String, Any?>
        if (badgeResId != null) {
            // When the mapper returns no resource, the bitmap is cleared so a recycled row does
            // not keep the previous mentor's badge.
            badgeView?.setImageResource(badgeResId)
        } else {
            badgeView?.setImageBitmap(null)
        }

        // 设置头衔
        TextViewUtils.setText(mentorTitleView, NullSafeStrings.ensure(mentor?.title))

        // 设置收藏按钮
        // 收藏按钮埋点
        params = HashMap()
        // The map is rebuilt on every bind so the analytics data attached to the button always
        // matches the current mentor and topic.
        params["element_content"] = "收藏"
        params["category_content"] = topicTitle
        params["order_content"] = orderContent
        params["topic_name"] = "tutor"
        params["topic_tile"] = null
        params["tutor_id"] = mentor?.id
        params["tutor_name"] = mentor?.name
        AnalyticsTracker.setAnalyticsParams(
            favoriteView,
            mScreenViewHelper,
            params
        )

        // The icon reflects isFavorite at bind time; a null mentor or null flag shows the off
        // state.
        favoriteView?.setImageResource(
            if (mentor?.isFavorite == true) R.drawable.ic_button_favorite_on else R.drawable.ic_button_favorite_off
        )
        favoriteView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(clickId: Int, view: View?) {
                // The click handler assumes a non-null mentor, because !! throws if the bind was
                // made with null. It posts the mentor id and the favorite flag as they were at
                // bind time through the event bus.
                val mentorId = mentor!!.id
                val isFavorite = mentor.isFavorite == true
                EventBus.post(MentorStatus(name = mentorId, isEnabled = isFavorite))
            }
        })

        // 设置简介
        val desc = mentor?.description
        // Both null and "" hide the description.
        descriptionView?.visibility = (if (!desc.isNullOrEmpty()) View.VISIBLE else View.GONE)
        descriptionView?.text = mentor?.description

        // 设置标签
        tagsIconView?.visibility = (if (!mentor?.tags.isNullOrEmpty()) View.VISIBLE else View.GONE)
        // A new adapter is built on each bind; the tag icon is shown only when the list is
        // non-null and non-empty.
        tagsRecyclerView?.adapter = TagAdapter(mentor?.tags)

        // 设置技能点
        skillsRecyclerView?.adapter = SkillAdapter(mentor)

        // This reads the visibility set a few lines above, so the description must be updated
        // first. When the description shows, the stats are prefixed with a non-breaking-space
        // separator. A missing descriptionView yields null here, so no prefix is added.
        if (descriptionView?.visibility == View.VISIBLE) {
            TextViewUtils.setText(statsView, "&nbsp;·&nbsp;${StatsFormatter.buildStatsText(mentor)}")
        } else {
            TextViewUtils.setText(statsView, StatsFormatter.buildStatsText(mentor))
        }

        updatePrice(mentor)

        // Replaces any listener left from an earlier bind; its body only reads the id length and
        // triggers nothing else.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(clickId: Int, view: View?) {
                mentor?.id?.length
            }
        })
    }

    private fun isOnline(mentor: Mentor?): Boolean {
        return mentor?.isOnline == true
    }

    companion object StatsFormatter {
        /**
         * Builds text with font and bold HTML tags around the numbers. A missing helped count
         * shows 0, and a missing score goes through formatScore as 0, which gives "-".
         */
        fun buildStatsText(mentor: Mentor?): String {
            return (
                    "帮助了 <font color=\"#f85f48\"><b>"
                            + (mentor?.helpedCount ?: 0)
                            + "</b></font> 人"
                            + " · 评分 <font color=\"#f85f48\"><b>"
                            + formatScore(
                        mentor?.score
                            ?: 0
                    )
                            + "</b></font> 分"
                    )
        }

        // 评分按千分制保存，显示一位小数
        private fun formatScore(score: Int): String {
            // The score is stored in thousandths: 4500 becomes 4.5f and formats as "4.5", using
            // the default locale's decimal separator. Zero or negative scores show "-".
            return if (score > 0) String.format(
                Locale.getDefault(),
                "%.1f",
                (score / 1000f)
            ) else "-"
        }
    }
}
