/*
 * Gson-mapped mentor record, reduced to nullable private strings for avatar, name, title, company,
 * tags, mentor id and utm_source. Each field starts as null.
 */
package com.dorveria.handshake.chat.model

import com.google.gson.annotations.SerializedName

class MentorProfile {

    @SerializedName("avatar")
    private var avatar: String? = null

    @SerializedName("name")
    private var name: String? = null

    @SerializedName("title")
    private var title: String? = null

    @SerializedName("company")
    private var company: String? = null

    /**
     * Tags map to one JSON string, so a JSON array under "tags" makes Gson fail.
     */
    @SerializedName("tags")
    private var tags: String? = null

    @SerializedName("mentor_id")
    private var mentorId: String? = null

    @SerializedName("utm_source")
    private var utmSource: String? = null
}
