/*
 * Gson model of one survey entry, holding an id, key, name and status plus its list of
 * SurveyOption values, all in private fields.
 */
package com.dorveria.handshake.profile2

import com.google.gson.annotations.SerializedName

class SurveyItem {
    @SerializedName("id")
    private var itemId: Int = 0

    @SerializedName("key")
    private var itemKey: String? = null

    @SerializedName("name")
    private var itemName: String? = null

    @SerializedName("status")
    private var itemStatus: String? = null

    @SerializedName("values")
    private var options: List<SurveyOption>? = null
}
