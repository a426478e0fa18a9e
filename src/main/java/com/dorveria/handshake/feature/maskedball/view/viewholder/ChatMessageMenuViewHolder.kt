/*
 * Binds one row of a chat message menu: it shows the title, hides the divider on the last row, and
 * hands the tapped title to the caller's callback.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

class ChatMessageMenuViewHolder(view: View, params: SensorsEventParams?, tag: String?) : BaseViewHolder(view) {

    private val titleView: TextView? = findView(R.id.chat_message_menu_title_view)
    private val dividerView: View? = findView(R.id.chat_message_menu_divider_view)

    fun updateView(title: String, lastItem: Boolean, itemClickCallBack: (String) -> Unit) {
        titleView?.text = title
        dividerView?.visibility = if (lastItem) View.GONE else View.VISIBLE
        // The listener is replaced on every bind so that a recycled row reports its current title.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                itemClickCallBack(title)
            }
        })
    }

}
