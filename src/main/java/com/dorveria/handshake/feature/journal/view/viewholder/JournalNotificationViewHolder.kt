/*
 * Notice row in the journal list. The close icon posts PageIndex and the message posts PageOffset
 * on RxBus, both carrying the index given at construction. Listeners are attached once in init,
 * and bind does nothing.
 */
package com.dorveria.handshake.feature.journal.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.journal.request.PageIndex
import com.dorveria.handshake.journal.request.PageOffset
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class JournalNotificationViewHolder(view: View, index: Int) : BaseViewHolder(view) {
    private val iconView = findView(R.id.view_close_button) as ImageView?
    private val messageView = findView(R.id.view_message) as TextView?
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            // One listener serves both views, so it dispatches on the view id; any other id is
            // ignored.
            when (viewId) {
                R.id.view_close_button -> {
                    RxBus.post(PageIndex(index))
                }
                R.id.view_message -> {
                    RxBus.post(PageOffset(index))
                }
            }
        }
    }

    init {
        iconView?.setOnClickListener(clickListener)
        messageView?.setOnClickListener(clickListener)
    }

    fun bind() {

    }

}
