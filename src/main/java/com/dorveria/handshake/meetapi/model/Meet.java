/*
 * Gson builds a Meet and its four nested types directly from the JSON of MeetApi.getMeet. No
 * method computes or checks anything, so each getter returns the raw field, and any key missing
 * from the reply leaves it null. Every flag and number is boxed, so callers must null-check before
 * unboxing. The student, member and mentor fields share the User type, so one piece of display
 * code can render any side.
 */
package com.dorveria.handshake.meetapi.model;

import com.dorveria.handshake.api.model.CommentResponse;
import com.google.gson.annotations.SerializedName;

/**
 * A meet between a mentee (student, member) and a mentor: its type, status and price, which side
 * the current user is on (isMentor, role), whether it is anonymous, the intro card the mentee
 * attached, the comment and scores left afterwards.
 */
public class Meet {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private String status;
    @SerializedName("role")
    private String role;
    /**
     * Null when is_mentor is absent; Boolean.TRUE.equals(isMentor()) tests it without the
     * NullPointerException that unboxing in an if would throw.
     */
    @SerializedName("is_mentor")
    private Boolean isMentor;
    @SerializedName("is_anonymous")
    private Boolean isAnonymous;
    @SerializedName("is_confirmed")
    private Boolean isConfirmed;
    @SerializedName("can_notify")
    private Boolean canNotify;
    /**
     * No unit conversion happens here, so the value is exactly what the server sent.
     */
    @SerializedName("price")
    private Integer price;
    /**
     * Kept as the raw string; any date parsing is up to the caller.
     */
    @SerializedName("pay_expired_at")
    private String payExpiredAt;
    @SerializedName("student")
    private User student;
    @SerializedName("member")
    private User member;
    @SerializedName("mentor")
    private User mentor;
    /**
     * Holds the nested Meet.MeetCard, not meet.model.MeetCard. The JSON keys differ (job_title and
     * company here, occupation and company_name there), so the two types are not interchangeable.
     */
    @SerializedName("meet_card")
    private MeetCard meetCard;
    @SerializedName("avatar_info")
    private AvatarInfo avatarInfo;
    @SerializedName("comment")
    private CommentResponse comment;
    @SerializedName("score_info")
    private ScoreInfo scoreInfo;
    /**
     * Questions of a question meet still waiting for the mentor's answer.
     */
    @SerializedName("question_count")
    private Integer questionCount;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getRole() {
        return role;
    }

    public Boolean isMentor() {
        return isMentor;
    }

    public Boolean getIsAnonymous() {
        return isAnonymous;
    }

    /**
     * As with isMentor, a null result means the key was absent, which is not the same as false.
     */
    public Boolean isConfirmed() {
        return isConfirmed;
    }

    public Boolean getCanNotify() {
        return canNotify;
    }

    public Integer getPrice() {
        return price;
    }

    public String getPayExpiredAt() {
        return payExpiredAt;
    }

    public User getStudent() {
        return student;
    }

    public User getMember() {
        return member;
    }

    public User getMentor() {
        return mentor;
    }

    public MeetCard getMeetCard() {
        return meetCard;
    }

    public AvatarInfo getAvatarInfo() {
        return avatarInfo;
    }

    public CommentResponse getComment() {
        return comment;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public ScoreInfo getScoreInfo() {
        return scoreInfo;
    }

    /**
     * One side of the meet.
     */
    public static class User {
        @SerializedName("id")
        private String id;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("avatar")
        private String avatar;
        /**
         * An id separate from the user id above; the JSON carries both, and this class never maps
         * one to the other.
         */
        @SerializedName("profile_id")
        private String profileId;
        /**
         * Edited and completed come from two keys, and either can be null on its own.
         */
        @SerializedName("is_profile_edited")
        private Boolean isProfileEdited;
        @SerializedName("is_profile_completed")
        private Boolean isProfileCompleted;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getProfileId() {
            return profileId;
        }

        public Boolean getIsProfileEdited() {
            return isProfileEdited;
        }

        public Boolean getIsProfileCompleted() {
            return isProfileCompleted;
        }
    }

    /**
     * The intro card the mentee sent with the meet.
     */
    public static class MeetCard {
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("name")
        private String name;
        @SerializedName("job_title")
        private String jobTitle;
        @SerializedName("company")
        private String company;
        /**
         * A string rather than a number, so Gson neither coerces nor validates it.
         */
        @SerializedName("work_year")
        private String workYear;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public String getCompany() {
            return company;
        }

        public String getWorkYear() {
            return workYear;
        }
    }

    public static class AvatarInfo {
        /**
         * The only field of AvatarInfo; it is null when avatar_info or its url is absent.
         */
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * The scores given after the meet, in thousandths.
     */
    public static class ScoreInfo {
        /**
         * Because the unit is thousandths, a stored 4500 stands for 4.5. Divide by 1000.0 rather
         * than 1000 to keep the fraction.
         */
        @SerializedName("score")
        private Integer score;
        /**
         * Uses the same thousandths unit and is null when the reply omits it.
         */
        @SerializedName("second_score")
        private Integer secondScore;

        public Integer getScore() {
            return score;
        }

        public Integer getSecondScore() {
            return secondScore;
        }
    }
}
