/*
 * Binds a home-screen card for a topic about to start: minutes until start, start time, a flag for
 * certain crowd types, the title in an optional color, the sign-up count with rotating tags, and a
 * fold or unfold group action row. bind stores the item first, and the row click listener set up
 * at construction reads it to open the detail fragment, so clicks before any bind do nothing. Tags
 * are rebuilt on each bind, and the group action posts a PlaceholderEventF on the event bus.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.HighlightTextCleaner
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventF
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.model4.EventApplication
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class HomePageBeginSoonViewHolder(view: View) : BaseViewHolder(view) {

    private val container: ConstraintLayout? =
        findView(R.id.layoutRoot) as ConstraintLayout?
    private val minutesView: TextView? =
        container?.findViewById(R.id.tvMinutes)
    private val dateView: TextView? =
        container?.findViewById(R.id.tvDate)
    private val statusIcon: ImageView? =
        container?.findViewById(R.id.flagIcon)
    private val titleView: TextView? =
        container?.findViewById(R.id.tvTitle)
    /**
     * Captured once at construction so a recycled holder can restore the layout's own title colors
     * when a later bind passes no color resource.
     */
    private val defaultTitleColors = titleView?.textColors
    private val countView: TextView? =
        container?.findViewById(R.id.tvCount)
    private val tagFlipper: ViewFlipper? =
        container?.findViewById(R.id.flipperTag)
    private val dividerView: View? =
        findView(R.id.viewDivider)
    private val actionView: TextView? =
        findView(R.id.tvGroupAction) as TextView?

    private var topicLite: EventApplication? = null

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                topicLite?.let {
                    it.id?.let { id ->
                        MaskedBallDetailFragment
                            .newInstance(
                                topicId = id,
                                sourceName = "home_about_to_start"
                            )
                            .postShowEvent()
                    }
                }
            }
        })
    }

    /**
     * Stores the item first so clicks target it, then fills the topic fields, then the group
     * action row. topicNameTextColor is a color resource id, resolved through the context.
     */
    fun bind(
            topicLite: EventApplication, signUped: Boolean,
            updateGroupAction: Boolean, foldGroup: Boolean,
            groupActionText: String?, topicNameTextColor: Int?
    ) {
        this.topicLite = topicLite

        updateTopicInfo(topicLite, topicNameTextColor)

        updateViewShadow(
            signUped, updateGroupAction,
            foldGroup, groupActionText
        )
    }

    @SuppressLint("SetTextI18n")
    private fun updateTopicInfo(topicLite: EventApplication, topicNameTextColor: Int?) {
        minutesView?.let {
            // Counts down to the start against the server-supplied current time rather than the
            // device clock.
            val minutes = minutesBetween(topicLite.dateStarted, topicLite.dateNow)
            it.text = "$minutes"
        }

        dateView?.let {
            val dateInfo = ChatDateFormatter.parseChatDateInfo(topicLite.dateStarted)
            it.text = "${dateInfo?.hourMinute}开麦"
        }
        statusIcon?.visibility =
                if (topicLite.crowdType == "open" || topicLite.crowdType == "audible") View.VISIBLE else View.GONE

        titleView?.let {
            if (topicNameTextColor != null) {
                it.setTextColor(ContextCompat.getColor(itemView.context, topicNameTextColor))
            } else {
                defaultTitleColors?.let { colors -> it.setTextColor(colors) }
            }
            it.text = topicLite.name?.trim()
        }

        // A missing count is treated as zero, and zero or fewer hides both the count and the tag
        // flipper, skipping tag inflation.
        val signUpCount = topicLite.realApplyCount ?: 0
        if (signUpCount <= 0) {
            countView?.visibility = View.GONE
            tagFlipper?.visibility = View.GONE
        } else {
            countView?.visibility = View.VISIBLE
            tagFlipper?.visibility = View.VISIBLE
            countView?.let {
                val signedUser = signUpCount.toString()
                it.text = "$signedUser 人报名  ･  "
            }

            updateTags(topicLite, tagFlipper)
        }
    }

    /**
     * Returns the whole minutes by which start is later than end, rounded to nearest: start
     * 10:30:00 and end 10:17:20 differ by 760000 ms, 12.67 minutes, giving 13. Returns 0 when
     * either string is null or empty, fails to parse, or when start is not after end.
     */
    private fun minutesBetween(start: String?, end: String?): Int {
        if (start.isNullOrEmpty() || end.isNullOrEmpty()) {
            return 0
        }
        // A new formatter per call, using the default locale; the pattern expects a time zone
        // offset after the seconds.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
        var date1 = null as Date?
        var date2 = null as Date?
        try {
            date1 = sdf.parse(start)
        } catch (e: ParseException) {
        }

        try {
            date2 = sdf.parse(end)
        } catch (e: ParseException) {
        }

        var minutes = 0
        date1?.let { startDate ->
            date2?.let { endDate ->
                if (startDate.after(endDate)) {
                    val minutesF = (startDate.time - endDate.time) / 60000f
                    minutes = minutesF.roundToInt()
                }
            }
        }
        return minutes
    }

    private fun updateTags(topicLite: EventApplication?, viewFlipper: ViewFlipper?) {
        // The flipper is stopped and emptied before refilling, so tags from an earlier binding
        // don't pile up in a recycled row.
        viewFlipper?.let { resetFlipper(it) }

        topicLite?.let {
            val tags = it.applyTags
            if (tags != null) {
                val layoutInflater = viewFlipper?.context
                        ?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                        as LayoutInflater?

                for (tag in tags) {
                    // Inflated with no parent; each tag layout is then added to the flipper
                    // directly.
                    val tagLayout =
                            layoutInflater?.inflate(R.layout.item_journal_tag, null)
                                    as ConstraintLayout?
                    tagLayout?.let { layout ->
                        val tagView = layout.findViewById<TextView>(R.id.tvTag)
                        tagView?.let { tv ->
                            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.color_9B9B9B))
                            tv.text =
                                    HighlightTextCleaner.stripHighlightMarkup(tag.value)
                            viewFlipper?.addView(layout)
                        }
                    }
                }
                // Flipping starts only after every tag is added, at the interval resetFlipper
                // picked.
                viewFlipper?.startFlipping()
            }
        }

    }

    private fun resetFlipper(flipper: ViewFlipper) {
        flipper.stopFlipping()
        flipper.removeAllViews()
        // Draws its interval the same way as HomeSignUpMaskedBallItemViewHolder, 5 to 12 seconds.
        flipper.flipInterval = HomeSignUpMaskedBallItemViewHolder.randomDelayMillis()
    }

    /**
     * Shows the group action only when the user signed up and the caller asked for it. When
     * folded, the divider hides, the label takes the fixed collapse literal and the view is marked
     * selected; otherwise the divider shows with groupActionText. In any other case both views
     * hide and the click listener is cleared.
     */
    private fun updateViewShadow(
            signUped: Boolean, updateGroupAction: Boolean,
            fold: Boolean, groupActionText: String?
    ) {
        if (signUped && updateGroupAction) {
            dividerView?.visibility = if (fold) View.GONE else View.VISIBLE
            actionView?.let {
                it.visibility = View.VISIBLE
                it.text = if (fold) "收起" else groupActionText
                it.isSelected = fold
                it.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, view: View) {
                        RxBus.post(PlaceholderEventF())
                    }
                })
            }
        } else {
            dividerView?.visibility = View.GONE
            actionView?.let {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
        }
    }
}
