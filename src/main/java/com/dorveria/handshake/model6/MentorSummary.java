/*
 * Gson-mapped mentor header nested in MeetDetail: uid, name, title, occupation, city, avatar, and
 * the two flags is_stared and is_rec_to_current_user.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class MentorSummary {
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("occupation")
    private String occupation;
    @SerializedName("city")
    private String city;
    @SerializedName("is_stared")
    private Boolean isStared;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("is_rec_to_current_user")
    private Boolean isRecToCurrentUser;
}
