/*
 * Maps a chat room entry from JSON, with both a chat_room_id and an id key plus the user's
 * membership flag.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A chat room with the user's membership flag.
 */
public class ChatRoomMembership {
    @SerializedName("chat_room_id")
    private String chatRoomId;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("is_member")
    private Boolean isMember;

    public String getChatRoomId() { return chatRoomId; }
    public String getId() { return id; }
    /**
     * Returns the boxed flag as parsed, so it is null when the reply omits is_member, and unboxing
     * it then throws a NullPointerException.
     */
    public Boolean isMember() { return isMember; }
}
