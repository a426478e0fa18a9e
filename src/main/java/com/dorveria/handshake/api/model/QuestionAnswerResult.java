/*
 * Holds the reply to answering a question: the vote tally per choice, the question card itself,
 * and how many picked the same choice.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of answering a question.
 */
public class QuestionAnswerResult {
    @SerializedName("result")
    private List<VoteChoice> result;

    @SerializedName("question")
    private QuestionCard question;

    @SerializedName("same_choice_count")
    private Integer sameChoiceCount;
}
