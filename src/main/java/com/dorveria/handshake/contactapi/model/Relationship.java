package com.dorveria.handshake.contactapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of the current user's friends (FriendApi.getFriends): the remark the user gave and the
 * friend's profile.
 */
public class Relationship {
    @SerializedName("remark")
    private String remark;
    @SerializedName("to_user_profile")
    private ToUserProfile toUserProfile;

    public String getRemark() {
        return remark;
    }

    public ToUserProfile getToUserProfile() {
        return toUserProfile;
    }

    /**
     * The friend: user id, chat id, avatar and nickname.
     */
    public static class ToUserProfile {
        @SerializedName("uid")
        private String uid;
        @SerializedName("chat_id")
        private String chatId;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("nickname")
        private String nickname;

        public String getUid() {
            return uid;
        }

        public String getChatId() {
            return chatId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
