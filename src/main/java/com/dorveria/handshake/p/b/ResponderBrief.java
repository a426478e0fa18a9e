/*
 * Gson-mapped short responder profile: uid, avatar, name, type and tier strings, each null when
 * its key is absent.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class ResponderBrief {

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
}
