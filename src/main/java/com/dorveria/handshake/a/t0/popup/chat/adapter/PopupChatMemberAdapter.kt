/*
 * Lists chat members, each bound from the member list held by the adapter to a
 * PopupChatMemberViewHolder. The constructor mode is handed unchanged to every holder it creates.
 */
package com.dorveria.handshake.a.t0.popup.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.MatchCandidate
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.popup.view.datahelper.PopupChatDataHelper
import com.dorveria.handshake.feature.popup.view.viewholder.PopupChatMemberViewHolder

class PopupChatMemberAdapter(dataHelper: PopupChatDataHelper, private val mode: Int) : RecyclerView.Adapter<PopupChatMemberViewHolder>() {

    /**
     * Read once at construction; later reassigning dataHelper.ongoingMembers does not change this
     * reference.
     */
    private var members: List<MatchCandidate>? = dataHelper.ongoingMembers

    override fun onBindViewHolder(viewHolder: PopupChatMemberViewHolder, position: Int) {
        viewHolder.bind(members?.getOrNull(position))
    }

    /**
     * A null member list shows as zero rows.
     */
    override fun getItemCount(): Int = members?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupChatMemberViewHolder {
        val view = LayoutInflaterUtils.inflate(
            R.layout.item_popup_chat_member,
            parent
        )
        return PopupChatMemberViewHolder(view, mode)
    }
}
