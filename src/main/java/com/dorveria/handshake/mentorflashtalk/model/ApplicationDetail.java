/*
 * Gson model of one topic-party application. Only confirmed and signId have setters, so code
 * holding the object can record the user's confirmation and sign-in on it after parsing. The
 * nested TopicInfo and Party are parsed from their own JSON objects and are null when the reply
 * omits them.
 */
package com.dorveria.handshake.mentorflashtalk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's application to a topic party (MaskedBallApi.getApplicationDetail): its state in the
 * sign-up flow ("confirmed", "signed", "canceled"...), the sign-in and confirmation the user made,
 * the topic it is for and the party it was placed in. Some screens read the topic as topic,
 * others as topicInfo; both hold the same object.
 */
public class ApplicationDetail {
    @SerializedName("id")
    private String id;
    /**
     * status and state are separate keys, each read as the server sends it; nothing here relates
     * the two.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("state")
    private String state;
    /**
     * Boxed Booleans are null when absent, so test them with Boolean.TRUE.equals rather than
     * unboxing, which would throw.
     */
    @SerializedName("is_accepted")
    private Boolean accepted;
    @SerializedName("confirmed")
    private Boolean confirmed;
    @SerializedName("sign_id")
    private String signId;
    @SerializedName("failure_text")
    private String failureText;
    @SerializedName("room_chat_id")
    private String roomChatId;
    @SerializedName("topic_info")
    private TopicInfo topicInfo;
    @SerializedName("party")
    private Party party;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getState() {
        return state;
    }

    public Boolean getAccepted() {
        return accepted;
    }

    public Boolean getConfirmed() {
        return confirmed;
    }

    /**
     * Only updates this object; no request is made.
     */
    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getSignId() {
        return signId;
    }

    /**
     * Replaces the stored sign id, null included.
     */
    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getFailureText() {
        return failureText;
    }

    public String getRoomChatId() {
        return roomChatId;
    }

    public TopicInfo getTopicInfo() {
        return topicInfo;
    }

    public TopicInfo getTopic() {
        return topicInfo;
    }

    public Party getParty() {
        return party;
    }

    /**
     * The topic the application is for, read from the topic_info object; the start time stays a
     * raw string and the duration a boxed Integer, null when absent.
     */
    public static class TopicInfo {
        @SerializedName("topic_id")
        private String topicId;
        @SerializedName("title")
        private String title;
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("duration")
        private Integer duration;

        public String getTopicId() {
            return topicId;
        }

        public String getTitle() {
            return title;
        }

        public String getStartTime() {
            return startTime;
        }

        public Integer getDuration() {
            return duration;
        }
    }

    /**
     * The party group the application was placed in, with its leader.
     */
    public static class Party {
        /**
         * The party group's own id, distinct from the application's id.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("type")
        private String type;
        /**
         * Leader id, name and avatar are three separate keys; they are not checked against each
         * other.
         */
        @SerializedName("leader_id")
        private String leaderId;
        @SerializedName("leader_name")
        private String leaderName;
        @SerializedName("leader_avatar")
        private String leaderAvatar;
        /**
         * Boxed, so it is null when the reply has no pick number.
         */
        @SerializedName("pick_number")
        private Integer pickNumber;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getLeaderId() {
            return leaderId;
        }

        public String getLeaderName() {
            return leaderName;
        }

        public String getLeaderAvatar() {
            return leaderAvatar;
        }

        public Integer getPickNumber() {
            return pickNumber;
        }
    }
}
