/*
 * Gson-mapped parlor listing response built on the aliased ListModel of ParlorInfo, adding the
 * parlor list, my_parlors_topic sessions and statistics.
 */
package com.dorveria.handshake.api.response.parlor

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model4.ParlorInfo
import com.dorveria.handshake.model4.ParlorStatics
import com.dorveria.handshake.model4.RoomSessionInfo

class ParlorsResponse : ListModel<ParlorInfo>() {

    @SerializedName("parlors_list")
    var parlorsList: List<ParlorInfo>? = null

    @SerializedName("my_parlors_topic")
    var myParlorsTopic: List<RoomSessionInfo>? = null

    @SerializedName("parlors_statics")
    var parlorsStatics: ParlorStatics? = null

    /**
     * Runs the parent reset first, then drops parlorsList; myParlorsTopic and parlorsStatics keep
     * their values.
     */
    override fun clear() {
        super.clear()

        parlorsList = null
    }
}
