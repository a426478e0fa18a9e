/*
 * Draft of a topic with an action, name, intro, self intro, label ids and two lists of question
 * strings. With no accessors, its fields are read or written only by reflection, as Gson does.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicDraft {
    @SerializedName("action")
    private String action;
    @SerializedName("intro")
    private String intro;
    /**
     * Label ids are Integers, so they serialize as JSON numbers.
     */
    @SerializedName("label_ids")
    private List<Integer> labelIds;
    @SerializedName("name")
    private String name;
    @SerializedName("origin_talk_questions")
    private List<String> originTalkQuestions;
    @SerializedName("questions")
    private List<String> questions;
    @SerializedName("self_intro")
    private String selfIntro;
}
