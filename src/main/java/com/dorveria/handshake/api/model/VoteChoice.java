/*
 * Holds one choice's text, its vote count and whether the user chose it, all as parsed.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A choice option with a vote count.
 */
public class VoteChoice {
    @SerializedName("choice_text")
    private String choiceText;

    @SerializedName("count")
    private Integer count;

    @SerializedName("is_chosen")
    private Boolean isChosen;

    public String getChoiceText() { return choiceText; }
    /**
     * Boxed, so it is null when count is missing.
     */
    public Integer getCount() { return count; }
}
