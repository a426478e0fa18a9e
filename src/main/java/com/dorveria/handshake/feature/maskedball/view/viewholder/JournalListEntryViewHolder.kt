/*
 * Homepage row whose check_in_conditions_text_view opens an AllJournalListFragment created with
 * "wait_checkin_details" and shown through postShowEvent.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.journal.list.AllJournalListFragment

class JournalListEntryViewHolder(
    itemView: View,
) : BaseViewHolder(itemView) {

    init {
        // The !! makes construction throw if the layout lacks this view.
        findView<TextView>(R.id.check_in_conditions_text_view)!!.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View?) {
                AllJournalListFragment.newInstance("wait_checkin_details").postShowEvent()
            }
        })
    }
}
