/*
 * Two separate chains of open methods sit between the HttpErrorToastHandler callbacks and its
 * toast: an HTTP error runs onHttpError, onError, handleError, onApiError, handleApiError, and a
 * throwable runs onError, onThrowable, handleThrowable. An override at any link ends the chain
 * there, so it must call super to keep the toast.
 */
package com.dorveria.handshake.module.base.helper

import android.content.Context
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.net.model.ErrorResponse
import com.dorveria.handshake.net.model.HttpErrorToastHandler

/**
 * Error sink for subscribe(): toasts API and network errors like HttpErrorToastHandler, with open
 * hooks a caller overrides to handle some errors itself. Each hook's default passes on to the next,
 * down to the toast.
 */
open class ErrorHandler2 : HttpErrorToastHandler {

    /**
     * The cast to Context? picks the parent's Context constructor among its several nullable
     * overloads.
     */
    constructor() : super(null as Context?)

    @JvmOverloads
    constructor(context: Context?, showLocalError: Boolean = false) : super(context, showLocalError)

    @JvmOverloads
    constructor(fragment: BaseFragment?, showLocalError: Boolean = false) : super(fragment, showLocalError)

    constructor(fragment: BaseFragment?, showServerMessage: Boolean, showLocalError: Boolean) :
            super(fragment, showServerMessage, showLocalError)

    @JvmOverloads
    constructor(dialog: RxDialogFragment?, showLocalError: Boolean = false) : super(dialog, showLocalError)

    /**
     * This onError takes a code and an ErrorResponse and is a different overload from
     * onError(Throwable).
     */
    override fun onHttpError(code: Int, apiError: ErrorResponse?) = onError(code, apiError)

    open fun onError(code: Int, apiError: ErrorResponse?) = handleError(code, apiError)

    open fun handleError(code: Int, apiError: ErrorResponse?) = onApiError(code, apiError)

    open fun onApiError(code: Int, apiError: ErrorResponse?) = handleApiError(code, apiError)

    /**
     * super targets HttpErrorToastHandler's own onHttpError, not the override above, which would
     * start the chain again and never return.
     */
    open fun handleApiError(code: Int, apiError: ErrorResponse?) = super.onHttpError(code, apiError)

    override fun onError(throwable: Throwable) = onThrowable(throwable)

    open fun onThrowable(throwable: Throwable) = handleThrowable(throwable)

    /**
     * As in handleApiError, super reaches the parent's onError(Throwable) and avoids looping back
     * through onError.
     */
    open fun handleThrowable(throwable: Throwable) = super.onError(throwable)
}
