/*
 * Binds one journal to a title view whose background and text color show the liked state. Taps
 * become JournalEvents on RxBus tagged with the owning page's id, and the fragment whose id
 * matches makes the request.
 */
package com.dorveria.handshake.feature.follow.journal

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.html.TextViewUtils as ViewUtils
import com.dorveria.handshake.content.model.JournalModel
import com.dorveria.handshake.feature.common.model.helper.LoginHelper

class JournalViewHolder(itemView: View, private val pageId: Int) : BaseViewHolder(itemView) {

    /**
     * Set by bind and read by the click listener and refreshItem, so refreshItem repaints from
     * this same model after it changes.
     */
    private var item: JournalModel? = null
    private val titleView = findView(R.id.journal_tv) as TextView?

    init {
        titleView?.setOnClickListener(object: GKOnClickListener(){
            override fun onViewClick(viewId: Int, view: View?) {
                // Taps do nothing unless LoginHelper.checkLogin passes, and items without an id
                // post nothing.
                if (!LoginHelper.checkLogin()) return
                item?.also { journal ->
                    journal.id()?.also {
                        val isLike = journal.isLiked()
                        // The last argument is true unless isLiked is true: a liked item gives
                        // false (unlike), while false or null gives true (like).
                        RxBus.post(JournalEvent(pageId, it, isLike.takeIf { it != null && it && true } == null))
                    }
                }
            }
        })
    }

    fun refreshItem() {
        applyState(item?.isLiked())
    }

    fun requestLayout() {
        itemView.requestLayout()
    }

    fun bind(journal: JournalModel?){
        item = journal
        // bind state
        applyState(journal?.isLiked())

        // bind title
        titleView?.text = journal?.title()
    }

    private fun applyState(isLike: Boolean?) {
        titleView?.also {
            // bg
            it.setBackgroundResource(if (isLike == true) R.drawable.bg_follow_journal_selected else R.drawable.bg_follow_journal)
            // font color
            ViewUtils.setTextColorRes(it, if (isLike == true) R.color.color_ebeaee else R.color.color_1c1626)
        }
    }
}
