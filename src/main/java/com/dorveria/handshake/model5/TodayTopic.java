/*
 * Read by Gson with a count, the user's own today topic and a topic string. Each has a getter and
 * is null when its key is absent.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TodayTopic {
    @SerializedName("count")
    private Integer count;

    @SerializedName("my_today_topic")
    private String myTodayTopic;

    @SerializedName("topic")
    private String topic;

    public Integer getCount() {
        return count;
    }

    public String getMyTodayTopic() {
        return myTodayTopic;
    }

    public String getTopic() {
        return topic;
    }
}
