/*
 * Holds one flag parsed from the reply.
 */
package com.dorveria.handshake.mentormeetv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of MentorCommentService.postMentorComment.
 */
public class MentorCommentResult {
    /**
     * This is null when the reply has no success key, so unboxing it directly throws
     * NullPointerException.
     */
    @SerializedName("success")
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
