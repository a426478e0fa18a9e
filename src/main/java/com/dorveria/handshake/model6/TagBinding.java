/*
 * Pairs a tag id with a uid, both strings, from JSON.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class TagBinding {
    @SerializedName("tag_id")
    private String tagId;

    @SerializedName("uid")
    private String uid;

}
