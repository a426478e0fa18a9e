package com.dorveria.handshake.feature.homepage.view.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dorveria.handshake.R

/**
 * A small popup under a mentor card's dislike button holding one feedback option. It belongs to the
 * card given by mentorId and cardId; tapping the option closes it.
 */
class DislikeFeedbackView(val mentorId: Int?, val cardId: String?, context: Context) :
    PopupWindow(TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    init {
        contentView.setBackgroundResource(R.color.bgColorPrimary)
        contentView.setOnClickListener { dismiss() }
    }

    fun show(anchor: View?, title: String) {
        (contentView as TextView).text = title
        if (anchor != null) showAsDropDown(anchor)
    }
}
