/*
 * Report body assembled through setters: reason, type, target type, the reported ids, the reported
 * content and its type, plus the room and topic it came from. images has no setter and gets a
 * value only when Gson parses one from JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportForm {
    @SerializedName("images")
    private List<String> images;
    /**
     * Boxed Boolean: leaving it unset keeps null instead of false.
     */
    @SerializedName("is_party")
    private Boolean isParty;
    @SerializedName("reason")
    private String reason;
    @SerializedName("report_content")
    private String reportContent;
    @SerializedName("report_content_type")
    private String reportContentType;
    @SerializedName("reported_ids")
    private List<String> reportedIds;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("target_type")
    private String targetType;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("type")
    private String type;

    public void setIsParty(Boolean isParty) {
        this.isParty = isParty;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public void setReportContentType(String reportContentType) {
        this.reportContentType = reportContentType;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Stores the caller's list reference directly, so edits to that list made before serialization
     * change the report.
     */
    public void setReportedIds(List<String> reportedIds) {
        this.reportedIds = reportedIds;
    }
}
