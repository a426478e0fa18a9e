/*
 * Gson model with the same task fields as TaskInfo, except that it carries date_start in place of
 * date_created; it exposes no accessors.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 任务安排
 */
public class TaskSchedule {
    @SerializedName("id")
    private String id;
    
    @SerializedName("name")
    private String name;
    
    @SerializedName("focus_duration")
    private Integer focusDuration;
    
    @SerializedName("duration")
    private Integer duration;
    
    @SerializedName("date_start")
    private String dateStart;
    
    @SerializedName("date_end")
    private String dateEnd;
    
    @SerializedName("status")
    private String status;
}
