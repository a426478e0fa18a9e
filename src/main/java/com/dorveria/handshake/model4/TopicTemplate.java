/*
 * Holds a topic template as Gson parses it: name, icon, form, intro texts, application tags,
 * questions and start times. Getters cover the tags, icon, name, questions, start times and the
 * extra name field. Template type, form and both intros have none, and the class has no setters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicTemplate {

    @SerializedName("apply_tags")
    private List<ActionItem> applyTags;

    @SerializedName("template_type")
    private String templateType;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("name")
    private String name;

    /**
     * Bound to the JSON key "_name_original", which starts with an underscore. Without this
     * annotation, Gson's default naming would look for "originalName" instead.
     */
    @SerializedName("_name_original")
    private String originalName;

    @SerializedName("questions")
    private List<String> questions;

    @SerializedName("start_time_list")
    private List<String> startTimeList;

    @SerializedName("form")
    private String form;

    @SerializedName("intro")
    private String intro;

    @SerializedName("admin_intro")
    private String adminIntro;

    public List<ActionItem> getApplyTags() {
        return applyTags;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public List<String> getStartTimeList() {
        return startTimeList;
    }

    public String getOriginalName() {
        return originalName;
    }
}
