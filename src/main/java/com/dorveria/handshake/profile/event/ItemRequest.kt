/*
 * Gson-mapped holder of one private integer, itemId, read as item_id.
 */
package com.dorveria.handshake.profile.event

import com.google.gson.annotations.SerializedName

class ItemRequest {
    @SerializedName("item_id")
    private var itemId = 0
}
