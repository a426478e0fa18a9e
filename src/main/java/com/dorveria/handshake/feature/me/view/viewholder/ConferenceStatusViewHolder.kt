/*
 * Shows a conference status line in a list row: it tints the status text and picks one of two
 * labels by comparing the bound room's topic and chat ids with the conference that
 * ConferenceHelper reports as current.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.model4.RoomSessionInfo

class ConferenceStatusViewHolder protected constructor() : BaseViewHolder(null) {

    private var mStatusView: TextView? = null

    fun bindConference(info: RoomSessionInfo?) {
        mStatusView?.apply {
            TextViewUtils.setTextColorResource(this, R.color.gk_indigo_300)
        }
        mStatusView?.text = getLinkStatus(info?.topicId, info?.roomChatId)
    }

    private fun getLinkStatus(topicId: String?, roomChatId: String?): String {
        ConferenceHelper.currentConference()?.apply {
            // The in-call label is returned only when both ids equal those of the current
            // conference; a mismatch or no current conference gives the join prompt.
            if (topicId == this.topicId && chatId == roomChatId) {
                return "连麦通话中"
            }
            return "连麦中请接入"
        }
        return "连麦中请接入"
    }

}
