/*
 * Carries a template id and a topic id under snake_case JSON keys. It has setters only, so the
 * values reach the JSON through Gson and are not read back here.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TemplateTopicRequest {

    @SerializedName("template_id")
    private String templateId;

    @SerializedName("topic_id")
    private String topicId;

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
