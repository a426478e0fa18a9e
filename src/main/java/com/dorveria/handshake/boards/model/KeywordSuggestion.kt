/*
 * Gson model for one keyword suggestion, with an optional count from the number key.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * KeywordSuggestion
 *
 */
class KeywordSuggestion {

    @SerializedName("keyword")
    val keyword: String? = null
    @SerializedName("number")
    private val number: Int? = null

}
