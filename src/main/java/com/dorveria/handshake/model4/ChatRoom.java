/*
 * Parsed description of a chat room listing: its ids, names, status strings, counts and duration,
 * plus linked topic data and a list of user avatar strings. The class has no accessors, so only
 * Gson's reflection fills or reads these fields.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatRoom {
    @SerializedName("admin_intro")
    private String adminIntro;
    @SerializedName("audience_num")
    private Integer audienceNum;
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("chat_status")
    private String chatStatus;
    @SerializedName("date_created")
    private String dateCreated;
    /**
     * id and chat_id are separate keys mapped to separate fields; neither is derived from the
     * other.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("is_crowd")
    private Boolean isCrowd;
    @SerializedName("member_count")
    private Integer memberCount;
    @SerializedName("room_duration")
    private Integer roomDuration;
    @SerializedName("room_name")
    private String roomName;
    @SerializedName("status")
    private String status;
    @SerializedName("topic_crowd_type")
    private String topicCrowdType;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topic_name")
    private String topicName;
    /**
     * Null, not an empty list, when user_avatars is absent from the JSON.
     */
    @SerializedName("user_avatars")
    private List<String> userAvatars;

}
