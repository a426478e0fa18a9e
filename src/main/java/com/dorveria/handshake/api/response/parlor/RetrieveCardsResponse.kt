/*
 * Gson-mapped card retrieval result: a nullable success flag and the returned ShopItem cards.
 */
package com.dorveria.handshake.api.response.parlor

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.ShopItem

class RetrieveCardsResponse {

    @SerializedName("is_retrieve_successful")
    var retrieveSuccessful: Boolean? = null

    @SerializedName("cards")
    var cards: List<ShopItem>? = null
}
