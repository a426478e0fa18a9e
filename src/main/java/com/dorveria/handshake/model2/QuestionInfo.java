/*
 * Gson model of a question: an id, a heading text, and its options as a list of OptionItem
 * entries.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 问题信息
 */
public class QuestionInfo {
    @SerializedName("id")
    private String id;
    
    @SerializedName("heading")
    private String heading;
    
    @SerializedName("choices")
    private List<OptionItem> choices;
}
