/*
 * Shows a one-button delete popup near a list item and reports the tap through RxBus instead of
 * deleting anything itself. show inflates pop_up_window and reads the popup height.
 * showPopupWindow then sizes the window and wires deleteButton. On tap it posts NamedId for
 * "collection" or DeletePartyEvent for "application", each carrying pageId and targetId, and then
 * dismisses. Any other targetType posts nothing and only dismisses. The window is offset
 * horizontally by half the leftover screen width and placed below or above the source depending on
 * room at the bottom of the screen.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.DeletePartyEvent
import com.dorveria.handshake.feature.maskedball.model.event.NamedId

/**
 * 只有删除操作, 回一个事件, 让接收方删掉
 */
object DeletePopupWindowHelper {

    fun show(view: View, pageId: Int, targetType: String, targetId: String) {
        val context = view.context
        // The height is read here and passed along because showPopupWindow uses it for both the
        // window size and the flip test.
        val popupHeight = context.resources.getDimensionPixelSize(R.dimen.pop_window_height)
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.pop_up_window, null)

        showPopupWindow(view, layout, popupHeight, pageId, targetType, targetId)
    }

    private fun showPopupWindow(source: View,
                                contentView: View,
                                popupHeight: Int,
                                pageId: Int,
                                targetType: String,
                                targetId: String) {
        val context = source.context
        val popupWidth = context.resources.getDimensionPixelSize(R.dimen.pop_window_width)
        // The last argument makes the popup window focusable.
        val popupWindow = PopupWindow(contentView, popupWidth, popupHeight, true)
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context,
            R.color.bg_pop_window))
        contentView.findViewById<TextView>(R.id.deleteButton).setOnClickListener(
            object : GKOnClickListener() {
                override fun onViewClicked(containerId: Int, view: View?) {
                    when (targetType) {
                        "collection" -> RxBus.post(NamedId(pageId, targetId))
                        "application" -> RxBus.post(DeletePartyEvent(pageId, targetId))
                    }
                    popupWindow.dismiss()
                }
            })

        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // For example, a 1080 px wide screen and a 400 px popup give xOffset 340, measured from
        // the source's left edge by showAsDropDown.
        val xOffset = (displayMetrics.widthPixels - popupWidth) / 2

        val viewLocation = IntArray(2)
        source.getLocationOnScreen(viewLocation)
        // For example, with the source at y 1800, measuredHeight 200, popupHeight 150 and screen
        // height 1920: 1800 + 150 + 100 = 2050 > 1920, so moveToUp is true and yoffset is -250.
        // Measured from the source's bottom at 2000, the popup top lands at 1750, which is 50 px
        // above the source. Otherwise the offset is -100, so the popup top sits at the source's
        // vertical middle.
        val moveToUp = (viewLocation[1] + popupHeight + source.measuredHeight / 2
                > displayMetrics.heightPixels)
        val yoffset = if (moveToUp) {
            -(source.measuredHeight / 2 + popupHeight)
        } else {
            -(source.measuredHeight / 2)
        }
        popupWindow.showAsDropDown(source, xOffset, yoffset.toInt())
    }
}
