/*
 * Room state parsed by Gson, with admin and chat ids, a countdown, crowd type, end date, duration,
 * index, name, status and a time card count, most of them read through getters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RoomDetail {
    @SerializedName("admin_id")
    private String adminId;
    @SerializedName("chat_id")
    private String chatId;
    /**
     * countdown and duration are boxed Integers with no unit given here. A missing key makes the
     * getter return null, and unboxing that null throws NullPointerException.
     */
    @SerializedName("countdown")
    private Integer countdown;
    @SerializedName("crowd_type")
    private String crowdType;
    @SerializedName("date_end")
    private String dateEnd;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("id")
    private String id;
    @SerializedName("index")
    private Integer index;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private String status;
    /**
     * timeCardNum and chatId have no getter, so they only keep their parsed values.
     */
    @SerializedName("time_card_num")
    private Integer timeCardNum;

    public String getAdminId() {
        return adminId;
    }

    public Integer getCountdown() {
        return countdown;
    }

    public String getCrowdType() {
        return crowdType;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }

    public String getStatus() {
        return status;
    }
}
