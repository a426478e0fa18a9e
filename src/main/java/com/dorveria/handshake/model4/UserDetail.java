/*
 * Holds a user's full profile as Gson parses it: identity, contact and place strings, age and
 * birthday, review and punishment statuses, account-binding flags, newbie and activity flags, push
 * and privacy settings, and kindness and gift figures. Every field is a boxed type or a String, so
 * any key missing from the JSON reads back as null, and a Boolean or Integer needs a null check
 * before unboxing. Setters exist only for avatar, birthday, city, country, description, nickname,
 * province, gender and isWxBound, so those can change after parsing; the rest keep what Gson
 * stored.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UserDetail {

    @SerializedName("is_show_topic_activity")
    private Boolean isShowTopicActivity;

    /**
     * Kept as a raw string, with a separate avatar review status further down; the class does not
     * interpret either.
     */
    @SerializedName("nickname_review_status")
    private String nicknameReviewStatus;

    /**
     * age and currentAge come from separate keys and are both Strings; only currentAge has a
     * getter.
     */
    @SerializedName("age")
    private String age;

    @SerializedName("enable_parlor")
    private Boolean enableParlor;

    @SerializedName("province")
    private String province;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("gate")
    private String gate;

    @SerializedName("country")
    private String country;

    @SerializedName("is_show_online")
    private Boolean isShowOnline;

    @SerializedName("is_allowed_to_change_age")
    private Boolean isAllowedToChangeAge;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("current_age")
    private String currentAge;

    @SerializedName("level")
    private String level;

    @SerializedName("has_greeted_count_str")
    private String hasGreetedCountStr;

    @SerializedName("is_allowed_to_change_gender")
    private Boolean isAllowedToChangeGender;

    @SerializedName("is_greeted_count_str")
    private String isGreetedCountStr;

    @SerializedName("is_wx_bound")
    private Boolean isWxBound;

    @SerializedName("to_user_name")
    private String toUserName;

    /**
     * Kept as a String; nothing in the class compares against it.
     */
    @SerializedName("min_close_degree_to_view_my_topic")
    private String minCloseDegreeToViewMyTopic;

    @SerializedName("has_joined")
    private Boolean hasJoined;

    @SerializedName("avatar_review_status")
    private String avatarReviewStatus;

    @SerializedName("description")
    private String description;

    @SerializedName("has_20_min_joined")
    private Boolean has20MinJoined;

    @SerializedName("has_listened")
    private Boolean hasListened;

    @SerializedName("is_home_newbie")
    private Boolean isHomeNewbie;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("punish_type")
    private String punishType;

    /**
     * totalGiftStr and totalGift are both Strings under separate keys; only totalGiftStr has a
     * getter.
     */
    @SerializedName("total_gift_str")
    private String totalGiftStr;

    @SerializedName("date_created")
    private String dateCreated;

    /**
     * isAppleBound, origin, isOldCustomer, topicExpInfo and isAllowRecord are parsed but have no
     * getters.
     */
    @SerializedName("is_apple_bound")
    private Boolean isAppleBound;

    @SerializedName("origin")
    private String origin;

    @SerializedName("is_old_customer")
    private Boolean isOldCustomer;

    @SerializedName("gender")
    private Integer gender;

    /**
     * kindnessStr, kindness and kindnessLevel come from three separate keys. Only kindness, the
     * Integer, has no getter.
     */
    @SerializedName("kindness_str")
    private String kindnessStr;

    @SerializedName("city")
    private String city;

    @SerializedName("is_in_newbie_period")
    private Boolean isInNewbiePeriod;

    @SerializedName("is_push_square_msg")
    private Boolean isPushSquareMsg;

    @SerializedName("topic_exp_info")
    private String topicExpInfo;

    @SerializedName("is_push_chat_msg")
    private Boolean isPushChatMsg;

    @SerializedName("is_allow_record")
    private Boolean isAllowRecord;

    @SerializedName("uid")
    private String uid;

    @SerializedName("identity")
    private String identity;

    @SerializedName("total_gift")
    private String totalGift;

    /**
     * Kept as a String, which keeps leading zeros or a leading plus sign when the JSON gives the
     * value as a string.
     */
    @SerializedName("mobile")
    private String mobile;

    @SerializedName("kindness")
    private Integer kindness;

    @SerializedName("kindness_level")
    private Integer kindnessLevel;

    @SerializedName("is_show_apply")
    private Boolean isShowApply;

    @SerializedName("hide_avatar")
    private Boolean hideAvatar;

    /**
     * Returns null, not false, when "hide_avatar" is missing, so a check such as if
     * (getHideAvatar()) throws in that case.
     */
    public Boolean getHideAvatar() {
        return hideAvatar;
    }

    /**
     * Null when "kindness_level" is absent; unboxing it to int then throws NullPointerException.
     */
    public Integer getKindnessLevel() {
        return kindnessLevel;
    }

    public String getKindnessStr() {
        return kindnessStr;
    }

    public String getLevel() {
        return level;
    }

    public String getMinCloseDegreeToViewMyTopic() {
        return minCloseDegreeToViewMyTopic;
    }

    /**
     * Returns the mobile string exactly as parsed, with no masking or formatting.
     */
    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNicknameReviewStatus() {
        return nicknameReviewStatus;
    }

    public String getProvince() {
        return province;
    }

    public String getPunishType() {
        return punishType;
    }

    public String getIdentity() {
        return identity;
    }

    public String getTotalGiftStr() {
        return totalGiftStr;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarReviewStatus() {
        return avatarReviewStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Returns the "current_age" value; the separate age field has no getter.
     */
    public String getCurrentAge() {
        return currentAge;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getEnableParlor() {
        return enableParlor;
    }

    public String getGate() {
        return gate;
    }

    /**
     * Null when "gender" is absent; the class attaches no meaning to its values.
     */
    public Integer getGender() {
        return gender;
    }

    public Boolean getHas20MinJoined() {
        return has20MinJoined;
    }

    public String getHasGreetedCountStr() {
        return hasGreetedCountStr;
    }

    public Boolean getHasJoined() {
        return hasJoined;
    }

    public Boolean getHasListened() {
        return hasListened;
    }

    public Boolean getIsAllowedToChangeAge() {
        return isAllowedToChangeAge;
    }

    public Boolean getIsAllowedToChangeGender() {
        return isAllowedToChangeGender;
    }

    public String getIsGreetedCountStr() {
        return isGreetedCountStr;
    }

    public Boolean getIsHomeNewbie() {
        return isHomeNewbie;
    }

    public Boolean getIsInNewbiePeriod() {
        return isInNewbiePeriod;
    }

    public Boolean getIsPushChatMsg() {
        return isPushChatMsg;
    }

    public Boolean getIsPushSquareMsg() {
        return isPushSquareMsg;
    }

    public Boolean getIsShowApply() {
        return isShowApply;
    }

    public Boolean getIsShowOnline() {
        return isShowOnline;
    }

    public Boolean getIsShowTopicActivity() {
        return isShowTopicActivity;
    }

    public Boolean getIsWxBound() {
        return isWxBound;
    }

    /**
     * Each setter below replaces one field and leaves related fields alone; for example, setAvatar
     * does not touch avatarReviewStatus.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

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

    /**
     * Changes nickname only; nicknameReviewStatus keeps its parsed value.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Stores gender as given, with no range check.
     */
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * Replaces this binding flag only; isAppleBound is a separate field with no setter.
     */
    public void setIsWxBound(Boolean isWxBound) {
        this.isWxBound = isWxBound;
    }
}
