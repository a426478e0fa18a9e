/*
 * A name plus an is_both_interested flag; UserDetail2 lists these under journals.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class InterestInfo {
    @SerializedName("name")
    private String name;
    @SerializedName("is_both_interested")
    private Boolean isBothInterested;
}
