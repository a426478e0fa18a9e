/*
 * Shows a list of cafe visits, turning each into a BarMemberItem that marks it as a member row or
 * a placeholder row. setItems converts and submits the list, and getItemViewType hands the item's
 * id to onCreateViewHolder, which builds a member holder or an image holder. Partial updates apply
 * the flagged payload fields to the holder without a full rebind.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.CafeVisit
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils

class BarCafeMemberAdapter(private val pageId: Int) :
    ListAdapter<BarMemberItem, BarCafeBaseViewHolder>(MemberDiffCallback()) {


    private fun toListItem(cafeVisit: CafeVisit): BarMemberItem {
        // A visit with a null or empty userId becomes a placeholder; for example, userId "" gives
        // PLACEHOLDER, so BarImageViewHolder draws the row.
        val type = if (cafeVisit.userId.isNullOrEmpty()) {
            ViewType.PLACEHOLDER
        } else {
            ViewType.MEMBER
        }

        return BarMemberItem(type.ordinal, cafeVisit)
    }

    private fun toListItems(list: List<CafeVisit>): List<BarMemberItem> {
        return list.map { toListItem(it) }
    }

    fun setItems(list: List<CafeVisit>?) {
        // A null list is passed through as null, which clears the list.
        submitList(list?.let { toListItems(it) })
    }

    override fun getItemViewType(position: Int): Int {

        return getItem(position).id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BarCafeBaseViewHolder {
        // Any view type other than the MEMBER ordinal falls to the image holder.
        return if (viewType == ViewType.MEMBER.ordinal) {
            val view = LayoutInflaterUtils.inflate(R.layout.item_bar_cafe_member, parent)
            BarCafeMemberVewHolder(view, pageId)
        } else {
            val view = LayoutInflaterUtils.inflate(R.layout.item_image, parent)
            BarImageViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BarCafeBaseViewHolder, position: Int) {
        holder.bind(getItem(position).cafeMember)
    }

    override fun onBindViewHolder(holder: BarCafeBaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // With payloads, only the flagged fields are updated; an empty list means a full bind
        // through the superclass, which calls the two-argument onBindViewHolder.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                if (it is MemberChangePayload) {
                    if (it.hasText) {
                        holder.setAvatar(it.text)
                    }
                    if (it.hasGender) {
                        holder.setGender(it.gender)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }


}
