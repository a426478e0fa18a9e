/*
 * Binds one Mentor search result into a card showing avatar, topic titles, cover image, tutor
 * text, skill tags, description line, price section and a collect button. The init block builds
 * the image options and the flexbox tag layout once for each holder. updateView is called on every
 * bind and writes every view, so values from a recycled row are overwritten. Several steps depend
 * on isCompanyTutor, which looks only at the mentor's first topic. The two click listeners capture
 * the mentor and strings passed to the latest updateView call, so a click always acts on the row
 * as last bound.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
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
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.modules.collect.model.event.FavoriteEvent
import com.dorveria.handshake.module.base.support.format.PriceFormatter
import com.dorveria.handshake.modules.search.shared.text.NullSafeStrings
import com.dorveria.handshake.modules.search.view.adapter.SkillAdapter

/**
 * 话题
 */
class SearchTopicViewHolder(
        itemView: View,
        private val saAppViewScreenHelper: ScreenViewHelper
) : BaseViewHolder(itemView) {

    /**
     * Unlike the other views this one is public; updateView sets its icon, click listener and
     * analytics properties on each bind.
     */
    val collectView: ImageView? = itemView.findViewById(R.id.imageView_collect)

    private val avatarView: ImageView? = itemView.findViewById(R.id.imageView_avatar)
    private val titleView: TextView? = itemView.findViewById(R.id.textView_title)
    private val subtitleView: TextView? = itemView.findViewById(R.id.textView_subtitle)
    private val coverView: ImageView? = itemView.findViewById(R.id.imageView_cover)
    private val tutorNameView: TextView? = itemView.findViewById(R.id.textView_tutor_name)
    private val tutorIntroView: TextView? = itemView.findViewById(R.id.textView_tutor_intro)
    private val tagListView: RecyclerView? = itemView.findViewById(R.id.recyclerView_tagList)
    private val descriptionView: TextView? = itemView.findViewById(R.id.textView_description)
    private val infoView: TextView? = itemView.findViewById(R.id.textView_info)
    private val priceView: TextView? = itemView.findViewById(R.id.textView_price)
    private val priceLabelView: TextView? = itemView.findViewById(R.id.textView_price_label)
    private val remainingView: TextView? = itemView.findViewById(R.id.textView_remaining)
    private val priceValueView: TextView? = itemView.findViewById(R.id.textView_price_value)
    private val freeView: TextView? = itemView.findViewById(R.id.textView_free)
    private val companyBadgeView: ImageView? = itemView.findViewById(R.id.view_company_badge)

    /**
     * Built once in init and reused for every cover image load, so the options are not rebuilt for
     * each bind.
     */
    private val imageOptions: com.nostra13.universalimageloader.core.DisplayImageOptions

    init {
        val builder = com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
        // Integer division halves the corner_size dimension: a 9px dimension gives a 4px radius.
        builder.displayer(
                com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                        itemView.resources.getDimensionPixelSize(R.dimen.corner_size) / 2
                )
        )
        // Loading, empty URI and failure all show the same square placeholder, so a mentor with a
        // null avatar still gets a cover.
        builder.showImageOnLoading(R.drawable.image_default_square)
        builder.showImageForEmptyUri(R.drawable.image_default_square)
        builder.showImageOnFail(R.drawable.image_default_square)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        imageOptions = builder.build()

        // Tags are laid out left to right and wrap onto new lines instead of scrolling sideways.
        tagListView?.layoutManager = FlexboxLayoutManager(itemView.context).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
        }
    }

    /**
     * Only the first topic counts: a null mentor, null or empty topics, or any other type string
     * all give false.
     */
    private fun isCompanyTutor(mentor: Mentor?): Boolean {
        return mentor?.topics?.firstOrNull()?.type == "company"
    }

    private fun updateAvatar(mentor: Mentor?) {
        avatarView?.run {
            @DrawableRes val drawableResId =
                    if (isCompanyTutor(mentor)) {
                        R.drawable.round_ffb452
                    } else {
                        R.drawable.image_default_avatar
                    }
            // Sets the background, not the image source, so any image loaded into this view is
            // drawn over it.
            background = ResourceUtils.getDrawable(itemView.context, drawableResId)
        }
    }

    private fun updateCompanyBadge(mentor: Mentor?) {
        companyBadgeView?.run {
            visibility = if (isCompanyTutor(mentor)) View.VISIBLE else View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updatePriceInfo(mentor: Mentor?) {
        val priceInfo = mentor?.priceInfo
        val isLimited = priceInfo?.limited
        val count: Int? = priceInfo?.limitCount
        // 剩余额度
        val remaining: Int = priceInfo?.remainingCount ?: 0

        // A limited offer shows the special layout when the limit count is missing, or when both
        // the count and the remaining amount are positive. For example, count 10 and remaining 3
        // shows "剩3单", the label and the price; count 10 and remaining 0 falls to the regular
        // branch.
        if (isLimited == true && (count == null || count > 0 && remaining > 0)) {
            // A null count reaches the limited layout but hides the remaining amount, since no
            // number can be shown.
            if (count != null && count > 0 && remaining > 0) {
                remainingView?.run {
                    visibility = View.VISIBLE
                    text = "剩${remaining}单"
                }
            } else {
                remainingView?.visibility = View.GONE
            }

            priceLabelView?.visibility = View.VISIBLE

            priceView?.run {
                visibility = View.VISIBLE
                // priceInfo is non-null here because isLimited was true.
                val fee = PriceFormatter.format(priceInfo?.price)
                text = "¥$fee"
            }

            priceValueView?.visibility = View.GONE

            freeView?.visibility = View.GONE
        } else {
            remainingView?.visibility = View.GONE
            priceLabelView?.visibility = View.GONE
            priceView?.visibility = View.GONE

            // Without limited pricing, a price shows the plain value and a null price shows the
            // free label instead.
            if (priceInfo?.price != null) {
                priceValueView?.visibility = View.VISIBLE
                freeView?.visibility = View.GONE

                priceValueView?.text = "¥${PriceFormatter.format(priceInfo.price)}"
            } else {
                priceValueView?.visibility = View.GONE
                freeView?.visibility = View.VISIBLE
            }
        }
    }

    private fun updateTopicTitles(mentor: Mentor?) {
        val titles = mentor?.topics
        // Both titles are cleared so a recycled holder does not keep the previous mentor's text.
        if (titles == null || titles.isEmpty()) {
            titleView?.text = null
            subtitleView?.text = null
        } else {
            TextViewUtils.setHtmlText(titleView, NullSafeStrings.nullToEmpty(titles[0]?.title))
            TextViewUtils.setHtmlText(
                    subtitleView,
                    NullSafeStrings.nullToEmpty(getTopicSubtitle(mentor))
            )
        }
    }

    private fun getTopicSubtitle(mentor: Mentor?): String? {
        val topic = mentor?.topics?.firstOrNull()
        // The subtitle field is chosen by the same first-topic company check used for the avatar
        // and badge.
        return if (isCompanyTutor(mentor)) {
            topic?.companySubtitle
        } else {
            topic?.tutorSubtitle
        }
    }

    fun updateView(
            boundMentor: Mentor?,
            position: Int,
            subtitle: String? = null,
            orderContent: String? = null,
            categoryContent: String? = null,
            sourceName: String? = null,
            sourceContent: String? = null
    ) {
        updateAvatar(boundMentor)
        updateTopicTitles(boundMentor)

        // A null avatar still reaches the loader, which shows the empty-URI placeholder set in
        // imageOptions.
        coverView?.let { com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(boundMentor?.avatar, it, imageOptions) }

        TextViewUtils.setHtmlText(tutorNameView, NullSafeStrings.nullToEmpty(boundMentor?.name))
        TextViewUtils.setHtmlText(tutorIntroView, NullSafeStrings.nullToEmpty(boundMentor?.intro))

        updateCompanyBadge(boundMentor)

        // The topic title is read only when topics is non-empty, so an empty list records null
        // instead of failing on index 0.
        AnalyticsTracker.setViewProperties(
                collectView,
                saAppViewScreenHelper,
                hashMapOf<String, Any?>(
                        "element_content" to "收藏",
                        "category_content" to categoryContent,
                        "order_content" to orderContent,
                        "topic_name" to "topic",
                        "topic_tile" to if (boundMentor?.topics?.isNotEmpty() == true) boundMentor.topics!![0]?.title else null,
                        "tutor_id" to boundMentor?.id,
                        "tutor_name" to boundMentor?.name
                )
        )

        // The icon reflects the collected flag at bind time.
        collectView?.setImageResource(
                if (boundMentor?.collected == true) {
                    R.drawable.icon_search_like
                } else {
                    R.drawable.icon_search_unlike
                }
        )
        // The event carries the collected state as bound, with null treated as false; this
        // listener leaves the icon unchanged.
        collectView?.setOnClickListener(object : GKOnClickListener() {
            override fun handleClick(position: Int, view: View) {
                val mentor = boundMentor!!
                EventBus.post(
                        FavoriteEvent(
                                tutorId = mentor.id,
                                collected = mentor.collected == true
                        )
                )
            }
        })

        // skills
        tagListView?.adapter = SkillAdapter(boundMentor)

        // The view is hidden when the description is null or empty, but its text is still
        // assigned.
        val description = boundMentor?.description
        descriptionView?.let {
            it.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
            it.text = boundMentor?.description
        }

        // The separator depends on the visibility set just above, so the description step must run
        // first; if descriptionView is absent, visibility reads as null and no separator is added.
        if (descriptionView?.visibility == View.VISIBLE) {
            TextViewUtils.setHtmlText(
                    infoView,
                    "&nbsp;·&nbsp;" + SearchMentorViewHolder.buildStatsText(boundMentor)
            )
        } else {
            TextViewUtils.setHtmlText(infoView, SearchMentorViewHolder.buildStatsText(boundMentor))
        }

        updatePriceInfo(boundMentor)

        // A row click passes the values captured in this call to updateIntro.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun handleClick(position: Int, view: View) {
                updateIntro(boundMentor, subtitle, orderContent, categoryContent, sourceName, sourceContent)
            }
        })
    }

    private fun updateIntro(
            mentor: Mentor?,
            subtitle: String?,
            orderContent: String?,
            categoryContent: String?,
            sourceName: String?,
            sourceContent: String?
    ) {
        if (!(mentor?.id).isNullOrEmpty()) {
            isCompanyTutor(mentor)
        }
    }

}
