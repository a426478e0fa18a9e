/*
 * User preview holding both an id and a separate user_id, plus avatar and nickname strings.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UserPreview {
    @SerializedName("id")
    private String id;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;

}
