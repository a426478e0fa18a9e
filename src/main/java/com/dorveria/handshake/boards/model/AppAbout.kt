/*
 * Gson model that wraps a single about text from the app_about key.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * AppAbout
 *
 */
class AppAbout {

    @SerializedName("app_about")
    val about: String? = null

}
