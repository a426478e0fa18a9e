/*
 * Gson model of a user reference with uid, nickname and avatar strings, all optional.
 */
package com.dorveria.handshake.api.model2;

import com.google.gson.annotations.SerializedName;

public class Invitee {

    @SerializedName("uid")
    private String uid;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;
}
