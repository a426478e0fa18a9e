/*
 * Shows a one-off tip bubble under an anchor view, shifted 35 dp left of the anchor's left edge.
 * Each call inflates a new layout and builds a new focusable wrap-content window, so nothing is
 * kept between calls.
 */
package com.dorveria.handshake.feature.maskedball.view.popwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.homepage.view.util.MeasureSpecUtils

object OutlookTipPopup {

    fun show(context: Context, anchor: View?) {
        // A null anchor or a missing inflater service ends the call with nothing shown.
        anchor ?: return
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater ?: return
        val contentView = inflater.inflate(
            R.layout.layout_outlook_tip,
            null
        )
        val popupWindow = PopupWindow(
            contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        contentView?.measure(
            MeasureSpecUtils.makeMeasureSpec(popupWindow.width),
            MeasureSpecUtils.makeMeasureSpec(popupWindow.height)
        )
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent))
        // With START gravity the x offset counts from the anchor's left edge, and a y offset of 0
        // puts the tip directly below it.
        PopupWindowCompat.showAsDropDown(
            popupWindow,
            anchor,
            -DisplayUtils.dpToPx(35f),
            0,
            Gravity.START
        )
    }
}
