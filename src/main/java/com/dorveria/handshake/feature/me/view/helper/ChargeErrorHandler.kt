/*
 * Error handler for the retried purchase: a PurchaseException shows its own message through
 * showError, and every other error falls through to the base HTTP toast handling.
 */
package com.dorveria.handshake.feature.me.view.helper

import android.content.Context
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.me.view.helper.BuyCardsHelper.PurchaseException
import com.dorveria.handshake.net.model.HttpErrorToastHandler

class ChargeErrorHandler(fragment: FDFragment, context: Context?) :
    HttpErrorToastHandler(context) {
    override fun onError(throwable: Throwable) {
        if (throwable is PurchaseException) {
            showError(throwable.message)
        } else super.onError(throwable)
    }
}
