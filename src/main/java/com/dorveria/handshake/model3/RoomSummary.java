/*
 * A compact room record nested in RoomMember, holding ids, a name, a status and start and end
 * times. It has no accessors, so only Gson fills it.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class RoomSummary {
    @SerializedName("admin_id")
    private String adminId;

    @SerializedName("chat_id")
    private String chatId;

    @SerializedName("date_end")
    private String dateEnd;

    @SerializedName("date_started")
    private String dateStarted;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("status")
    private String status;
}
