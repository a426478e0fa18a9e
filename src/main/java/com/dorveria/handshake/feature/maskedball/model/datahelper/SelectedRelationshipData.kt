/*
 * List model of FeedbackDetail with an extra Gson-mapped selected_relationship list. clear()
 * empties that list in place before dropping it.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model5.FeedbackDetail

class SelectedRelationshipData : ListModel<FeedbackDetail>() {

    @SerializedName("selected_relationship")
    private var selectedRelationships: MutableList<FeedbackDetail>? = null

    override fun clear() {
        super.clear()
        selectedRelationships?.clear()
        selectedRelationships = null
    }
}
