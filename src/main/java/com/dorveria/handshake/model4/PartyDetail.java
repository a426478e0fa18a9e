/*
 * Holds a party's detail as Gson parses it from JSON: schedule strings, audience limits and
 * counts, an admin member and admin account, descriptive and status strings, and a list of
 * avatars. Every field is boxed or a reference, so keys absent from the JSON leave null. The class
 * exposes getters for only some fields and has no setters, so the rest are carried but reachable
 * only by reflection.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartyDetail {

    @SerializedName("audience_num_limit")
    private Integer audienceNumLimit;

    /**
     * Both dates stay raw strings from the JSON; the class does no parsing or comparison of them.
     */
    @SerializedName("date_started")
    private String dateStarted;

    @SerializedName("date_now")
    private String dateNow;

    @SerializedName("open_topic_audience_num_limit")
    private Integer openTopicAudienceNumLimit;

    @SerializedName("is_started")
    private Boolean isStarted;

    /**
     * This field has no getter, unlike adminAccount below it.
     */
    @SerializedName("admin_member")
    private RoomMemberBrief adminMember;

    @SerializedName("admin_account")
    private AdminAccount adminAccount;

    @SerializedName("radio_member_count")
    private Integer radioMemberCount;

    @SerializedName("intro")
    private String intro;

    @SerializedName("name")
    private String name;

    @SerializedName("crowd_type")
    private String crowdType;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("topic_type")
    private String topicType;

    @SerializedName("apply_status")
    private String applyStatus;

    @SerializedName("admin_intro")
    private String adminIntro;

    @SerializedName("result_status")
    private String resultStatus;

    @SerializedName("form")
    private String form;

    @SerializedName("duration")
    private Integer duration;

    @SerializedName("room_id")
    private String roomId;

    /**
     * Parsed as a list of plain strings but has no getter.
     */
    @SerializedName("user_avatars")
    private List<String> userAvatars;

    @SerializedName("id")
    private String id;

    public AdminAccount getAdminAccount() {
        return adminAccount;
    }

    public String getAdminIntro() {
        return adminIntro;
    }

    public String getDateNow() {
        return dateNow;
    }

    public String getDateStarted() {
        return dateStarted;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null, not false, when "is_started" is absent, so callers that unbox it must check
     * first.
     */
    public Boolean getIsStarted() {
        return isStarted;
    }

    public String getName() {
        return name;
    }

    public Integer getOpenTopicAudienceNumLimit() {
        return openTopicAudienceNumLimit;
    }

    public Integer getRadioMemberCount() {
        return radioMemberCount;
    }

    public String getRoomId() {
        return roomId;
    }
}
