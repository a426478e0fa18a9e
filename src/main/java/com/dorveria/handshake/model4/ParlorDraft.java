/*
 * Parlor edit body with the same name, intro, label and question keys as ParlorDetail plus an
 * action string, but with no id, statics or status.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParlorDraft {
    @SerializedName("action")
    private String action;
    @SerializedName("intro")
    private String intro;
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
