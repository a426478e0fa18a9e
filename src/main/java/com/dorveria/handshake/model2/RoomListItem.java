/*
 * Gson model of one entry in the study room list. It carries display fields, a fullness flag, the
 * current members as UserInfo entries and the creation date as a string.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 房间列表项
 */
public class RoomListItem {
    
    @SerializedName("id")
    private String id;
    
    @SerializedName("name")
    private String name;
    
    @SerializedName("head")
    private String head;
    @SerializedName("background")
    private String background;
    @SerializedName("banner")
    private String banner;
    
    @SerializedName("intro")
    private String intro;

    /**
     * Boxed Boolean, so it stays null when the reply omits is_full, rather than defaulting to
     * false.
     */
    @SerializedName("is_full")
    private Boolean isFull;
    
    @SerializedName("members")
    private List<UserInfo> members;
    
    @SerializedName("date_created")
    private String dateCreated;
    public String getId() { return id; }
    public String getName() { return name; }
    /**
     * Returns the field itself, not a copy, so changes to the list are seen by every holder; it is
     * null when the members key is missing.
     */
    public List<UserInfo> getMembers() { return members; }
    public String getBanner() { return banner; }
    public String getIntro() { return intro; }
}
