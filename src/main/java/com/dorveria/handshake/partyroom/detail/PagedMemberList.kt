/*
 * Gson-mapped page of user records with a total count, a more-pages flag and the current page
 * number; clear resets these to unknown counts and page 1 along with the inherited list state.
 */
package com.dorveria.handshake.partyroom.detail

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel

class PagedMemberList : ListModel<UserInfo>() {
    @SerializedName("total_count")
    var totalCount: Int? = null

    @SerializedName("has_more")
    var hasMore: Boolean? = null

    @SerializedName("page")
    var page: Int = 1

    override fun clear() {
        super.clear()
        this.totalCount = null
        this.hasMore = null
        this.page = 1
    }
}
