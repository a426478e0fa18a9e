/*
 * Pairs a code id with a topic id. Setters fill both fields, Gson maps them to code_id and
 * topic_id, and the getters read back the same values.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class CodeTopicRequest {
    @SerializedName("code_id")
    private String codeId;

    @SerializedName("topic_id")
    private String topicId;

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getTopicId() {
        return topicId;
    }
}
