package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 导师名片信息      ["name", "title", "occupation", "avatar", "start_year"]
 */
public class MentorCard {

    /**
     * name
     */
    @SerializedName("name")
    private String name;

    /**
     * avatar
     */
    @SerializedName("avatar")
    private String avatar;

    /**
     * occupation
     */
    @SerializedName("occupation")
    private String occupation;

    /**
     * start_year
     */
    @SerializedName("start_year")
    private String startYear;

    /**
     * title
     */
    @SerializedName("title")
    private String title;
}
