/*
 * Detailed parlor view parsed from JSON, adding an admin account, the admin room id, a start date
 * and a member count to the basic parlor fields. Getters expose most fields, but intro, label and
 * icon_url are reachable only through reflection.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParlorDetail2 {
    @SerializedName("admin_account")
    private AdminAccount adminAccount;
    @SerializedName("admin_room_id")
    private String adminRoomId;
    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("label")
    private String label;
    @SerializedName("name")
    private String name;
    @SerializedName("questions")
    private List<String> questions;
    /**
     * Boxed Integer, so a missing count reads back as null rather than zero.
     */
    @SerializedName("room_member_count")
    private Integer roomMemberCount;

    public AdminAccount getAdminAccount() {
        return adminAccount;
    }

    public String getAdminRoomId() {
        return adminRoomId;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public Integer getRoomMemberCount() {
        return roomMemberCount;
    }
}
