/*
 * One test in a list, with two answered flags and a status that has no getter. tested_count
 * arrives as a string, not a number, so any arithmetic needs parsing first, and the Boolean
 * getters can return null.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TestItem {
    @SerializedName("id")
    private String id;
    @SerializedName("is_answered")
    private Boolean isAnswered;
    @SerializedName("is_answered_once")
    private Boolean isAnsweredOnce;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private String status;
    @SerializedName("tested_count")
    private String testedCount;

    public String getId() { return id; }
    public Boolean getIsAnswered() { return isAnswered; }
    public Boolean getIsAnsweredOnce() { return isAnsweredOnce; }
    public String getName() { return name; }
    public String getTestedCount() { return testedCount; }
}
