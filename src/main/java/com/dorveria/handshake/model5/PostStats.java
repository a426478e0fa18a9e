/*
 * Holds counts and visibility flags for a post: comment and like counts, the id, and separate
 * hidden and feed-hidden flags, all read by Gson.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class PostStats {
    @SerializedName("comment_count")
    private Integer commentCount;

    @SerializedName("id")
    private Integer id;

    @SerializedName("is_feed_hidden")
    private Boolean isFeedHidden;

    @SerializedName("is_hidden")
    private Boolean isHidden;

    @SerializedName("liking_count")
    private Integer likingCount;
}
