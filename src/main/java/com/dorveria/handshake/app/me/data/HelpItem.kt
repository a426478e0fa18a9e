package com.dorveria.handshake.app.me.data

import com.google.gson.annotations.SerializedName

/**
 * One entry of the help list: its title, the text its page shows and any child entries.
 */
class HelpItem {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("children")
    var children: List<HelpItem>? = null
}
