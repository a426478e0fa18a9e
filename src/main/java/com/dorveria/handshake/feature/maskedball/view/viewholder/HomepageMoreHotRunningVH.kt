/*
 * Shows the homepage "more" entry for running rooms: tapping its button creates a
 * ListenRoomListFragment with the page name "home_talking_all" and posts its show event.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment

class HomepageMoreHotRunningVH(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Looked up by my_profession_text_view; if the layout lacks that view, the row has no tap
     * action.
     */
    private val moreButton: TextView? = findView(R.id.my_profession_text_view)

    init {
        moreButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View?) {
                ListenRoomListFragment.newInstance(sensorsPageName = "home_talking_all").postShowEvent()
            }
        })
    }
}
