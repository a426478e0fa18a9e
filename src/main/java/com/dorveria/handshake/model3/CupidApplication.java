/*
 * An application record whose location, height, occupation, free time, photo and weixin fields
 * have both getters and setters. An instance can therefore be decoded from JSON and then edited
 * before reuse. The id, status, reason, timeout flag, cupid and user ids and the timestamps have
 * no accessor in this class, so only deserialization fills them.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class CupidApplication {
    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("cupid_id")
    private String cupidId;

    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("date_updated")
    private String dateUpdated;

    @SerializedName("free_time")
    private String freeTime;

    /**
     * Height is a String here, unlike the Integer height in ProfileUpdate. Copying a value across
     * needs a conversion such as Integer.valueOf, which throws NumberFormatException on
     * non-numeric text.
     */
    @SerializedName("height")
    private String height;

    @SerializedName("id")
    private String id;

    @SerializedName("is_timeout")
    private Boolean isTimeout;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("photo")
    private String photo;

    @SerializedName("province")
    private String province;

    @SerializedName("reason")
    private String reason;

    @SerializedName("status")
    private String status;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("weixin")
    private String weixin;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getFreeTime() {
        return freeTime;
    }

    public String getHeight() {
        return height;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getPhoto() {
        return photo;
    }

    public String getProvince() {
        return province;
    }

    public String getWeixin() {
        return weixin;
    }

    /**
     * Each setter stores its value as given, with no validation, so passing null clears that
     * field.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFreeTime(String freeTime) {
        this.freeTime = freeTime;
    }

    public void setHeight(String height) {
        this.height = height;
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
}
