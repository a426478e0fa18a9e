/*
 * Gson-mapped full mentor page: identity and text fields, image lists, counters and scores, flags,
 * review state, and nested objects for tags, topics, educations, jobs, question examples, prestige
 * tags, an extra profile and two price settings. Every field is a boxed or reference type, so each
 * stays null when its key is absent and must be checked before unboxing.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorDetail {
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("nickname")
    private String nickname;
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
    @SerializedName("occupation")
    private String occupation;
    @SerializedName("introduction")
    private String introduction;
    @SerializedName("introduction_images")
    private List<String> introductionImages;
    @SerializedName("city")
    private String city;
    @SerializedName("location")
    private String location;
    @SerializedName("images")
    private List<String> images;
    @SerializedName("extra_images")
    private List<String> extraImages;
    @SerializedName("meets_count")
    private Integer meetsCount;
    /**
     * accept_rate_zh is kept as a String, not a number.
     */
    @SerializedName("accept_rate_zh")
    private String acceptRateZh;
    @SerializedName("tags")
    private List<Tag> tags;
    /**
     * Topics here are MeetTopic objects, which carry prices; the topics in MentorProfile are
     * Article objects.
     */
    @SerializedName("topics")
    private List<MeetTopic> topics;
    @SerializedName("educations")
    private List<Education> educations;
    @SerializedName("jobs")
    private List<Job> jobs;
    @SerializedName("question_examples")
    private List<ContentInfo> questionExamples;
    /**
     * Fields starting with "is" keep that prefix; the JSON key, not the field name, decides the
     * mapping.
     */
    @SerializedName("is_stared")
    private Boolean isStared;
    @SerializedName("mentor_prestige")
    private Integer mentorPrestige;
    @SerializedName("attitude")
    private Integer attitude;
    @SerializedName("rank_score")
    private Integer rankScore;
    /**
     * mentor_ex is parsed as MentorProfileExtra here, while MentorStatus parses the same key as
     * ReviewInfo.
     */
    @SerializedName("mentor_ex")
    private MentorProfileExtra mentorEx;
    @SerializedName("is_enable_meet")
    private Boolean isEnableMeet;
    @SerializedName("is_draft")
    private Boolean isDraft;
    @SerializedName("review_status")
    private String reviewStatus;
    @SerializedName("review_remark")
    private String reviewRemark;
    @SerializedName("upgrade_image")
    private String upgradeImage;
    @SerializedName("card_image")
    private String cardImage;
    /**
     * settings and price_settings are separate JSON keys that both map onto PriceSettings.
     */
    @SerializedName("settings")
    private PriceSettings settings;
    @SerializedName("price_settings")
    private PriceSettings priceSettings;
    @SerializedName("is_rec_to_current_user")
    private Boolean isRecToCurrentUser;
    @SerializedName("video")
    private String video;
    @SerializedName("stars_count")
    private Integer starsCount;
    @SerializedName("prestige_tags")
    private List<PrestigeItem> prestigeTags;
}
