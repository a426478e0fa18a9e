/*
 * Gson model of the help list reply. items stays null when the key is missing.
 */
package com.dorveria.handshake.app.me.data

import com.google.gson.annotations.SerializedName

/**
 * Reply of GET help_items.
 */
class HelpItemsResponse {
    @SerializedName("items")
    var items: List<HelpItem>? = null
}
