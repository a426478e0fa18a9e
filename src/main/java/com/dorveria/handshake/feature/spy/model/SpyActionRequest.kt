/*
 * Outgoing action message whose mutable fields serialize to zh_action and zh_data, the same keys
 * SpyActionEvent uses.
 */
package com.dorveria.handshake.feature.spy.model

import com.google.gson.annotations.SerializedName

class SpyActionRequest {

    @SerializedName("zh_action")
    var action: String? = null

    @SerializedName("zh_data")
    var data: SpyRequestParams? = null

    companion object
}
