/*
 * Shows a tooltip popup near an anchor view; tapping its text dismisses it. The content is
 * measured before showing, so its height can lift the popup above the anchor.
 */
package com.dorveria.handshake.feature.meet.controller.helper

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.html.DisplayUtils as ScreenUtils
import com.dorveria.handshake.feature.homepage.view.util.MeasureSpecUtils as MeasureSpecs

object MeetDetailPopupWindowUtils{
    /**
     * 在锚点view附近弹出提示框，点击提示后关闭
     */
    fun showCallTipsWindow(context: Context, view: View?, text: String) {
        // Without an anchor no popup is built.
        if (view == null) {
            return
        }
        val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        if (inflater != null) {
            val v = inflater.inflate(R.layout.layout_add_mentor_tooltip, null)
            val tipTextView =
                    v?.findViewById<TextView>(R.id.layout_add_mentor_tooltip_text)
            // The popup is created focusable.
            val popupWindow = PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            tipTextView?.text = text
            tipTextView?.setOnClickListener {
                popupWindow.dismiss()
            }
            // The content is measured against the popup's WRAP_CONTENT width and height, so
            // measuredHeight is known before the window is shown.
            v?.measure(
                    MeasureSpecs.getMeasureSpec(popupWindow.width),
                    MeasureSpecs.getMeasureSpec(popupWindow.height)
            )
            popupWindow.setBackgroundDrawable(ResourceUtils.getDrawable(context, R.color.clear))
            // The content is offset 40dp along x and pulled up by its own height plus 55dp. For
            // example, a 120px content and dp2px(55f) returning 165 move it 285px up from the
            // anchor's bottom edge.
            PopupWindowCompat.showAsDropDown(
                    popupWindow,
                    view,
                    ScreenUtils.dp2px(40f),
                    -(v.measuredHeight + ScreenUtils.dp2px(55f)),
                    Gravity.START
            )
        }
    }
}
