/*
 * Gives a topic overview read by Gson: names and intro texts, the date_now and start date,
 * duration, form, label, questions, apply and result status, the real apply count, and a list of
 * applicant entries with friend flags and avatars. The class declares no accessors.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicOverview {
    @SerializedName("admin_intro")
    private String adminIntro;

    /**
     * Each entry is a FriendMember, so only is_friend and user_avatar are kept per applicant; Gson
     * drops any other keys in those objects.
     */
    @SerializedName("applications_overview")
    private List<FriendMember> applicationsOverview;

    @SerializedName("apply_status")
    private String applyStatus;

    @SerializedName("crowd_type")
    private String crowdType;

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

    @SerializedName("label")
    private String label;

    @SerializedName("name")
    private String name;

    @SerializedName("questions")
    private List<String> questions;

    @SerializedName("real_apply_count")
    private Integer realApplyCount;

    @SerializedName("result_status")
    private String resultStatus;

    @SerializedName("topic_type")
    private String topicType;
}
