/*
 * Shows a full-width, focusable tip above an anchor view, with its title and body taken from the
 * citizen-list string resources. The height comes from a dimension resource. init sets a
 * transparent background and fills both texts, so showAbove only has to position the window.
 */
package com.dorveria.handshake.feature.maskedball.view.popwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R

class FirstTipPopup(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.tip_first_user_entry, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    context.resources.getDimensionPixelOffset(R.dimen.tip_popup_height),
    true
) {
    /**
     * Pixel gap kept between the tip's bottom edge and the anchor's top.
     */
    private val offset = context.resources.getDimensionPixelOffset(R.dimen.tip_popup_margin_offset)

    init {
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
        setupTexts()
    }

    private fun setupTexts() {
        contentView?.apply {
            findViewById<TextView?>(R.id.tv_tip_title)?.text =
                resources.getString(R.string.maskedball_display_in_citizen_list)
            findViewById<TextView?>(R.id.tv_tip_content)?.text =
                resources.getString(R.string.maskedball_location_in_citizen_list)
        }
    }

    /** Shows the tip above the anchor, aligned with the anchor's left edge. */
    fun showAbove(anchor: View) {
        // Drop-down placement starts under the anchor. For example, an anchor of 100, a popup of
        // 200 and an offset of 20 give -320, so the tip's bottom ends 20 px above the anchor's
        // top.
        val yOffset = -anchor.height - height - offset
        (contentView?.findViewById<View>(R.id.layout_tip_popup)?.layoutParams as? ConstraintLayout.LayoutParams)?.setMarginStart(
            anchor.left
        )
        showAsDropDown(anchor, 0, yOffset)
    }
}
