/*
 * Extends the shared list model with a Gson-serialised, nullable list of selected candidates. The
 * list is created on demand by addSelectedMember, and clear sets it back to null after clearing
 * the base model.
 */
package com.dorveria.handshake.feature.popup.view.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.api.model.MatchCandidate
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel

class SelectedMemberList : ListModel<MatchCandidate>() {
    @SerializedName("selected_members")
    var selectedMembers: ArrayList<MatchCandidate>? = null

    fun addSelectedMember(member: MatchCandidate): Boolean {
        // An existing empty list is also replaced; nothing checks for duplicates, so a member can
        // be added twice.
        if (selectedMembers.isNullOrEmpty()) {
            selectedMembers = ArrayList<MatchCandidate>()
        }
        return selectedMembers?.add(member) ?: false
    }

    fun containsMember(member: MatchCandidate): Boolean {
        // Matches by equals; a null list gives false.
        return selectedMembers?.firstOrNull { it == member } != null
    }

    fun removeSelectedMember(member: MatchCandidate): Boolean {
        // Removes only the first equal entry.
        return selectedMembers?.remove(member) ?: false
    }

    override fun clear() {
        super.clear()
        selectedMembers?.clear()
        selectedMembers = null
    }
}
