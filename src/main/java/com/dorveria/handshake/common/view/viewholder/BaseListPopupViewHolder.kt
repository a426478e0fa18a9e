package com.dorveria.handshake.common.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * One option row of a list popup. When the popup is selectable, the row whose text equals the
 * popup's title (the current choice) is shown selected; the last row hides its divider. A tap is
 * tracked on the screen and handed to the callback.
 */
class BaseListPopupViewHolder(
        view: View,
        private val selectable: Boolean,
        private val screenTracker: SensorsEventParams?,
        private val screenName: String?
) : BaseViewHolder(view) {

    private val nameTextView: TextView? = findView(R.id.tv_name)
    private val dividerView: View? = findView(R.id.divider)

    fun bind(text: String, title: String?, isLast: Boolean, onClick: (String) -> Unit) {
        nameTextView?.text = text
        nameTextView?.isSelected = selectable && text == title
        dividerView?.visibility = if (isLast) View.GONE else View.VISIBLE
        itemView.setOnClickListener {
            SensorsTracker.trackClick(screenTracker?.scene, screenName ?: screenTracker?.pageName, hashMapOf<String, Any>("element_content" to text))
            onClick(text)
        }
    }
}
