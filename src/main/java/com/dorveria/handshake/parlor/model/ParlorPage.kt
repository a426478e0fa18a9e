/*
 * Extends the paged list of parlor details with a talking list, a capped account list and a
 * has-more flag, each mapped to a JSON field.
 */
package com.dorveria.handshake.parlor.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.AdminAccount
import com.dorveria.handshake.model4.ParlorDetail2
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel

class ParlorPage : ListModel<ParlorDetail2>() {
    @SerializedName("talking_parlor_list")
    var talkingList: MutableList<ParlorDetail2>? = null
    @SerializedName("parlor_account_list")
    var accountList: MutableList<AdminAccount>? = null
        set(value) {
            // Keeps at most eight accounts: twelve assigned become the first eight, five stay
            // five, and null stays null.
            field = value?.subList(0, value.size.coerceAtMost(MAX_PARLOR_ACCOUNT_COUNT))
        }
    @SerializedName("has_more")
    var hasMore: Boolean? = null

    override fun clear() {
        super.clear()
        talkingList?.clear()
        talkingList = null
        accountList?.clear()
        accountList = null
        hasMore = null
    }

    companion object {
        private const val MAX_PARLOR_ACCOUNT_COUNT = 8
    }
}
