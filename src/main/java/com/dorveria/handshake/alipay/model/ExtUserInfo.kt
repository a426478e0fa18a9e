/*
 * Gson-mapped buyer details nested inside AlipayTradeParams, each a nullable String bound to a
 * snake_case JSON key.
 */
package com.dorveria.handshake.alipay.model

import com.google.gson.annotations.SerializedName

internal class ExtUserInfo {
    @SerializedName("name")
    private var name: String? = null
    @SerializedName("mobile")
    private var mobile: String? = null
    @SerializedName("cert_type")
    private var certType: String? = null
    @SerializedName("cert_no")
    private var certNo: String? = null
    /**
     * Age and both flags are kept as strings, so no numeric or boolean conversion happens on read.
     */
    @SerializedName("min_age")
    private var minAge: String? = null
    @SerializedName("fix_buyer")
    private var fixBuyer: String? = null
    @SerializedName("need_check_info")
    private var needCheckInfo: String? = null
}
