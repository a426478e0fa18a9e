/*
 * Describes one room session as Gson reads it: ids for the room, chats, character, topic, topic
 * creator and an orphan room, along with date strings, status and result status, template and
 * topic types, user display fields, and online and random-status flags. All dates stay as raw
 * strings and all flags are boxed, so absent keys leave null. Getters expose most fields, but
 * characterId, dateCreated, iconUrl, topicType, userAvatar and userNickname have none.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RoomSessionInfo {
    @SerializedName("character_id")
    private String characterId;
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("orphan_room_id")
    private String orphanRoomId;
    @SerializedName("result_status")
    private String resultStatus;
    @SerializedName("room_chat_id")
    private String roomChatId;
    @SerializedName("status")
    private String status;
    /**
     * start_time is kept apart from date_started, each has its own getter, and neither is
     * converted here.
     */
    @SerializedName("start_time")
    private String startTime;
    /**
     * The field is named isOnline, so its getter is getIsOnline. It can return null, so compare it
     * with Boolean.TRUE rather than unboxing it.
     */
    @SerializedName("is_online")
    private Boolean isOnline;
    @SerializedName("channel_id")
    private String channelId;
    @SerializedName("template_type")
    private String templateType;
    @SerializedName("topic_creator_id")
    private String topicCreatorId;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topic_type")
    private String topicType;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_random_status")
    private Boolean userRandomStatus;

    public String getChatId() {
        return chatId;
    }

    public String getDateNow() {
        return dateNow;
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

    public String getOrphanRoomId() {
        return orphanRoomId;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getRoomChatId() {
        return roomChatId;
    }

    public String getStatus() {
        return status;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getTopicCreatorId() {
        return topicCreatorId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getUserId() {
        return userId;
    }

    public Boolean getUserRandomStatus() {
        return userRandomStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public String getChannelId() {
        return channelId;
    }

    /** The start time as shown in a list row; null when the server sent none. */
    public String getTimeText() {
        // Reads the same field as getStartTime with no formatting, so both return the same string.
        return startTime;
    }
}
