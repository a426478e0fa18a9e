/*
 * Request body tying the la and lo strings to a topic id; source has no setter, so code outside
 * the class cannot fill it.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class LocationRequest {
    @SerializedName("la")
    private String la;
    @SerializedName("lo")
    private String lo;
    @SerializedName("source")
    private String source;
    @SerializedName("topic_id")
    private String topicId;

    public void setLa(String la) { this.la = la; }
    public void setLo(String lo) { this.lo = lo; }
    public void setTopicId(String topicId) { this.topicId = topicId; }
}
