package com.dorveria.handshake.mentorflashtalkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * The room the user is currently invited into or listening to: its id and chat ids, and the id and
 * title of its topic.
 */
public class RoomInviteInfo {
    @SerializedName("id")
    private String id;
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("room_chat_id")
    private String roomChatId;
    @SerializedName("topic")
    private String topic;
    @SerializedName("title")
    private String title;

    public String getId() {
        return id;
    }

    public String getChatId() {
        return chatId;
    }

    public String getRoomChatId() {
        return roomChatId;
    }

    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }
}
