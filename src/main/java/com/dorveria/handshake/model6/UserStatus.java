/*
 * Gson binding for a user's status flags, type, review status and integer mentor prestige.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class UserStatus {
    @SerializedName("uid")
    private String uid;

    /**
     * Every flag is a boxed Boolean, so an absent key reads as null rather than false, and
     * unboxing a null flag throws NullPointerException.
     */
    @SerializedName("is_already_meet")
    private Boolean isAlreadyMeet;

    @SerializedName("type")
    private String type;

    @SerializedName("review_status")
    private String reviewStatus;

    @SerializedName("is_verify_mobile")
    private Boolean isVerifyMobile;

    @SerializedName("is_wx_bound")
    private Boolean isWxBound;

    @SerializedName("is_register_gift_received")
    private Boolean isRegisterGiftReceived;

    @SerializedName("is_verify_mentor")
    private Boolean isVerifyMentor;

    @SerializedName("is_subscribe")
    private Boolean isSubscribe;

    @SerializedName("is_complete_meet")
    private Boolean isCompleteMeet;

    /**
     * mentor_prestige is an Integer here, as in PrestigeItem.
     */
    @SerializedName("mentor_prestige")
    private Integer mentorPrestige;

    @SerializedName("is_sign")
    private Boolean isSign;

}
