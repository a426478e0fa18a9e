/*
 * Profile and privacy settings body: birthday, location fields, description, gender, avatar,
 * nickname and several boolean switches for push messages, online and activity visibility,
 * recording and applications. Setters let callers fill only the fields they change. Only city,
 * country and province have getters, so the location can be read back. Booleans and gender are
 * boxed, so any field never set stays null.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UserSettings {
    /**
     * Birthday is a plain string; no date format is checked here.
     */
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("description")
    private String description;
    /**
     * Boxed Integer with no range check; whatever integer is passed is stored.
     */
    @SerializedName("gender")
    private Integer gender;
    /**
     * is_allow_record has no setter, so it holds a value only when Gson parses one.
     */
    @SerializedName("is_allow_record")
    private Boolean isAllowRecord;
    @SerializedName("is_push_chat_msg")
    private Boolean isPushChatMsg;
    @SerializedName("is_push_square_msg")
    private Boolean isPushSquareMsg;
    @SerializedName("is_show_apply")
    private Boolean isShowApply;
    @SerializedName("is_show_online")
    private Boolean isShowOnline;
    @SerializedName("is_show_topic_activity")
    private Boolean isShowTopicActivity;
    /**
     * Stored as a String, so it serializes as JSON text, not a number.
     */
    @SerializedName("min_close_degree_to_view_my_topic")
    private String minCloseDegreeToViewMyTopic;
    @SerializedName("province")
    private String province;
    /**
     * The avatar string is stored as given; no format check happens here.
     */
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_nickname")
    private String userNickname;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsShowTopicActivity(Boolean isShowTopicActivity) {
        this.isShowTopicActivity = isShowTopicActivity;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public void setIsShowApply(Boolean isShowApply) {
        this.isShowApply = isShowApply;
    }

    public void setIsShowOnline(Boolean isShowOnline) {
        this.isShowOnline = isShowOnline;
    }

    public void setMinCloseDegreeToViewMyTopic(String minCloseDegreeToViewMyTopic) {
        this.minCloseDegreeToViewMyTopic = minCloseDegreeToViewMyTopic;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setIsPushSquareMsg(Boolean isPushSquareMsg) {
        this.isPushSquareMsg = isPushSquareMsg;
    }

    public String getProvince() {
        return province;
    }

    public void setIsPushChatMsg(Boolean isPushChatMsg) {
        this.isPushChatMsg = isPushChatMsg;
    }
}
