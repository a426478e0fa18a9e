/*
 * Gson model for a balance response, marked as a ListMarker. Its fields are private and nullable,
 * and Gson fills them from the matching keys, so a missing key stays null.
 */
package com.dorveria.handshake.wallet.balance

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.model.bus.ListMarker

/**
 * 钱包余额接口返回数据 model
 */
class BalanceInfo : ListMarker {

    @SerializedName("total_balance")
    private val totalBalance: Int? = null

    @SerializedName("new_balance")
    private val newBalance: Int? = null

    @SerializedName("old_balance")
    private val oldBalance: Int? = null
}
