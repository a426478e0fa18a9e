package com.dorveria.handshake.modules.journal.data.helper

import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.model4.UserCard

/**
 * The journal list's data: the journals, whether the last page was reached (the feedback foot
 * then shows) and whether the user is logged in. Kept across restarts as JSON.
 */
class JournalDataHelper : DataHelper<UserCard>() {
    var isEnd: Boolean = false
    var isLoggedIn: Boolean = false

    /**
     * Sets the starred flag of the first journal with this id; false when none matches.
     */
    fun updateItem(journalId: String, stared: Boolean): Boolean {
        val journal = dataList?.firstOrNull { it.id == journalId } ?: return false
        journal.isStared = stared
        return true
    }

    fun addData(list: List<UserCard>?): Boolean = appendData(list)
}
