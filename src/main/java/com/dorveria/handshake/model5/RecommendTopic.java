/*
 * Recommended topic as parsed from JSON and nested inside TopicCategory. It carries action tags as
 * TopicAction objects, a list of TopicSchedule groups, and raw strings for questions and start
 * times. The getters return the parsed lists themselves, so changing a returned list changes this
 * object, and any getter yields null when its key was missing.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendTopic {
    @SerializedName("admin_intro")
    private String adminIntro;
    @SerializedName("apply_tags")
    private List<TopicAction> applyTags;
    @SerializedName("form")
    private String form;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("intro")
    private String intro;
    @SerializedName("is_top")
    private Boolean isTop;
    @SerializedName("name")
    private String name;
    @SerializedName("questions")
    private List<String> questions;
    @SerializedName("real_apply_count")
    private Integer realApplyCount;
    /**
     * Start times stay as strings; no date parsing happens in this class.
     */
    @SerializedName("start_time_list")
    private List<String> startTimeList;
    @SerializedName("template_type")
    private String templateType;
    @SerializedName("topic_group_lite")
    private List<TopicSchedule> topicGroupLite;

    public List<TopicAction> getApplyTags() { return applyTags; }
    public String getIconUrl() { return iconUrl; }
    public String getIntro() { return intro; }
    public Boolean getIsTop() { return isTop; }
    public String getName() { return name; }
    public List<String> getQuestions() { return questions; }
    public Integer getRealApplyCount() { return realApplyCount; }
    public List<String> getStartTimeList() { return startTimeList; }
}
