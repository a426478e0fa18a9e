/*
 * Journal list payload with two Gson-mapped flags; it updates a journal's starred flag and
 * counters in place so an adapter can refresh from it.
 */
package com.dorveria.handshake.journal.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model4.UserCard

class JournalListResponse : ListModel<UserCard>() {

    @SerializedName("should_show_foot")
    var showFoot = false

    @SerializedName("are_notification_enable")
    var notificationEnabled = false

    /**
     * Updates only the first journal with a matching id; returns false when none matches or
     * dataList is null.
     */
    fun updateJournalFlag(journalId: String, stared: Boolean): Boolean {
        dataList?.find { it.id == journalId }?.also {
            it.isStared = stared
            adjustFootCounts(it, stared)
            return true
        }
        return false
    }

    private fun adjustFootCounts(journal: UserCard, stared: Boolean) {
        // Counters change only when both are non-null, and they change on every call whatever the
        // earlier flag was. Unstarring stops at 0, so total 1 and period 0 become 0 and 0.
        journal.statistics?.takeIf { it.totalStared != null && it.periodStared != null }?.also {
            if (stared) {
                it.totalStared = it.totalStared.plus(1)
                it.periodStared = it.periodStared.plus(1)
            } else {
                if (it.totalStared >= 1) it.totalStared = it.totalStared.minus(1)
                if (it.periodStared >= 1) it.periodStared = it.periodStared.minus(1)
            }
        }
    }
}
