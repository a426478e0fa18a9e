package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * The friend a close-feedback entry points to (CloseFeedback.toUser, FeedbackDetail.toUserProfile).
 * Screens read the same user under several names: id for userId, avatarUrl for avatar, nickName
 * for nickname, and hxId, imId or easemobId for the IM id.
 */
public class UserProfile2 {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("description")
    private String description;
    @SerializedName("emchat_id")
    private String emchatId;

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDescription() {
        return description;
    }

    public String getEmchatId() {
        return emchatId;
    }

    public String getId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getNickName() {
        return nickname;
    }

    public String getHxId() {
        return emchatId;
    }

    public String getImId() {
        return emchatId;
    }

    public String getEasemobId() {
        return emchatId;
    }
}
