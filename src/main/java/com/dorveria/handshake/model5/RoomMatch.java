/*
 * Match inside a room, parsed by Gson with ids for the match, chat, topic, character and user plus
 * the user's nickname and avatar. Only chat id, match id, topic id and nickname have getters;
 * date_started stays an unparsed string.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class RoomMatch {
    @SerializedName("character_id")
    private String characterId;
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("date_started")
    private String dateStarted;
    @SerializedName("id")
    private String id;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;

    public String getChatId() { return chatId; }
    public String getId() { return id; }
    public String getTopicId() { return topicId; }
    public String getUserNickname() { return userNickname; }
}
