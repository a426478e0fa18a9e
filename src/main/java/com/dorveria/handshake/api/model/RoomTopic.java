/*
 * Gson model of one topic card in a public room listing: ids and text, timing, the director as a
 * UserDetail, and audience figures. No value is converted here. Numeric fields stay boxed, and any
 * key absent from the JSON reads as null, so callers check before unboxing.
 */
package com.dorveria.handshake.api.model;

import com.dorveria.handshake.model4.UserDetail;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A public room's topic as listed to visitors. Times are raw ISO texts from the server; duration is
 * in seconds.
 */
public class RoomTopic {
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("topic_name")
    private String topicName;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    /**
     * topic_sort is a String, so sorting on it compares text: "10" sorts before "9".
     */
    @SerializedName("topic_sort")
    private String topicSort;
    @SerializedName("start_time")
    private String startTime;
    /**
     * current_time arrives in the same reply as start_time, so elapsed time can be measured on the
     * server's clock rather than the device's. For example, a start of 10:00:00 and a current of
     * 10:05:00 is 300 seconds in.
     */
    @SerializedName("current_time")
    private String currentTime;
    /**
     * 1800 is a 30-minute topic; with 300 seconds elapsed, 1500 remain.
     */
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("director")
    private UserDetail director;
    @SerializedName("audience_num")
    private Integer audienceNum;
    @SerializedName("open_topic_audience_num_limit")
    private Integer openTopicAudienceNumLimit;
    @SerializedName("audience_avatars")
    private List<String> audienceAvatars;

    public String getTopicId() {
        return topicId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTopicSort() {
        return topicSort;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public Integer getDuration() {
        return duration;
    }

    public UserDetail getDirector() {
        return director;
    }

    public Integer getAudienceNum() {
        return audienceNum;
    }

    public Integer getOpenTopicAudienceNumLimit() {
        return openTopicAudienceNumLimit;
    }

    public List<String> getAudienceAvatars() {
        return audienceAvatars;
    }
}
