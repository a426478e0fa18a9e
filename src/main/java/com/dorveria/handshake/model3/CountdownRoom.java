/*
 * Describes a room with a countdown: the ids of its admin and chat, its name and status, and three
 * date strings for the start, the end and date_now.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class CountdownRoom {
    @SerializedName("admin_id")
    private String adminId;

    @SerializedName("chat_id")
    private String chatId;

    @SerializedName("countdown")
    private Integer countdown;

    @SerializedName("date_end")
    private String dateEnd;

    /**
     * The dates stay strings exactly as sent, because nothing in this class parses them.
     */
    @SerializedName("date_now")
    private String dateNow;

    @SerializedName("date_started")
    private String dateStarted;

    @SerializedName("name")
    private String name;

    @SerializedName("status")
    private String status;

    public String getAdminId() {
        return adminId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
