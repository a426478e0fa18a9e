/*
 * Short room listing with ids, a topic name, a list of avatar strings and a duration, filled by
 * Gson into private fields that have no accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatRoomSummary {
    @SerializedName("id")
    private String id;
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("topic_id")
    private String topicId;
    /**
     * Stays null, not an empty list, when the key is absent.
     */
    @SerializedName("user_avatars")
    private List<String> userAvatars;
    @SerializedName("topic_name")
    private String topicName;
    @SerializedName("room_duration")
    private Integer roomDuration;
}
