package com.dorveria.handshake.mall.model

import com.google.gson.annotations.SerializedName

/**
 * A recommended goods item in the collection list: cover, titles, tag labels, link and its
 * discount (price in fen).
 */
class RecommendItem {
    @SerializedName("image")
    var image: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("subtitle")
    var subtitle: String? = null
    @SerializedName("labels")
    var labels: List<String?>? = null
    @SerializedName("link")
    var link: String? = null
    @SerializedName("discount")
    var discount: Discount? = null

    class Discount {
        @SerializedName("is_activated")
        var isActivated: Boolean? = null
        @SerializedName("limit_total")
        var limitTotal: Int? = null
        @SerializedName("sold_out_total")
        var soldOutTotal: Int? = null
        @SerializedName("price")
        var price: Int? = null
    }
}
