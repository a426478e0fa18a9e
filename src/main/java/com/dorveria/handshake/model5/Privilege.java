/*
 * One privilege entry inside PrivilegeStatus, with an owned flag and start and end dates kept as
 * strings; with no accessors, only Gson's reflection populates it.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class Privilege {
    @SerializedName("date_end")
    private String dateEnd;
    @SerializedName("date_start")
    private String dateStart;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("id")
    private Integer id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("is_owned")
    private Boolean isOwned;
    @SerializedName("name")
    private String name;
}
