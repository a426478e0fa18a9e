/*
 * Gson-mapped user card with the same string fields as ResponderBrief plus an is_card_exists flag,
 * which stays null if its key is missing.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class UserCard {

    @SerializedName("uid")
    private String uid;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("tier")
    private String tier;

    @SerializedName("is_card_exists")
    private Boolean isCardExists;
}
