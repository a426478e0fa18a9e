/*
 * Topic entry with an id, a name and the r_topic_id and r_topic_status strings, held in private
 * fields without accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TopicSummary {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("r_topic_id")
    private String rTopicId;
    @SerializedName("r_topic_status")
    private String rTopicStatus;
}
