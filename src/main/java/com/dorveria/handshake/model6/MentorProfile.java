/*
 * Gson-mapped mentor card with identity, location, counts, support flags for question, voice and
 * offline, a nested DiscountInfo meet price, scores, tags, and topics parsed as Article. Fields
 * stay null for absent keys.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorProfile {
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("tier")
    private String tier;
    @SerializedName("location")
    private String location;
    @SerializedName("occupation")
    private String occupation;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("subscript_content")
    private String subscriptContent;
    @SerializedName("city")
    private String city;
    @SerializedName("meets_count")
    private Integer meetsCount;
    @SerializedName("orders_count")
    private Integer ordersCount;
    /**
     * Each is_support_ flag is a boxed Boolean, so a missing key gives null rather than false.
     */
    @SerializedName("is_support_question")
    private Boolean isSupportQuestion;
    @SerializedName("is_support_voice")
    private Boolean isSupportVoice;
    @SerializedName("is_support_offline")
    private Boolean isSupportOffline;
    /**
     * meet_price uses the same DiscountInfo type as MentorBrief, MeetTopic and MeetDetail.
     */
    @SerializedName("meet_price")
    private DiscountInfo meetPrice;
    @SerializedName("is_enable_meet")
    private Boolean isEnableMeet;
    @SerializedName("is_open_subscript")
    private Boolean isOpenSubscript;
    @SerializedName("is_stared")
    private Boolean isStared;
    @SerializedName("mentor_prestige")
    private Integer mentorPrestige;
    @SerializedName("rank_score")
    private Integer rankScore;
    /**
     * order_score is a String here but an Integer in SpecialTopic, so the two values cannot be
     * swapped without parsing.
     */
    @SerializedName("order_score")
    private String orderScore;
    @SerializedName("tags")
    private List<Tag> tags;
    @SerializedName("topics")
    private List<Article> topics;
    @SerializedName("is_open_company_topic")
    private Boolean isOpenCompanyTopic;
}
