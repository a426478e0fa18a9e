/*
 * Gson model pairing a price question string with its answer string.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class PriceOption {

    @SerializedName("price_question")
    private String priceQuestion;

    @SerializedName("price_answer")
    private String priceAnswer;
}
