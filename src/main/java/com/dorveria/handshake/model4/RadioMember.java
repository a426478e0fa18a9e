/*
 * One listener in a parlor's radio list, holding nickname, avatar, user id and chat id read by
 * Gson.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RadioMember {
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("chat_id")
    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     * Read-only: userId has no setter, so unlike chat id, avatar and nickname it cannot be changed
     * after parsing.
     */
    public String getUserId() {
        return userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}
