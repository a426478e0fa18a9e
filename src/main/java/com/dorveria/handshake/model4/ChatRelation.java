/*
 * Describes a chat link from one user to another as Gson parses it: a pair of user ids, names and
 * character images, a type and status, a topic and an embedded profile. Every field is boxed or a
 * reference, so any key absent from the JSON leaves that field null. The class has getters and no
 * setters, so values arrive only through Gson's reflection.
 */
package com.dorveria.handshake.model4;

import com.dorveria.handshake.network.model4.UserProfile;
import com.google.gson.annotations.SerializedName;

public class ChatRelation {

    /**
     * Parsed as a Float, so a JSON number with more precision than a float can hold is rounded.
     */
    @SerializedName("close_grade")
    private Float closeGrade;

    @SerializedName("is_friend")
    private Boolean isFriend;

    @SerializedName("is_sponsor")
    private Boolean isSponsor;

    @SerializedName("to_user_character_url")
    private String toUserCharacterUrl;

    /**
     * Parsed but has no getter, unlike the matching to-user image above.
     */
    @SerializedName("from_user_character_url")
    private String fromUserCharacterUrl;

    @SerializedName("to_user_name")
    private String toUserName;

    @SerializedName("to_user_id")
    private String toUserId;

    @SerializedName("to_user_remark_name")
    private String toUserRemarkName;

    @SerializedName("type")
    private String type;

    @SerializedName("to_user_profile")
    private UserProfile toUserProfile;

    /**
     * Kept as the raw JSON string with no parsing; this field, chatStatus and fromUserId have no
     * getters.
     */
    @SerializedName("date_update")
    private String dateUpdate;

    @SerializedName("chat_status")
    private String chatStatus;

    @SerializedName("from_user_id")
    private String fromUserId;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("to_user_chat_id")
    private String toUserChatId;

    public Float getCloseGrade() {
        return closeGrade;
    }

    public Boolean getIsFriend() {
        return isFriend;
    }

    public Boolean getIsSponsor() {
        return isSponsor;
    }

    public String getToUserCharacterUrl() {
        return toUserCharacterUrl;
    }

    public String getToUserChatId() {
        return toUserChatId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public UserProfile getToUserProfile() {
        return toUserProfile;
    }

    public String getToUserRemarkName() {
        return toUserRemarkName;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getType() {
        return type;
    }
}
