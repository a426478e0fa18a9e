/*
 * Each updateView call sets the name and divider and installs a new click listener that captures
 * that call's card, so a recycled row opens the card it was last bound to.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.model4.ParlorInfo

/**
 * 我的客厅卡片：客厅名，点击打开客厅详情页。
 */
class MyParlorListCardViewHolder(itemView: View, columnCount: Int) : BaseViewHolder(itemView) {

    private val lineView = findView<View>(R.id.line)
    /**
     * A missing view leaves nameView null, and the safe call below then skips the name.
     */
    private val nameView = findView(R.id.text_view_name) as TextView?

    fun updateView(card: ParlorInfo?, showLine: Boolean, position: Int) {
        nameView?.text = card?.name
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        lineView?.visibility = if (showLine) View.VISIBLE else View.GONE
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(identifier: Int, view: View?) {
                // A null card or a card without an id makes the tap do nothing.
                val id = card?.id ?: return
                BrowserFragment.newInstance(WebUrlBuilder.buildParlorDetailUrl(id)).postShowEvent()
            }
        })
    }
}
