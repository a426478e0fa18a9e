/*
 * Extends the list helper with search state: the keyword, the selected friends and whether the
 * last refresh succeeded. clear resets these after the inherited reset, so a cleared state starts
 * a fresh search with no selection.
 */
package com.dorveria.handshake.room.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model5.CloseFeedback

class SearchState : ListModel<CloseFeedback>() {

    /**
     * 最后一次刷新数据是否成功
     */
    @SerializedName("refresh_data_successfully_for_last_time")
    var refreshedSuccessfullyForLastTime = false

    @SerializedName("key_word")
    var keyWord : String? = null

    @SerializedName("selected_friend_list")
    var selectedFriendList : MutableList<CloseFeedback>? = null

    override fun clear() {
        super.clear()
        refreshedSuccessfullyForLastTime = false
        keyWord = null
        selectedFriendList = null
    }
}
