/*
 * Holds a topic collection record: title, description, discussion count, follow flag, order score,
 * tag id and the sponsoring user. Dates stay as strings, and no accessors are declared.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TopicCollection {
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("date_updated")
    private String dateUpdated;
    @SerializedName("description")
    private String description;
    @SerializedName("discussion_count")
    private Integer discussionCount;
    @SerializedName("id")
    private Integer id;
    @SerializedName("is_followed")
    private Boolean isFollowed;
    @SerializedName("order_score")
    private Integer orderScore;
    /**
     * sponsor is a nested UserSummary object, null when the key is absent.
     */
    @SerializedName("sponsor")
    private UserSummary sponsor;
    @SerializedName("tag_id")
    private Integer tagId;
    @SerializedName("title")
    private String title;
}
