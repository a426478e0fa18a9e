/*
 * Full topic detail parsed from JSON: admin intro, apply and result statuses, crowd type, form,
 * topic type, start and listen dates, a duration, an is_started flag and user avatars. Only the
 * listen date and the name have getters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicDetail {
    @SerializedName("admin_intro")
    private String adminIntro;
    @SerializedName("apply_status")
    private String applyStatus;
    @SerializedName("crowd_type")
    private String crowdType;
    /**
     * Dates stay as raw strings, and getDateCanListen returns this one unparsed.
     */
    @SerializedName("date_can_listen")
    private String dateCanListen;
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("form")
    private String form;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("intro")
    private String intro;
    /**
     * Boxed Boolean, null when is_started is missing.
     */
    @SerializedName("is_started")
    private Boolean isStarted;
    @SerializedName("name")
    private String name;
    @SerializedName("result_status")
    private String resultStatus;
    @SerializedName("topic_type")
    private String topicType;
    @SerializedName("user_avatars")
    private List<String> userAvatars;

    public String getDateCanListen() {
        return dateCanListen;
    }

    public String getName() {
        return name;
    }
}
