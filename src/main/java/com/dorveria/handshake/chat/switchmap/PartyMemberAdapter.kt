/*
 * Shows the non-null members of a party room's member list in a RecyclerView, with a compact or
 * regular row layout. The member snapshot is taken from roomDetail at construction and again only
 * when refreshItems is called, so later changes to the room detail stay hidden until that call.
 */
package com.dorveria.handshake.chat.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.partyroom.detail.PartyRoomDetail
import com.dorveria.handshake.blinddate.viewholder.ConferenceMemberViewHolder

/** 聊天室成员列表 */
class PartyMemberAdapter(
        private val roomDetail: PartyRoomDetail?,
        private val compact: Boolean = false
) : RecyclerView.Adapter<ConferenceMemberViewHolder>() {

    /**
     * Replaced as a whole rather than changed in place; empty when roomDetail or its member list
     * is null.
     */
    private var items: List<MemberItem> = emptyList()

    init {
        buildItems()
    }

    private fun getItemLayoutId(): Int =
            if (compact) R.layout.conference_member_item_compact else R.layout.conference_member_item

    private fun buildItems() {
        val list = mutableListOf<MemberItem>()
        // Null entries are dropped, so adapter positions can differ from indexes in the source
        // list.
        roomDetail?.partyMembers?.members?.forEach { member ->
            if (member != null) list.add(MemberItem(member))
        }
        items = list
    }

    /**
     * 重建 items 并通知 RecyclerView 刷新。
     */
    fun refreshItems() {
        buildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConferenceMemberViewHolder {
        val view = LayoutInflaterUtils.inflate(getItemLayoutId(), parent)
        return ConferenceMemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: ConferenceMemberViewHolder, position: Int) {
        // getOrNull keeps an out-of-range position from throwing; in that case the holder receives
        // a null member.
        val member = items.getOrNull(position)?.memberLite
        holder.bind(member, compact, position)
    }

    private class MemberItem(val memberLite: MemberLite)
}
