/*
 * Builds the body of an invitation call from the invited user ids, origin, other code id, room id,
 * topic id, a typo value and the inviter id. Each value is set through its own setter and written
 * by Gson under its annotated JSON key.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvitationRequest {
    @SerializedName("invited_ids")
    private List<String> invitedIds;

    @SerializedName("origin")
    private String origin;

    @SerializedName("other_code_id")
    private String otherCodeId;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("topic_id")
    private String topicId;

    /**
     * Gson writes this under the key typo. The annotation, not the field name, decides that key.
     */
    @SerializedName("typo")
    private String typo;

    public void setInvitedIds(List<String> invitedIds) {
        // Stores the caller's list by reference, so changes made to that list before serialization
        // show up in the JSON.
        this.invitedIds = invitedIds;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setOtherCodeId(String otherCodeId) {
        this.otherCodeId = otherCodeId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTypo(String typo) {
        this.typo = typo;
    }

    /**
     * Declared after the setters but serialized the same way; where a field sits in the class does
     * not change which keys are sent.
     */
    @SerializedName("inviter_id")
    private String inviterId;

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }
}
