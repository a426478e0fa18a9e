/*
 * Maps a question card from JSON: its id, heading, an integer duration and the list of keyed
 * choice options.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A question card with choices.
 */
public class QuestionCard {
    @SerializedName("id")
    private String id;

    @SerializedName("heading")
    private String heading;

    @SerializedName("duration")
    private Integer duration;

    @SerializedName("choices")
    private List<ChoiceOption> choices;
}
