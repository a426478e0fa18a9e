/*
 * Holds one label as Gson parses it: id, name, icon URL, start times kept as strings, and nested
 * TopicGroup entries that have no getter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabelGroup {

    @SerializedName("topic_group_lite")
    private List<TopicGroup> topicGroupLite;

    @SerializedName("start_time_list")
    private List<String> startTimeList;

    @SerializedName("label_id")
    private String labelId;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("name")
    private String name;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
     */
    public List<String> getStartTimeList() {
        return startTimeList;
    }
}
