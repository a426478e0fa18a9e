/*
 * Same tip as FirstTipPopup, built on the same layout and dimensions but worded from the room-list
 * string resources. init applies a transparent background and the texts, and showAbove lifts the
 * full-width window above the anchor.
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

class SecondTipPopup(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.tip_first_user_entry, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    context.resources.getDimensionPixelOffset(R.dimen.tip_popup_height),
    true
) {
    /**
     * Pixel gap between the tip's bottom edge and the anchor's top, used by showAbove.
     */
    private val offset = context.resources.getDimensionPixelOffset(R.dimen.tip_popup_margin_offset)

    init {
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
        setupTexts()
    }

    private fun setupTexts() {
        contentView?.apply {
            findViewById<TextView?>(R.id.tv_tip_title)?.text =
                resources.getString(R.string.maskedball_display_in_room_list)
            findViewById<TextView?>(R.id.tv_tip_content)?.text =
                resources.getString(R.string.maskedball_location_in_room_list)
        }
    }

    /** Shows the tip above the anchor, aligned with the anchor's left edge. */
    fun showAbove(anchor: View) {
        // The window spans the full width, so x stays 0 and only the start margin moves the bubble
        // sideways. An anchor of 100, a popup of 200 and an offset of 20 give -320, ending the tip
        // 20 px above the anchor.
        val yOffset = -anchor.height - height - offset
        (contentView?.findViewById<View>(R.id.layout_tip_popup)?.layoutParams as? ConstraintLayout.LayoutParams)?.setMarginStart(
            anchor.left
        )
        showAsDropDown(anchor, 0, yOffset)
    }
}
