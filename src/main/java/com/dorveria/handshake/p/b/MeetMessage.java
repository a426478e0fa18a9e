package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 约课消息信息      ["id", "initial_message"]
 */
public class MeetMessage {

    /**
     * id
     */
    @SerializedName("id")
    private String id;

    /**
     * initial_message
     */
    @SerializedName("initial_message")
    private InitialMessage initialMessage;
}
