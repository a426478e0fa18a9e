/*
 * Gson model of one gift-sending record. The gift key nests a GiftInfo, and dateCreated stays the
 * raw string from the JSON.
 */
package com.dorveria.handshake.gift.model;

import com.google.gson.annotations.SerializedName;

public class GiftRecord {

    @SerializedName("count")
    private Integer count;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("from_user_avatar")
    private String fromUserAvatar;
    @SerializedName("from_user_name")
    private String fromUserName;
    @SerializedName("gift")
    private GiftInfo gift;
    @SerializedName("to_user_name")
    private String toUserName;
}
