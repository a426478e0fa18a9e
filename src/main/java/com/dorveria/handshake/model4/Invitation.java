/*
 * Holds one invitation record. id, type and user_id are numeric here, and the dates stay as
 * unparsed strings.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class Invitation {
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("date_received")
    private String dateReceived;
    @SerializedName("id")
    private Integer id;
    /**
     * status is a boxed Boolean, so it can be true, false, or null when the key is missing.
     */
    @SerializedName("status")
    private Boolean status;
    @SerializedName("type")
    private Integer type;
    @SerializedName("user_id")
    private Integer userId;
}
