/*
 * Extends the CloseFeedback list model with a refresh flag, a search keyword and a Gson-mapped
 * friend list. clear resets the parent state first and then these three fields.
 */
package com.dorveria.handshake.friend.model.response

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model5.CloseFeedback

/**
 * 爪友列表数据及搜索关键字
 */
class FriendListResponse : ListModel<CloseFeedback>() {
    /**
     * 是否成功刷新
     */
    @SerializedName("refresh_data_successfully_for_last_time")
    var refreshedSuccessfully: Boolean = false

    /**
     * 搜索关键字
     */
    @SerializedName("key_word")
    var keyword: String? = null

    /**
     * 爪友列表
     */
    @SerializedName("friend_list")
    private var friendList: List<CloseFeedback>? = null

    /**
     * The parent state is cleared first, then each own field returns to its initial default so a
     * reused instance keeps no stale keyword or refresh flag.
     */
    override fun clear() {
        super.clear()
        refreshedSuccessfully = false
        keyword = null
        friendList = null
    }
}
