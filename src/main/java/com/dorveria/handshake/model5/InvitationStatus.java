/*
 * Reports the state of an invitation for a topic: how many users applied, the current and original
 * inviter names, and whether the inviter quit. All of these are read from JSON by Gson.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class InvitationStatus {
    @SerializedName("applied_user_count")
    private Integer appliedUserCount;

    @SerializedName("inviter_user_name")
    private String inviterUserName;

    @SerializedName("is_inviter_quit")
    private Boolean isInviterQuit;

    @SerializedName("original_inviter_user_name")
    private String originalInviterUserName;

    @SerializedName("topic_id")
    private String topicId;

    /**
     * Returns a boxed Integer that is null when applied_user_count is missing, so unboxing it
     * straight into an int would throw a NullPointerException.
     */
    public Integer getAppliedUserCount() {
        return appliedUserCount;
    }

    public String getInviterUserName() {
        return inviterUserName;
    }

    public Boolean getIsInviterQuit() {
        return isInviterQuit;
    }

    public String getOriginalInviterUserName() {
        return originalInviterUserName;
    }
}
