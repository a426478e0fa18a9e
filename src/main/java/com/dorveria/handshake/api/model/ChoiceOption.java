package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A choice option in a question card.
 */
public class ChoiceOption {
    /**
     * Filled only by Gson through reflection; the class has no accessors.
     */
    @SerializedName("key")
    private String key;

    @SerializedName("text")
    private String text;
}
