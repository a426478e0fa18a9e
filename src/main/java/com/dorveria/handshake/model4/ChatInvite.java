/*
 * One group-chat invitation as Gson reads it: chat and user ids, role, status, invite text, the
 * invitee's avatar, nickname and questions, and two flags. Gson sets the private fields by
 * reflection from the annotated keys, so an absent key leaves its field null.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 建群邀请
public class ChatInvite {
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("role")
    private String role;
    @SerializedName("status")
    private String status;
    /**
     * Boxed, so unboxing a missing value throws NullPointerException.
     */
    @SerializedName("is_possible_change")
    private Boolean isPossibleChange;
    @SerializedName("invite_info")
    private String inviteInfo;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_questions")
    private List<String> userQuestions;
    @SerializedName("user_random_status")
    private Boolean userRandomStatus;

    public String getChatId() {
        return chatId;
    }

    public String getInviteInfo() {
        return inviteInfo;
    }

    public Boolean getIsPossibleChange() {
        return isPossibleChange;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserNickname() {
        return userNickname;
    }
}
