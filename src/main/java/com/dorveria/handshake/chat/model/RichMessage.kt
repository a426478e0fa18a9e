/*
 * Gson-mapped card message with title, description, links, date and an extra_type label. The
 * extra_data payload is typed by T.
 */
package com.dorveria.handshake.chat.model

import com.google.gson.annotations.SerializedName

class RichMessage<T> {

    @SerializedName("title")
    private var title: String? = null

    @SerializedName("description")
    private var description: String? = null

    @SerializedName("url")
    private var url: String? = null

    @SerializedName("picurl")
    private var picUrl: String? = null

    @SerializedName("date")
    private var date: String? = null

    @SerializedName("extra_type")
    private var extraType: String? = null

    /**
     * Because of type erasure, Gson fills this as T only when parsing with a TypeToken that fixes
     * T. Otherwise nested objects come back as maps.
     */
    @SerializedName("extra_data")
    private var extraData: T? = null

}
