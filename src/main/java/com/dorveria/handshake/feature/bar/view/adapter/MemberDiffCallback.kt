/*
 * Tells DiffUtil how BarMemberItem lists differ, passing identity and content checks to the item
 * and building a MemberChangePayload that holds only the fields that changed.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import androidx.recyclerview.widget.DiffUtil

class MemberDiffCallback : DiffUtil.ItemCallback<BarMemberItem>() {

    override fun areContentsTheSame(oldItem: BarMemberItem, newItem: BarMemberItem): Boolean {
        return oldItem.isContentSame(newItem)
    }

    override fun areItemsTheSame(oldItem: BarMemberItem, newItem: BarMemberItem): Boolean {
        return oldItem.isSameItem(newItem)
    }

    /**
     * Example: old cafeName "a" with gender 0 and new "a" with gender 1 give a payload with
     * hasGender true, gender 1 and hasText false; when neither field changed it returns null, so
     * no payload is sent.
     */
    override fun getChangePayload(oldItem: BarMemberItem, newItem: BarMemberItem): Any? {

        val nameChanged = oldItem.cafeName != newItem.cafeName
        val genderChanged = oldItem.gender != newItem.gender
        return when {
            nameChanged && genderChanged -> {
                MemberChangePayload().also {
                    it.text = newItem.cafeName
                    it.gender = newItem.gender
                }
            }
            nameChanged -> {
                MemberChangePayload().also {
                    it.text = newItem.cafeName
                }
            }
            genderChanged -> {
                MemberChangePayload().also {
                    it.gender = newItem.gender
                }
            }
            else -> null
        }
    }
}
