package com.dorveria.handshake.feature.maskedball.view.popwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R

/**
 * Tip shown above the speak card button when the user has no speak card.
 */
class NoSpeakCardPopupWindow(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.popup_speak_card_tip, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    init {
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
        contentView?.findViewById<TextView>(R.id.tv_speak_card_tip)?.setText(R.string.no_speak_card_tip)
    }

    fun show(anchorView: View) {
        // Measured first so the tip can sit right above the anchor.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        showAsDropDown(anchorView, 0, -(anchorView.height + contentView.measuredHeight))
    }
}
