/*
 * Binds one mentor card in a list: avatar, name, badge, title, tags, skill labels, an info line,
 * price views and an online marker. There are two public binding methods. updateView shows the
 * description in its own text view. updateViewForHomePage also wires a dislike popup and puts the
 * description into the info line instead. Both methods reuse the views looked up once at
 * construction and the shared image options, and both call buildInfoText and updatePriceViews.
 * Each bind replaces the click listeners, so a recycled holder only acts on the mentor it last
 * bound.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.annotation.SuppressLint
import android.content.Context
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
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.modules.search.view.adapter.SkillAdapter
import com.dorveria.handshake.feature.homepage.view.adapter.TagAdapter as MentorTagAdapter
import com.dorveria.handshake.feature.homepage.view.popup.DislikeFeedbackView
import com.dorveria.handshake.feature.search.view.viewholder.SearchMentorViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.modules.mentor.view.badge.mapper.BadgeResourceMapper
import com.dorveria.handshake.module.base.support.format.PriceFormatter
import com.dorveria.third.testinabtesting.AbTesting
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * mentorId is fixed for the holder's lifetime and is used only when building the dislike popup on
 * the home page variant.
 */
class BannerMentorViewHolder(
    itemView: View,
    saAppViewScreenHelper: ScreenViewHelper,
    private val mentorId: Int? = null
) : BaseViewHolder(itemView) {
    /**
     * Views are looked up once per holder and reused on every rebind. Most later accesses use safe
     * calls, so a layout without one of these views just skips it.
     */
    private val avatarImage = itemView.findViewById<ImageView>(R.id.avatar_imageview)
    private val nameText = itemView.findViewById<TextView>(R.id.name_textview)
    private val badgeImage = itemView.findViewById<ImageView>(R.id.badge_imageview)
    private val titleText = itemView.findViewById<TextView>(R.id.title_textview)
    private val descriptionText = itemView.findViewById<TextView>(R.id.description_textview)
    private val dislikeButton = itemView.findViewById<ImageView>(R.id.dislike_button)
    private val tagsRecycler = itemView.findViewById<RecyclerView>(R.id.tags_recyclerview)
    private val labelsRecycler = itemView.findViewById<RecyclerView>(R.id.labels_recyclerview)
    private val extraText = itemView.findViewById<TextView>(R.id.extra_textview)
    private val infoIcon = itemView.findViewById<ImageView>(R.id.info_icon_imageview)
    private val infoText = itemView.findViewById<TextView>(R.id.info_textview)
    private val priceText = itemView.findViewById<TextView>(R.id.price_textview)
    private val priceUnitText = itemView.findViewById<TextView>(R.id.price_unit_textview)
    private val remainingText = itemView.findViewById<TextView>(R.id.remaining_textview)
    private val hourlyPriceText = itemView.findViewById<TextView>(R.id.hourly_price_textview)
    private val freePriceText = itemView.findViewById<TextView>(R.id.free_price_textview)
    private val onlineBadge = itemView.findViewById<ImageView>(R.id.online_badge_imageview)

    /**
     * Corners are rounded at half the common card corner dimension, so a 16px dimension gives an
     * 8px radius. The same placeholder drawable covers loading, empty URI and failure, and results
     * are cached in memory and on disk.
     */
    private val imageOptions: DisplayImageOptions =
        DisplayImageOptions.Builder().let { builder ->
            builder.displayer(
                RoundedBitmapDisplayer(
                    itemView.resources.getDimensionPixelSize(
                        R.dimen.common_card_corner_radius
                    ) / 2
                )
            )
            builder.showImageOnLoading(R.drawable.common_default_rectangle_image)
            builder.showImageForEmptyUri(R.drawable.common_default_rectangle_image)
            builder.showImageOnFail(R.drawable.common_default_rectangle_image)
            builder.cacheInMemory(true)
            builder.cacheOnDisk(true)
            builder.build()
        }

    init {
        // Labels are laid out in rows that wrap and start from the left, so skill chips flow onto
        // a new line when the width runs out; tagsRecycler gets no layout manager here.
        val layoutManager = FlexboxLayoutManager(itemView.context)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setJustifyContent(JustifyContent.FLEX_START)
        labelsRecycler?.layoutManager = layoutManager
    }

    /**
     * Non-home binding. The description gets its own text view and the info line gets only the
     * stats text. clickTest and clickTestControl only affect what the card click records.
     */
    fun updateView(
        mentor: Mentor?,
        online: Boolean,
        source: String? = null,
        eventType: String? = null,
        eventClickType: String? = null,
        eventClickSource: String? = null,
        clickTest: Int = 0,
        clickTestControl: Boolean = false,
        llc: String? = null
    ) {
        if (avatarImage != null) {
            // A null mentor or avatar passes a null URI, which shows the empty-URI placeholder
            // from imageOptions.
            ImageLoader.getInstance().displayImage(mentor?.avatar, avatarImage, imageOptions)
        }
        nameText?.text = mentor?.name
        val defaultBadge = BadgeResourceMapper.map(mentor?.badge)
        // The badge is cleared when the mapper returns null, so a recycled holder does not keep
        // the previous mentor's badge.
        if (defaultBadge == null) {
            badgeImage?.setImageBitmap(null)
        } else {
            badgeImage?.setImageResource(defaultBadge)
        }
        titleText?.text = mentor?.title
        val description = mentor?.description
        // A null or empty description hides the view entirely (GONE), so it takes no space.
        descriptionText?.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        descriptionText?.text = mentor?.description
        // New adapters are built on every bind rather than updating existing ones.
        tagsRecycler?.adapter = MentorTagAdapter(mentor?.tags)
        labelsRecycler?.adapter = SkillAdapter(mentor)
        // Cleared on every bind so text from a previously bound mentor does not remain.
        extraText?.text = null
        // A null description here makes the info line hold only the stats text. The home page
        // variant adds the description first.
        TextViewUtils.load(infoText, buildInfoText(mentor, null))
        updatePriceViews(mentor)
        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between online and offline mentors.
        onlineBadge?.visibility = if (online) View.VISIBLE else View.INVISIBLE

        // The listener captures this bind's mentor, source and test values.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The card id is read here, but nothing is done with it.
                mentor?.cardId?.length
                // Events are recorded only when source is exactly "home_tutor_special" and
                // clickTestControl is true. Then "clickfeed" is always recorded, and
                // "clickfeedtop10" also when clickTest is below 10. For example, 3 records both
                // and 12 records only the first.
                if (source == "home_tutor_special") {
                    if (clickTestControl) {
                        AbTesting.record("clickfeed")
                        if (clickTest < 10) AbTesting.record("clickfeedtop10")
                    }
                }
            }
        })
    }

    /**
     * Home page binding. It matches updateView except that it wires the dislike button and routes
     * the description into the info line through updateInfo, with no separate description view.
     */
    fun updateViewForHomePage(
        mentor: Mentor?,
        online: Boolean,
        source: String? = null,
        eventType: String? = null,
        eventClickType: String? = null,
        eventClickSource: String? = null,
        clickTest: Int = 0,
        clickTestControl: Boolean = false,
        llc: String? = null
    ) {
        if (avatarImage != null) {
            ImageLoader.getInstance().displayImage(mentor?.avatar, avatarImage, imageOptions)
        }
        nameText?.text = mentor?.name
        val defaultBadge = BadgeResourceMapper.map(mentor?.badge)
        if (defaultBadge == null) {
            badgeImage?.setImageBitmap(null)
        } else {
            badgeImage?.setImageResource(defaultBadge)
        }
        titleText?.text = mentor?.title
        dislikeButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val context: Context = itemView.context
                // The popup gets the holder's mentorId and the bound mentor's card id, and is
                // anchored on the dislike button with a fixed label.
                val dislikeFeedbackView = DislikeFeedbackView(mentorId, mentor?.cardId, context)
                dislikeFeedbackView.show(dislikeButton, "\u4e0d\u611f\u5174\u8da3")
            }
        })
        tagsRecycler?.adapter = MentorTagAdapter(mentor?.tags)
        labelsRecycler?.adapter = SkillAdapter(mentor)
        extraText?.text = null
        // Unlike updateView, this shows the info icon and prefixes the description to the stats
        // text.
        updateInfo(mentor)
        updatePriceViews(mentor)
        onlineBadge?.visibility = if (online) View.VISIBLE else View.INVISIBLE

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The card id is read here, but nothing is done with it.
                mentor?.cardId?.length
                if (source == "home_tutor_special") {
                    if (clickTestControl) {
                        AbTesting.record("clickfeed")
                        if (clickTest < 10) AbTesting.record("clickfeedtop10")
                    }
                }
            }
        })
    }

    private fun updateInfo(mentor: Mentor?) {
        val description = mentor?.description
        // The icon's visibility uses the same null-or-empty test that buildInfoText uses to decide
        // on the prefix, so the icon appears only when a description does.
        infoIcon?.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        TextViewUtils.load(infoText, buildInfoText(mentor, description))
    }

    /**
     * A non-empty description comes first, followed by a separator, then the stats text. With no
     * description the result is the stats text alone.
     */
    private fun buildInfoText(mentor: Mentor?, description: String?): String {
        val builder = StringBuffer()
        if (!description.isNullOrEmpty()) {
            // A trailing space and separator character are appended, so the stats text follows
            // directly after.
            builder.append("$description \u00B7 ")
        }
        // The stats text comes from SearchMentorViewHolder's shared builder, so both card types
        // format statistics the same way.
        val statsText = SearchMentorViewHolder.buildStatsText(mentor)
        builder.append(statsText)
        return builder.toString()
    }

    @SuppressLint("SetTextI18n")
    private fun updatePriceViews(mentor: Mentor?) {
        // Two layouts are possible. One is a limited-offer layout with a price, a unit and an
        // optional remaining count. The other is a fallback with either an hourly price or a free
        // label.
        val priceInfo = mentor?.priceInfo
        // True only when enabled is exactly true; a null priceInfo, a null enabled or false all
        // give false.
        val priceEnabled = priceInfo?.enabled in listOf(true)
        val priceLimit = priceInfo?.limit
        // A missing remaining count counts as 0, so when a limit is set, an unknown remaining
        // count selects the fallback layout.
        val priceRemaining = priceInfo?.remaining ?: 0
        // Example: enabled with limit 5 and remaining 0 takes the fallback; enabled with a null
        // limit takes the offer layout.
        if (!priceEnabled || priceLimit != null && (priceLimit <= 0 || priceRemaining <= 0)) {
            remainingText?.visibility = View.GONE
            priceUnitText?.visibility = View.GONE
            priceText?.visibility = View.GONE
            val price = priceInfo?.price
            // With a price, the fallback shows it with a currency prefix; with no price, it shows
            // the free label instead.
            if (price != null) {
                hourlyPriceText?.visibility = View.VISIBLE
                freePriceText?.visibility = View.GONE
                val priceString = PriceFormatter.formatPrice(price)
                hourlyPriceText?.text = "\u00A5$priceString"
            } else {
                hourlyPriceText?.visibility = View.GONE
                freePriceText?.visibility = View.VISIBLE
            }
        } else {
            // Only a positive limit with stock left shows the count. Example: limit 5 and
            // remaining 3 shows 3; a null limit hides the count but still shows the price.
            if (priceLimit != null && priceLimit > 0 && priceRemaining > 0) {
                remainingText?.visibility = View.VISIBLE
                remainingText?.text = "\u5269$priceRemaining\u5355"
            } else {
                remainingText?.visibility = View.GONE
            }
            priceUnitText?.visibility = View.VISIBLE
            priceText?.visibility = View.VISIBLE
            // priceInfo is non-null here, because priceEnabled can only be true when it exists;
            // its price field may still be null.
            val formattedPrice = PriceFormatter.formatPrice(priceInfo?.price)
            priceText?.text = "\u00A5$formattedPrice"
            hourlyPriceText?.visibility = View.GONE
            freePriceText?.visibility = View.GONE
        }
    }
}
