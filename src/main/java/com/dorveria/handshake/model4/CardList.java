/*
 * Gson fills the cards list from the JSON array "cards"; the class has no accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardList {

    @SerializedName("cards")
    private List<ClientInfo> cards;
}
