/*
 * Request body whose nullable application id Gson writes and reads under the "applicationId" key.
 */
package com.dorveria.handshake.feature.maskedball.model.event

import com.google.gson.annotations.SerializedName

class ApplicationIdRequest(
    @SerializedName("applicationId")
    val applicationId: String?
)
