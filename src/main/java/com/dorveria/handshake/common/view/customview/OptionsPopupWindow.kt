/*
 * Shows a popup list of string options next to an anchor view. Picking an option dismisses the
 * popup and posts FilterParams with the event type and the chosen title on RxBus. show builds a
 * ListPopupAdapter that calls back into itemClickCallBack. It then measures the content to decide
 * whether the list fits below the anchor or must open above it, and right-aligns the popup with
 * the anchor. Subclasses can override the item layout and the click handling.
 */
package com.dorveria.handshake.common.view.customview

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.adapter.ListPopupAdapter
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.homepage.view.util.MeasureSpecUtils
import com.dorveria.handshake.workflow.filter.FilterParams
import com.dorveria.handshake.tracking.SensorsEventParams

open class OptionsPopupWindow(val eventType: Int?, context: Context, private val dismissable: Boolean) : PopupWindow(WRAP_CONTENT, WRAP_CONTENT) {

    init {
        isFocusable = true
        val mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        contentView = mLayoutInflater?.inflate(R.layout.options_popup_window, null)
    }

    open fun itemClickCallBack(title: String) {
        this.dismiss()
        RxBus.post(FilterParams(eventType, title))
    }

    fun show(anchor: View?,
             title: String? = null,
             options: Array<String>,
             tracker: SensorsEventParams? = null,
             screenName: String? = null
    ) {
        if (anchor == null) return
        val rv = contentView.findViewById<RecyclerView>(R.id.rv_filter)
        rv?.adapter = ListPopupAdapter(title, options, dismissable, ::itemClickCallBack, tracker, screenName, getLayoutResId())
        // The window is WRAP_CONTENT, so the content must be measured here; its measured size
        // feeds both the fit check and the horizontal offset.
        contentView?.measure(MeasureSpecUtils.getMeasureSpec(width), MeasureSpecUtils.getMeasureSpec(height))
        setBackgroundDrawable(ContextCompat.getDrawable(contentView.context, R.drawable.drop_down_popup_window));

        val popupWindowWidth = contentView.measuredWidth
        val context = contentView.context
        val offset = calculatePopupOffset(context, anchor, contentView.measuredHeight)
        // A zero offset means the list fits below the anchor, so it drops down with a 4dp gap.
        // Otherwise it is moved above the anchor and raised a further 4dp.
        val toShowAtTop = offset == 0
        val dy =
                if (toShowAtTop)
                    offset + DisplayUtils.dpToPx(4f)
                else
                    offset - DisplayUtils.dpToPx(4f)

        animationStyle = if (toShowAtTop) {
            R.style.DropDownFadeInFromTopToBottomAnimation
        } else {
            R.style.DropDownFadeInFromBottomToTopAnimation
        }

        // With START gravity, an x of anchor width minus popup width lines up the right edges; for
        // example, an anchor of 300 and a popup of 500 give -200.
        PopupWindowCompat.showAsDropDown(this, anchor, anchor.width - popupWindowWidth, dy, Gravity.START)
    }

    private fun calculatePopupOffset(context: Context, anchor: View, contentHeight: Int): Int {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // For example, an anchor at y 1700 with height 100, 400px of content and a 2000px screen
        // gives 2200, which is more than 2000, so the offset is -500 and the popup moves above the
        // anchor.
        val offset = -(anchor.measuredHeight + contentHeight)
        val yAdjustedForExceedsHeight = if ((location[1] + anchor.measuredHeight + contentHeight) > context.resources.displayMetrics.heightPixels) {
            offset
        } else {
            0
        }
        return yAdjustedForExceedsHeight
    }

    /**
     * Subclasses override this to supply the row layout passed to ListPopupAdapter.
     */
    open fun getLayoutResId(): Int {
        return R.layout.item_popup_filter
    }
}
