/*
 * Gson-mapped record of three strings: an id, a user_id and a user_nickname.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class Member {
    @SerializedName("id")
    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;
}
