/*
 * Immutable carrier of an order id, a CoinProduct, an optional note and an optional Bundle.
 */
package com.dorveria.handshake.module.coin.model

import android.os.Bundle
import com.dorveria.handshake.billing.model.CoinProduct

class ProductPayload(val orderId: Int, val product: CoinProduct, val note: String?, val extras: Bundle?)
