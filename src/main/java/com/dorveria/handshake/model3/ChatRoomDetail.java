/*
 * Describes a chat room as Gson decodes it: its id, name, status, start and end times, and
 * audience count, plus the admin's id and a nested AdminInfo. It also holds a list of SpecialGuest
 * entries. The nested objects and the list are decoded through their own annotated fields.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 聊天房间信息
 */
public class ChatRoomDetail {
    @SerializedName("admin_id")
    private String adminId;

    @SerializedName("admin_info")
    private AdminInfo adminInfo;

    @SerializedName("audience_count")
    private Integer audienceCount;

    @SerializedName("date_end")
    private String dateEnd;

    @SerializedName("date_started")
    private String dateStarted;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * This is null rather than an empty list when the JSON has no special_guests_info key, so
     * callers of getSpecialGuestsInfo should check before iterating.
     */
    @SerializedName("special_guests_info")
    private List<SpecialGuest> specialGuestsInfo;

    @SerializedName("status")
    private String status;

    public String getAdminId() {
        return adminId;
    }

    public AdminInfo getAdminInfo() {
        return adminInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SpecialGuest> getSpecialGuestsInfo() {
        return specialGuestsInfo;
    }

    public String getStatus() {
        return status;
    }
}
