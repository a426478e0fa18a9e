/*
 * Mutable pair of a mentor uid and a counselor uid, written and read by Gson under mentor_uid and
 * counselor_uid; the setters also let code fill it directly.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class MentorBinding {

    @SerializedName("mentor_uid")
    private String mentorUid;

    @SerializedName("counselor_uid")
    private String counselorUid;

    public String getCounselorUid() {
        return counselorUid;
    }

    public String getMentorUid() {
        return mentorUid;
    }

    public void setCounselorUid(String counselorUid) {
        this.counselorUid = counselorUid;
    }

    public void setMentorUid(String mentorUid) {
        this.mentorUid = mentorUid;
    }
}
