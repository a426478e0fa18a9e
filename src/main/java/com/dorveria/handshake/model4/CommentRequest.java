/*
 * Comment body sent or read as JSON: text content, an optional parent comment id and target user,
 * a tag, and two integer scores. Every field has both a getter and a setter, so callers build it
 * up one field at a time.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CommentRequest {
    @SerializedName("content")
    private String content;
    /**
     * Boxed Integer, so it can stay null; with Gson's default settings a null field is left out of
     * the output JSON rather than written as null.
     */
    @SerializedName("parent_id")
    private Integer parentId;
    @SerializedName("to_user_id")
    private String toUserId;
    @SerializedName("tag_id")
    private String tagId;
    /**
     * No range check is applied to either score; any integer, or null, is stored exactly as given.
     */
    @SerializedName("professional_score")
    private Integer professionalScore;
    @SerializedName("attitude_score")
    private Integer attitudeScore;

    public String getContent() {
        return content;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public Integer getProfessionalScore() {
        return professionalScore;
    }

    public void setProfessionalScore(Integer professionalScore) {
        this.professionalScore = professionalScore;
    }

    public Integer getAttitudeScore() {
        return attitudeScore;
    }

    public void setAttitudeScore(Integer attitudeScore) {
        this.attitudeScore = attitudeScore;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
