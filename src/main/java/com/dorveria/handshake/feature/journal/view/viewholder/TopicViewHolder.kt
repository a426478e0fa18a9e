/*
 * Header row of the journal list whose bindTopic writes one fixed caption; the 200 in it is
 * literal text, not read from JournalViewHolder's REQUIRED_COUNT.
 */
package com.dorveria.handshake.feature.journal.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class TopicViewHolder(view: View) : BaseViewHolder(view) {
    private val titleView = findView(R.id.view_title) as TextView?

    @SuppressLint("SetTextI18n")
    fun bindTopic() {
        titleView?.text = "一个主题，每期达到200人想聊，队长就会组局"
    }
}
