/*
 * Gson model of a topic entry with title, id, TopicSettings, and maximum prices for the offline
 * and voice modes. QuestionPermission and TopicBundle list it.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class TopicItem {

    @SerializedName("title")
    private String title;

    @SerializedName("id")
    private Integer id;

    @SerializedName("settings")
    private TopicSettings settings;

    @SerializedName("offline_max_price")
    private Integer offlineMaxPrice;

    @SerializedName("voice_max_price")
    private Integer voiceMaxPrice;

}
