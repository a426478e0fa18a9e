/*
 * Turns network errors into toasts on the screen the handler was built with: a Context, a
 * BaseFragment or a RxDialogFragment. ErrorHandler.call routes HTTP failures to onHttpError, which
 * picks the best server-supplied text, and routes other throwables to onError, which maps common
 * java.net failures to one generic message. Two flags fixed at construction gate these paths:
 * showServerMessage for HTTP errors and showLocalError for raw local messages. Every message ends
 * in showMessage, which reaches the screen only through a weak reference.
 */
package com.dorveria.handshake.net.model

import android.content.Context
import android.text.TextUtils
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.common.view.fragment.BaseFragment
import java.lang.ref.WeakReference
import java.net.HttpRetryException
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URISyntaxException
import java.net.UnknownHostException
import java.net.UnknownServiceException

/**
 * # 处理器
 */
open class HttpErrorToastHandler : ErrorHandler {

    /**
     * These values are passed through to showToast as messageType: errors use 0 and warnings use
     * 1.
     */
    companion object {

        /**
         * # Toast 消息类型
         */
        private const val MESSAGE_TYPE_ERROR = 0
        private const val MESSAGE_TYPE_WARNING = 1
    }

    /**
     * # 上下文引用
     */
    private val contextRef: WeakReference<Context>?

    /**
     * # Fragment 引用
     */
    private val fragmentRef: WeakReference<BaseFragment>?

    /**
     * # 对话框引用
     */
    private val dialogRef: WeakReference<RxDialogFragment>?

    /**
     * # 显示服务器信息标记
     */
    private val showServerMessage: Boolean

    /**
     * # 显示本地错误
     */
    private val showLocalError: Boolean

    /**
     * # 初始化方法
     *
     * @param context Context? - 上下文
     * @param showServerMessage Boolean - 显示服务器信息标记
     * @param showLocalError Boolean - 显示本地错误标记
     */
    constructor(
        context: Context?,
        showServerMessage: Boolean,
        showLocalError: Boolean
    ) {
        // Each constructor sets exactly one of the three references, and showMessage picks its
        // branch from that. A null context still yields a non-null reference whose get() is null,
        // so nothing is shown.
        this.contextRef = WeakReference<Context>(context)
        this.fragmentRef = null
        this.dialogRef = null
        this.showServerMessage = showServerMessage
        this.showLocalError = showLocalError
    }

    /**
     * # 初始化方法
     *
     * @param context Context? - 上下文
     * @param showLocalError Boolean - 显示本地错误标记
     */
    constructor(context: Context?, showLocalError: Boolean = false) : this(
        context = context,
        showServerMessage = true,
        showLocalError = showLocalError
    )

    /**
     * # 初始化方法
     *
     * @param fragment BaseFragment? - Fragment
     * @param showServerMessage Boolean - 显示服务器信息标记
     * @param showLocalError Boolean - 显示本地错误标记
     */
    constructor(
        fragment: BaseFragment?,
        showServerMessage: Boolean,
        showLocalError: Boolean
    ) {
        // In the Fragment variant only fragmentRef is set, so toasts go through
        // BaseFragment.showToast.
        this.contextRef = null
        this.fragmentRef = WeakReference<BaseFragment>(fragment)
        this.dialogRef = null
        this.showServerMessage = showServerMessage
        this.showLocalError = showLocalError
    }

    /**
     * # 初始化方法
     *
     * @param fragment BaseFragment? - Fragment
     * @param showLocalError Boolean - 显示本地错误标记
     */
    constructor(fragment: BaseFragment?, showLocalError: Boolean = false) : this(
        fragment = fragment,
        showServerMessage = true,
        showLocalError = showLocalError
    )

    /**
     * # 初始化方法
     *
     * @param dialog RxDialogFragment? - 对话框 Fragment
     * @param showServerMessage Boolean - 显示服务器信息标记
     * @param showLocalError Boolean - 显示本地错误标记
     */
    constructor(
        dialog: RxDialogFragment?,
        showServerMessage: Boolean,
        showLocalError: Boolean
    ) {
        // In the dialog variant only dialogRef is set.
        this.contextRef = null
        this.fragmentRef = null
        this.dialogRef = WeakReference<RxDialogFragment>(dialog)
        this.showServerMessage = showServerMessage
        this.showLocalError = showLocalError
    }

    /**
     * # 初始化方法
     *
     * @param dialog RxDialogFragment? - 对话框 Fragment
     * @param showLocalError Boolean - 显示本地错误标记
     */
    constructor(dialog: RxDialogFragment?, showLocalError: Boolean = false) : this(
        dialog = dialog,
        showServerMessage = true,
        showLocalError = showLocalError
    )

    /**
     * # 显示消息
     *
     * @param message String? - 消息
     * @param messageType Int - 消息类型
     */
    private fun showMessage(message: String?, messageType: Int) {
        // Checks the references in the order context, fragment, dialog and uses only the first
        // non-null one. If that referent has already been collected, the message is dropped rather
        // than sent to another target.
        when {
            contextRef != null -> {
                contextRef.get()?.also {
                    // A GKActivity shows the toast itself; any other Context, such as an
                    // application context, falls back to the static Toaster.
                    if (it is GKActivity) {
                        it.showToast(
                            /* message = */message,
                            /* messageType = */messageType
                        )
                    }
                    else {
                        Toaster.showToast(
                            /* message = */message,
                            /* messageType = */messageType
                        )
                    }
                }
            }
            fragmentRef != null -> {
                fragmentRef.get()?.also {
                    it.showToast(
                        /* message = */message,
                        /* messageType = */messageType
                    )
                }
            }
            dialogRef != null -> {
                dialogRef.get()?.also {
                    it.showToast(
                        /* message = */message,
                        /* messageType = */messageType
                    )
                }
            }
        }
    }

    /**
     * # 本地化
     *
     * @param message String? - 消息
     *
     * @return String? - 本地化后的消息
     */
    private fun localizeMessage(message: String?): String? {
        // Replaces one exact English server message with the Chinese text for "you are not logged
        // in yet"; any other value, including null, passes through unchanged.
        return when (message) {
            "You don't have the permission to access the requested resource. It is either read-protected or not readable by the server." -> {
                return "您还未登录"
            }
            else -> {
                return message
            }
        }
    }

    /**
     * # 显示错误
     *
     * @param message String? - 消息
     */
    protected fun showError(message: String?) {
        showMessage(
            /* message = */message,
            /* messageType = */MESSAGE_TYPE_ERROR
        )
    }

    /**
     * # 显示警告
     *
     * @param message String? - 消息
     */
    protected fun showWarning(message: String?) {
        showMessage(
            /* message = */message,
            /* messageType = */MESSAGE_TYPE_WARNING
        )
    }

    /**
     * # 处理其它错误
     *
     * @param throwable Throwable - 错误信息
     */
    override fun onError(throwable: Throwable) {
        // When showLocalError is set, any throwable's localized message is shown as is and the
        // type checks below are skipped. Otherwise only the listed java.net types show the generic
        // poor-network text. For example, ConnectException extends SocketException and matches the
        // first branch, while a JsonSyntaxException from ErrorHandler matches none and shows
        // nothing.
        when {
            showLocalError -> {
                showError(
                    /* message = */throwable.localizedMessage
                )
            }
            throwable is SocketException -> {
                showError(
                    /* message = */"网络不给力"
                )
            }
            throwable is HttpRetryException -> {
                showError(
                    /* message = */"网络不给力"
                )
            }
            throwable is MalformedURLException -> {
                showError(
                    /* message = */"网络不给力"
                )
            }
            throwable is ProtocolException -> {
                showError(
                    /* message = */"网络不给力"
                )
            }
            // SocketTimeoutException is not a SocketException, so it needs its own branch.
            throwable is SocketTimeoutException -> {
                showError(
                    /* message = */"网络不给力"
                )
            }
            throwable is UnknownHostException -> {
                showError(
                    /* message = */"网络不给力"
                )
            }
            throwable is UnknownServiceException -> {
                showError(
                    /* message = */"网络不给力"
                )
            }
            throwable is URISyntaxException -> {
                showError(
                    /* message = */"网络不给力"
                )
            }
        }
    }

    /**
     * # 处理 HTTP 错误
     *
     * @param code Int - 状态码
     * @param apiError ApiError? - 错误信息
     */
    override fun onHttpError(code: Int, apiError: ApiError?) {
        // Does nothing unless showServerMessage is set. Text is chosen in priority order:
        // userMessage, then message passed through localizeMessage, then error prefixed with the
        // status code, then the code alone.
        when {
            showServerMessage -> {
                when {
                    !TextUtils.isEmpty(apiError?.userMessage) -> {
                        showError(
                            /* message = */apiError?.userMessage
                        )
                    }
                    // After a body parse failure, ErrorHandler fills message from the exception,
                    // so that text is what gets shown here.
                    !TextUtils.isEmpty(apiError?.message) -> {
                        showError(
                            /* message = */localizeMessage(
                                /* message = */apiError?.message
                            )
                        )
                    }
                    // For example, code 500 with only error = "Internal" gives "HttpError: 500
                    // Internal".
                    !TextUtils.isEmpty(apiError?.error) -> {
                        showError(
                            /* message = */"HttpError: $code ${apiError?.error}"
                        )
                    }
                    else -> {
                        // This branch is also reached when apiError is null, because every safe
                        // call yields null and TextUtils.isEmpty treats null as empty; code 404
                        // then gives "HttpError: 404".
                        showError(
                            /* message = */"HttpError: $code"
                        )
                    }
                }
            }
        }
    }
}
