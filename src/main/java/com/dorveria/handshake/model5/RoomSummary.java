/*
 * Summarizes a room read by Gson: the admin account, icon, ids, name, topic type and an all-room
 * count. Getters cover every field except room_id.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class RoomSummary {
    @SerializedName("admin_account")
    private UserSummary adminAccount;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("id")
    private String id;

    @SerializedName("in_all_room_count")
    private Integer inAllRoomCount;

    @SerializedName("name")
    private String name;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("topic_type")
    private String topicType;

    public UserSummary getAdminAccount() {
        return adminAccount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * Null when in_all_room_count is absent from the payload; unboxing it into an int without a
     * check throws.
     */
    public Integer getInAllRoomCount() {
        return inAllRoomCount;
    }

    public String getName() {
        return name;
    }

    public String getTopicType() {
        return topicType;
    }
}
