/*
 * Shows one applied-member row: an avatar image, a text line whose `<em>`-marked parts are
 * coloured, and a divider that can be hidden. `bindItem` is the entry point. It stores the item
 * for the click listener, loads the day or dark icon URL, and picks plain or highlighted text.
 * Highlighting runs in two steps that share the `highlights` list. `stripEmphasis` clears and
 * refills the list, then `buildHighlightedText` turns each entry into a colour span, so the two
 * must run back to back on the same item.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ActionItem
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.isNightModeOrDarkMaskedBall
import com.dorveria.handshake.feature.maskedball.model.chat.resolveColor
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookFragment

class MaskedBallMemberAppliedInfoInnerViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Set only by `bindItem`; the click listener reads it to decide whether a row tap opens the
     * outlook screen.
     */
    var currentItem: ActionItem? = null
        private set

    private val avatarView: ImageView? = findViewById<ImageView>(R.id.avatar_view)
    private val contentView: TextView? = findViewById<TextView>(R.id.content_view)
    private val divider: View? = findViewById<View>(R.id.divider)
    /**
     * Scratch ranges written by `stripEmphasis` and read right away by `buildHighlightedText`;
     * they hold no meaning between binds.
     */
    private val highlights = ArrayList<Highlight>(1)

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(id: Int, view: View) {
            // Both checks must pass; when either fails, the tap does nothing.
            if (OutlookTestChecker.isOutlookTest(currentItem) && UserSession.requireLogin()) {
                OutlookFragment.newInstance(startTrackProperties = "chat_detail_worldview_test").postShowEvent()
            }
        }
    }

    init {
        itemView.setOnClickListener(clickListener)
    }

    /**
     * Returns the icon URL for the image loader, choosing `iconDark` when the view is in night or
     * dark masked-ball mode.
     */
    private fun resolveText(item: ActionItem): String {
        if (itemView.isNightModeOrDarkMaskedBall()) {
            return item.iconDark
        }
        return item.icon
    }

    private fun hasHighlight(item: ActionItem): Boolean {
        val value = item.value ?: return false
        return value.indexOf("<em>") > -1
    }

    // Removes the <em> tags and records the ranges of the emphasized text
    private fun stripEmphasis(item: ActionItem?): StringBuilder {
        // Returns an empty builder when the value is null or has no `<em>`; `bindItem` avoids this
        // by calling only when `hasHighlight` is true.
        return StringBuilder().apply {
            highlights.clear()
            item?.run {
                val value = this.value
                if (value != null) {
                    var p2 = value.indexOf("<em>")
                    if (p2 > 0) append(value.substring(0, p2))
                    var p1 = length
                    // Example: "a<em>bc</em>d" gives text "abcd" with one highlight from 1 to 3
                    // covering "bc". An unclosed `<em>` appends the rest unhighlighted and stops.
                    while (p2 in 0..(value.lastIndex - 1)) {
                        val s1 = p2 + 4
                        val p3 = value.indexOf("</em>", s1)
                        if (p3 < 0) {
                            append(value.substring(s1, value.length))
                            break
                        }
                        val key = value.substring(s1, p3)
                        append(key)
                        val end = length
                        // Skips empty keys (end equals p1) and the literal "?", so those stay
                        // uncoloured.
                        if (end > p1 && key != "?") {
                            highlights.add(Highlight(p1, end, itemView.resolveColor(R.attr.M_TC20)))
                        }
                        val s2 = p3 + 5
                        val p4 = value.indexOf("<em>", s2)
                        if (p4 < 0) {
                            append(value.substring(s2, value.length))
                            break
                        }
                        append(value.substring(s2, p4))
                        p1 = length
                        p2 = value.indexOf("<em>", p4)
                    }
                }
            }
        }
    }

    private fun buildHighlightedText(item: ActionItem): CharSequence {
        val span = SpannableString(stripEmphasis(item))
        highlights.forEach {
            // Falls back to black when `resolveColor` gives null. Inclusive-exclusive matches the
            // end index recorded as `length` after the key.
            span.setSpan(ForegroundColorSpan(it.color ?: Color.BLACK), it.start, it.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    fun bindItem(item: ActionItem, hideDivider: Boolean) {
        this.currentItem = item
        ImageLoader.getInstance().displayImage(resolveText(item), avatarView, BitmapUtils.defaultOptions())
        contentView?.text = if (hasHighlight(item)) buildHighlightedText(item) else item.value
        // Hidden with GONE, so it takes no space, typically for the last row.
        divider?.visibility = if (hideDivider) View.GONE else View.VISIBLE
    }

    private class Highlight(val start: Int, val end: Int, val color: Int?)
}
