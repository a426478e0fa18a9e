package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A selection made from a question card.
 */
public class ChoiceSelection {
    /**
     * No setters, so only Gson deserialization fills these fields.
     */
    @SerializedName("question_id")
    private String questionId;

    @SerializedName("choice_key")
    private String choiceKey;

    @SerializedName("station_id")
    private String stationId;
}
