/*
 * A request body for profile fields: location, free time, occupation, photo, weixin and an Integer
 * height. It has only setters, so it is built in code and written out by Gson, and any field never
 * set stays null.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

/**
 * 用户资料
 */
public class ProfileUpdate {
    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("free_time")
    private String freeTime;

    /**
     * Height is an Integer here but a String in CupidApplication, so a value copied from there
     * must be parsed first.
     */
    @SerializedName("height")
    private Integer height;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("photo")
    private String photo;

    @SerializedName("province")
    private String province;

    @SerializedName("weixin")
    private String weixin;

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFreeTime(String freeTime) {
        this.freeTime = freeTime;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
