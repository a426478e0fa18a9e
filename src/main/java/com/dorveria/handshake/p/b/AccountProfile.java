/*
 * Gson maps a JSON account profile onto these fields by the given keys; an absent key leaves its
 * field null.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class AccountProfile {

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("title")
    private String title;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("uid")
    private String uid;
}
