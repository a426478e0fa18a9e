/*
 * Gson model of one option, holding answer, type and question strings; answer is read from the
 * JSON key anwser.
 */
package com.dorveria.handshake.profile2

import com.google.gson.annotations.SerializedName

class SurveyOption {
    @SerializedName("anwser")
    private var answer: String? = null

    @SerializedName("type")
    private var type: String? = null

    @SerializedName("question")
    private var question: String? = null
}
