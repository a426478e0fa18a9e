/*
 * Renders one indicator option and styles it by its selected flag. On tap it posts a TypedItem
 * that pairs the adapter's pageId with the option's item view type.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.workflow.TypedTextItem
import com.dorveria.handshake.workflow.filter.TypedItem

class IndicatorViewHolder(
    itemView: View,
    private val pageId: Int
) : BaseViewHolder(itemView) {

    private val label: TextView? = findView(R.id.label)
    private val checkIcon: ImageView? = findView(R.id.check_icon)

    fun bind(indicator: TypedTextItem) {
        label?.text = indicator.text
        // Selected items get the main color, 16.3 sp text and a visible check. Others get
        // text_primary, 14.4 sp and a check set to INVISIBLE, which keeps its layout space so the
        // label does not shift.
        val color = if (indicator.selected) ContextCompat.getColor(itemView.context, R.color.main) else ContextCompat.getColor(itemView.context, R.color.text_primary)
        label?.setTextColor(color)
        label?.textSize = if (indicator.selected) 16.3f else 14.4f
        checkIcon?.visibility = if (indicator.selected) View.VISIBLE else View.INVISIBLE
        // Rebuilt per bind so the event carries this item's view type along with the adapter's
        // pageId.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(pos: Int, view: View) {
                RxBus.post(TypedItem(pageId, indicator.itemViewType))
            }
        })
    }
}
