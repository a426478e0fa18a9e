/*
 * Handles errors for the post-launch retry. A remaining balance shortfall shows a final message
 * instead of starting another launch.
 */
package com.dorveria.handshake.feature.gift

import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.net.model.ErrorResponse as ApiError

class GiftPurchaseErrorHandler(fragment: BaseFragment?) : GiftErrorHandler(fragment) {

    override fun onHttpError(code: Int, error: ApiError?) {
        if (error?.code == "trade_balance_not_enough") {
            showError("充值成功，但余额仍不足以投喂")
        } else {
            super.onHttpError(code, error)
        }
    }
}
