/*
 * Extends the toast error handler so that a BuyGiftException shows its own message, while every
 * other throwable falls through to the inherited handling.
 */
package com.dorveria.handshake.feature.gift

import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.view.fragment.BaseFragment

open class GiftErrorHandler(fragment: BaseFragment?): HttpErrorToastHandler(fragment) {

    override fun onError(throwable: Throwable) {
        if (throwable is BuyGiftException) {
            showError(throwable.message)
        } else {
            super.onError(throwable)
        }
    }
}
