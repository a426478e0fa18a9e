/*
 * Holds a template summary with nested TopicGroup lists, tags, questions, start times, a flag and
 * a count. No accessors are declared, so Gson fills every field by reflection and nothing here
 * reads them.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicTemplateSummary {

    /**
     * Same "topic_group_lite" key and element type as in LabelGroup.
     */
    @SerializedName("topic_group_lite")
    private List<TopicGroup> topicGroupLite;

    @SerializedName("apply_tags")
    private List<ActionItem> applyTags;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("name")
    private String name;

    @SerializedName("questions")
    private List<String> questions;

    @SerializedName("start_time_list")
    private List<String> startTimeList;

    @SerializedName("form")
    private String form;

    @SerializedName("is_top")
    private Boolean isTop;

    @SerializedName("admin_intro")
    private String adminIntro;

    @SerializedName("real_apply_count")
    private Integer realApplyCount;

    @SerializedName("intro")
    private String intro;
}
