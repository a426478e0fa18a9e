/*
 * Outgoing message body with the content, its data type, the receiving user and the topic. Each
 * field is filled by a plain setter and written by Gson under a snake_case key.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class MessageRequest {

    @SerializedName("content")
    private String content;
    /**
     * Free-form string, and no allowed data types are checked here.
     */
    @SerializedName("data_type")
    private String dataType;
    @SerializedName("to_user_id")
    private String toUserId;
    @SerializedName("topic_id")
    private String topicId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
