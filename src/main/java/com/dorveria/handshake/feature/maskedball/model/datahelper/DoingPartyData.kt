/*
 * Holds a Gson-mapped list of RoomSessionInfo plus an index. clear() drops that list as well as
 * the inherited data but leaves index unchanged.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model4.RoomSessionInfo

class DoingPartyData : ListModel<RoomSessionInfo>() {

    @SerializedName("doing_party_list")
    var doingPartyList: List<RoomSessionInfo>? = null

    var index = 0

    override fun clear() {
        super.clear()
        doingPartyList = null
    }
}
