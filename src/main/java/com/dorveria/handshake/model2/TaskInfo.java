/*
 * Gson model of a member's task: a name, duration and focus duration counts, creation and end
 * timestamps kept as strings, and a status string.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 任务信息
 */
public class TaskInfo {
    @SerializedName("id")
    private String id;
    
    @SerializedName("name")
    private String name;
    
    @SerializedName("focus_duration")
    private Integer focusDuration;
    
    @SerializedName("duration")
    private Integer duration;
    
    @SerializedName("date_created")
    private String dateCreated;
    
    @SerializedName("date_end")
    private String dateEnd;
    
    @SerializedName("status")
    private String status;
    public Integer getDuration() { return duration; }
    public Integer getFocusDuration() { return focusDuration; }
    /**
     * The only setter, so focusDuration is the one field callers can change on a parsed task.
     */
    public void setFocusDuration(Integer focusDuration) { this.focusDuration = focusDuration; }
    public String getId() { return id; }
    public String getStatus() { return status; }
    public String getName() { return name; }
}
