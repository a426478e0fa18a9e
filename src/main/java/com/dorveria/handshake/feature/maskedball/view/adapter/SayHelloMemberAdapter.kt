/*
 * Shows the members of a MemberSelectionData in a RecyclerView. Each row is bound with whether
 * that same helper currently contains the member, so the helper is both the row source and the
 * record of what is selected.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.model.datahelper.MemberSelectionData
import com.dorveria.handshake.feature.maskedball.view.viewholder.SayHelloMemberViewHolder

class SayHelloMemberAdapter(
        private val sourcePage: Int,
        private val dataHelper: MemberSelectionData,
        saAppViewScreenHelper: SensorsEventParams) : BaseDataAdapter<RoomMember, SayHelloMemberViewHolder>(dataHelper, saAppViewScreenHelper) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SayHelloMemberViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_say_hello_member, parent)
        return SayHelloMemberViewHolder(view, sourcePage, saAppViewScreenHelper)
    }

    override fun onBindViewHolder(holder: SayHelloMemberViewHolder, position: Int) {
        val item = getItem(position)
        // Each entry must carry a non-null member; a null value throws here and in getMemberName.
        val member = item.value!!
        // Selection is looked up at bind time, so a row shows a changed containsMember result only
        // after it is rebound.
        holder.bind(member, dataHelper.containsMember(member))
    }

    /**
     * Returns the emchatId from the member's userProfile, or null when the member has no
     * userProfile.
     */
    fun getMemberName(position: Int): String? {
        val item = getItem(position)
        val member = item.value!!
        val userProfile = member.userProfile
        return userProfile?.emchatId
    }
}
