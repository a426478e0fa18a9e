/*
 * Wraps the mentor's text as the JSON object {"content": ...}. With Gson's default settings a null
 * text is dropped, which leaves {}.
 */
package com.dorveria.handshake.mentormeetv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of MentorCommentService.postMentorComment: the mentor's comment text.
 */
public class MentorCommentRequest {
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
