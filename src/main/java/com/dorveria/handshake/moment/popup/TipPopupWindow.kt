/*
 * Shows a small focusable popup under an anchor view with a user's nickname, location label and a
 * gender-styled age badge. show stores the user and anchor, then updateContent fills the views,
 * measures the content, moves the arrow and displays the popup. State persists between calls.
 */
package com.dorveria.handshake.moment.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.model3.UserInfo
import com.dorveria.handshake.chat.listener.UserNameFormatter.getDisplayName

class TipPopupWindow(context: Context, alignStart: Boolean, alignEnd: Boolean) :
    PopupWindow(LayoutInflater.from(context).inflate(R.layout.popup_tip, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    private var alignStart_ = false
    private var alignEnd_ = false

    private val titleView: TextView?
    private val countView: TextView?
    private val subtitleView: TextView?
    private val arrowView: ImageView?
    private var item: UserInfo? = null
    /**
     * Set only by show; updateContent dereferences it with !!, so it must run through show.
     */
    private var anchorView: View? = null

    init {
        this.alignStart_ = alignStart
        this.alignEnd_ = alignEnd
        titleView = contentView.findViewById(R.id.tv_nickname)
        subtitleView = contentView.findViewById(R.id.tv_time)
        countView = contentView.findViewById(R.id.tv_count)
        arrowView = contentView.findViewById(R.id.iv_arror)
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
    }

    fun show(view: View, item: UserInfo?) {
        this.item = item
        this.anchorView = view
        updateContent()
    }

    private fun updateContent() {
        contentView.takeIf { it != null }?.let { mMenuView ->

            titleView?.text = item?.nickname
            subtitleView?.text = item?.let { getDisplayName(it) }

            // Hidden when the label is null or blank, so no empty row takes space.
            subtitleView?.let {
                val displayName = item?.let { getDisplayName(it) }
                it.visibility = if (displayName.isNullOrBlank()) View.GONE else View.VISIBLE
            }

            // Gender 1 and 0 set a colour and a 10dp icon; any other value keeps the badge styling
            // from the layout or an earlier call.
            when (item?.gender) {
                1 -> {
                    countView?.let {
                        TextViewUtils.setTextColorResource(it, R.color.common_loading_background)
                    }
                    val drawable = mMenuView.context.getDrawable(R.drawable.icon_gender_m)
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // first.
                    drawable?.setBounds(0, 0, DisplayUtils.dpToPx(10f), DisplayUtils.dpToPx(10f))
                    countView?.setCompoundDrawables(drawable, null, null, null)
                }
                0 -> {
                    countView?.let {
                        TextViewUtils.setTextColorResource(it, R.color.common_pink)
                    }
                    val drawable = mMenuView.context.getDrawable(R.drawable.icon_gender_f)
                    drawable?.setBounds(0, 0, DisplayUtils.dpToPx(10f), DisplayUtils.dpToPx(10f))
                    countView?.setCompoundDrawables(drawable, null, null, null)
                }
            }
            // A null item or null curAge leaves the badge text empty.
            countView?.text = item?.curAge?.toString()

            // 获取自身的长宽高
            mMenuView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            // The popup is not laid out yet, so the width comes from the UNSPECIFIED measure
            // above.
            val popupWidth = mMenuView.measuredWidth

            // Content 200 px wide under a 60 px anchor puts the arrow at x = 40; alignEnd sets -40
            // and wins if both flags are set.
            if (alignStart_) {
                arrowView?.x = (popupWidth / 2f - anchorView!!.width)
            }
            if (alignEnd_) {
                arrowView?.x = -(popupWidth / 2f - anchorView!!.width)
                // Shifts the popup left by half the anchor width, using integer division, and up
                // 25 px.
                showAsDropDown(
                    anchorView,
                    -anchorView!!.width/2, -25
                )
            } else {
                // Centres the popup on the anchor: with 200 and 60 the offset is -(140)/2 = -70,
                // so the popup's middle falls on the anchor's middle.
                showAsDropDown(
                    anchorView,
                    -(popupWidth - anchorView!!.width) / 2, -25
                )
            }
        }

    }


}
