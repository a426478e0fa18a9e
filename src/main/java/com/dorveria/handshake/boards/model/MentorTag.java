/*
 * Gson model of a tag with an Integer id, a name and mentor uids held as one string rather than a
 * list.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class MentorTag {

    @SerializedName("tag_id")
    private Integer tagId;

    @SerializedName("tag_name")
    private String tagName;

    @SerializedName("mentor_uids")
    private String mentorUids;
}
