/*
 * Pairs an apply_id with a topic_id; Gson fills both private fields directly, as there are no
 * accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ApplyTopic {
    @SerializedName("apply_id")
    private String applyId;
    @SerializedName("topic_id")
    private String topicId;

}
