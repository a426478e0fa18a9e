/*
 * Request body for a report between two chats, carrying the issue text, a log URL and room and
 * topic ids.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ReportRequest {
    @SerializedName("from_chat_id")
    private String fromChatId;
    @SerializedName("issue")
    private String issue;
    @SerializedName("log_url")
    private String logUrl;
    /**
     * roomId and topicId have no setters, unlike the other four fields, so callers of this class
     * cannot fill them.
     */
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("to_chat_id")
    private String toChatId;
    @SerializedName("topic_id")
    private String topicId;

    public void setFromChatId(String fromChatId) { this.fromChatId = fromChatId; }
    public void setIssue(String issue) { this.issue = issue; }
    public void setLogUrl(String logUrl) { this.logUrl = logUrl; }
    public void setToChatId(String toChatId) { this.toChatId = toChatId; }
}
