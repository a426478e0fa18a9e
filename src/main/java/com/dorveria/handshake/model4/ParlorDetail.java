/*
 * Full parlor record parsed by Gson, with a name, two intros, label ids, two question lists, a
 * ParlorStatics, review feedback and a status.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParlorDetail {
    @SerializedName("id")
    private String id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("label_ids")
    private List<Integer> labelIds;
    @SerializedName("name")
    private String name;
    /**
     * Held under its own key apart from questions, so the two lists are parsed independently and
     * either one may be null.
     */
    @SerializedName("origin_talk_questions")
    private List<String> originTalkQuestions;
    @SerializedName("parlor_statics")
    private ParlorStatics parlorStatics;
    @SerializedName("questions")
    private List<String> questions;
    @SerializedName("review_feedback")
    private String reviewFeedback;
    @SerializedName("self_intro")
    private String selfIntro;
    @SerializedName("status")
    private String status;
}
