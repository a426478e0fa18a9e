/*
 * Lists room members and keeps a single selected member's userId in a LiveData that other code can
 * observe. The adapter passes itself to each view holder as the SelectedMemberListener. When
 * setSelectedMemberId runs, it stores the new id and sends payload-only change notifications for
 * the old and new rows. The payload overload of onBindViewHolder then only updates the selection
 * state instead of rebinding the whole row.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.blinddate.model.helper.RoomMemberInfo

class GiveGiftGuideMemberAdapter(private val memberList: List<RoomMemberInfo>)
    : RecyclerView.Adapter<GiveGiftGuideMemberViewHolder>(), SelectedMemberListener {

    val selectedMemberLiveData:MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val selectedMemberId:String?
        get() = selectedMemberLiveData.value

    init {
        // Preselects the first member, so an empty list starts with a null selection.
        updateSelectedMemberId(memberList.firstOrNull()?.userId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiveGiftGuideMemberViewHolder {
        val v = LayoutUtils.inflate3(R.layout.item_give_gift_guide_member, parent)
        return GiveGiftGuideMemberViewHolder(v, this)
    }

    override fun onBindViewHolder(holder: GiveGiftGuideMemberViewHolder, position: Int) {
        holder.bindMember(memberList[position], selectedMemberId)
    }

    override fun getItemCount(): Int {
        return memberList.size
    }

    override fun setSelectedMemberId(memberId: String?) {
        // Read before the update so the previously selected row can still be found.
        val current = selectedMemberId
        this.updateSelectedMemberId(memberId)
        this.memberList.takeIf { list -> list.isNotEmpty() }?.let {
            val currentIdx = current?.let { selectedId ->
                memberList.indexOfFirst { m -> m.userId == selectedId }
            } ?: -1
            val targetIdx = memberId?.let { id ->
                memberList.indexOfFirst { m -> m.userId == id }
            } ?: -1
            // Reselecting the same row sends one notification. Example: old index 2 and new index
            // 5 notify rows 2 and 5. An id missing from the list gives -1, and that row is
            // skipped.
            if (currentIdx == targetIdx && currentIdx > -1) {
                notifyItemChanged(currentIdx, SelectedIdPayload(memberId))
            } else {
                if (currentIdx > -1) {
                    notifyItemChanged(currentIdx, SelectedIdPayload(memberId))
                }
                if (targetIdx > -1) {
                    notifyItemChanged(targetIdx, SelectedIdPayload(memberId))
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: GiveGiftGuideMemberViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                when (payload) {
                    is SelectedIdPayload -> {
                        holder.updateSelection(payload.selectedId)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    fun updateSelectedMemberId(userId: String?) {
        selectedMemberLiveData.value = userId
    }
}
