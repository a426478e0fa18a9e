/*
 * Gson model naming a report target by id and type; either may be null.
 */
package com.dorveria.handshake.share

import com.google.gson.annotations.SerializedName

class ReportInfo {
    @SerializedName("target_id")
    val targetId: String? = null
    @SerializedName("target_type")
    val targetType: String? = null
}
