/*
 * Gson-mapped mentor state: identity and tier, review state, many is_ flags for notifications,
 * bindings, probation and editing, counters, permission codes, and two ReviewInfo objects. Every
 * field is private and has no accessor, so Gson reflection is the only code shown that fills them.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorStatus {
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("tier")
    private String tier;
    @SerializedName("type")
    private String type;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("status")
    private String status;
    @SerializedName("upgrade_image")
    private String upgradeImage;
    @SerializedName("review_status")
    private String reviewStatus;
    @SerializedName("is_question_notification_exists")
    private Boolean isQuestionNotificationExists;
    @SerializedName("is_prestige_notification_exists")
    private Boolean isPrestigeNotificationExists;
    @SerializedName("is_response_notification_exists")
    private Boolean isResponseNotificationExists;
    @SerializedName("meets_count")
    private Integer meetsCount;
    /**
     * mobile is a String here but a Boolean in MentorTierInfo.
     */
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("is_card_exists")
    private Boolean isCardExists;
    @SerializedName("is_tags_exists")
    private Boolean isTagsExists;
    @SerializedName("is_support_question")
    private Boolean isSupportQuestion;
    @SerializedName("is_wx_bound")
    private Boolean isWxBound;
    @SerializedName("is_fresh")
    private Boolean isFresh;
    @SerializedName("mentor_prestige")
    private Integer mentorPrestige;
    @SerializedName("is_in_probation")
    private Boolean isInProbation;
    /**
     * mentor_ex maps to ReviewInfo here but to MentorProfileExtra in MentorDetail, so each class
     * reads a different shape from that key.
     */
    @SerializedName("mentor_ex")
    private ReviewInfo mentorEx;
    @SerializedName("mentor_identity")
    private ReviewInfo mentorIdentity;
    @SerializedName("is_weixin_app_bound")
    private Boolean isWeixinAppBound;
    @SerializedName("is_prohibited")
    private Boolean isProhibited;
    @SerializedName("confirmed_count")
    private Integer confirmedCount;
    /**
     * can_pay_tier_bei keeps the JSON key's spelling in camel case.
     */
    @SerializedName("can_pay_tier_bei")
    private Boolean canPayTierBei;
    /**
     * When the permission_codes key is absent, this field is null, not an empty list.
     */
    @SerializedName("permission_codes")
    private List<String> permissionCodes;
    @SerializedName("is_benefit_editable")
    private Boolean isBenefitEditable;
}
