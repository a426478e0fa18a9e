package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CommentRequest {
    @SerializedName("content")
    private String content;
    /**
     * parentId is an Integer while toUserId is a string. If either is left null, its key is
     * omitted when serialized.
     */
    @SerializedName("parent_id")
    private Integer parentId;
    @SerializedName("to_user_id")
    private String toUserId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
