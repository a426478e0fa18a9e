/*
 * Holds a room's live state as Gson parses it: limits, start and current date strings, id, index,
 * status, topic id, two member counts and a list of AvatarItem entries. Seven fields have getters,
 * the other four have none, and there are no setters, so values come only from the JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomStatus {

    @SerializedName("audience_num_limit")
    private Integer audienceNumLimit;

    @SerializedName("date_started")
    private String dateStarted;

    @SerializedName("id")
    private String id;

    @SerializedName("index")
    private Integer index;

    @SerializedName("open_topic_audience_num_limit")
    private Integer openTopicAudienceNumLimit;

    @SerializedName("radio_member_count")
    private Integer radioMemberCount;

    /**
     * Each element is an AvatarItem, so Gson keeps only the "user_avatar" string of each member
     * and drops its other keys.
     */
    @SerializedName("members")
    private List<AvatarItem> members;

    @SerializedName("status")
    private String status;

    @SerializedName("date_now")
    private String dateNow;

    @SerializedName("topic_id")
    private String topicId;

    /**
     * Parsed separately from radioMemberCount and has no getter.
     */
    @SerializedName("member_count")
    private Integer memberCount;

    public Integer getAudienceNumLimit() {
        return audienceNumLimit;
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

    public Integer getIndex() {
        return index;
    }

    public List<AvatarItem> getMembers() {
        return members;
    }

    public Integer getRadioMemberCount() {
        return radioMemberCount;
    }
}
