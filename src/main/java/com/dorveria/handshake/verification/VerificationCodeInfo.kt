/*
 * Gson model of a mobile verification code record, mapping snake_case JSON keys onto private
 * fields; keys missing from the JSON leave the defaults 0, false or null.
 */
package com.dorveria.handshake.verification

import com.google.gson.annotations.SerializedName

class VerificationCodeInfo {
    @SerializedName("id")
    private val id = 0

    @SerializedName("verification_code")
    private val verificationCode = 0

    @SerializedName("mobile")
    private val mobile: String? = null

    @SerializedName("verify_count")
    private val verifyCount = 0

    @SerializedName("is_used")
    private val isUsed = false

    @SerializedName("date_created")
    private val dateCreated: String? = null

    @SerializedName("date_expired")
    private val dateExpired: String? = null
}
