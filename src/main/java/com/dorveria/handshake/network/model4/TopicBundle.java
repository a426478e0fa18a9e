/*
 * Gson model pairing QuestionSettings with a TopicItem list, like QuestionPermission without uid,
 * price cap or permission flag.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicBundle {

    @SerializedName("settings")
    private QuestionSettings settings;

    @SerializedName("topics")
    private List<TopicItem> topics;

}
