/*
 * Gson model for an Easemob entry with an id, title, email and image. Each value is read from an
 * easemob_-prefixed key and stays null when the key is absent.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * Easemob
 *
 */
class EasemobInfo {

    @SerializedName("easemob_id")
    private val id: String? = null
    @SerializedName("easemob_title")
    private val title: String? = null
    @SerializedName("easemob_email")
    private val email: String? = null
    @SerializedName("easemob_image")
    private val image: String? = null

}
