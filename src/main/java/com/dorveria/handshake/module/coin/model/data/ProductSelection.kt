/*
 * List model of CoinProduct items that also holds the account balance and the chosen product,
 * which Gson fills from the account_balance and selected_product keys. clear resets the base list
 * and then nulls both fields, so no old selection stays behind.
 */
package com.dorveria.handshake.module.coin.model.data

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.billing.model.CoinProduct
import com.dorveria.handshake.billing.model.QuotaInfo
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel

class ProductSelection : ListModel<CoinProduct>() {
    @SerializedName("account_balance")
    var accountBalance: QuotaInfo? = null

    @SerializedName("selected_product")
    var selectedProduct: CoinProduct? = null

    override fun clear() {
        super.clear()
        accountBalance = null
        selectedProduct = null
    }
}
