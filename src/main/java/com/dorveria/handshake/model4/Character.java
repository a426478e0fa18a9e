package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * A chat role offered for an application (CardResult.characters). Some screens read the avatar
 * as avatarUrl and the nickname as name; both read the same fields.
 */
public class Character {
    @SerializedName("character_id")
    private String characterId;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;

    public String getCharacterId() {
        return characterId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return nickname;
    }
}
