/*
 * Adapts the Hyphenate EMCallBack for one message send into a Subscriber<Boolean>. Success emits
 * true and then completes, failure ends the stream with a HyphenateException, and progress is only
 * logged. MessageSender installs one per send before calling sendMessage.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.ErrorMessages
import com.dorveria.handshake.chat.service.ServiceChatUtils
import rx.Subscriber

class MessageStatusCallback(private val subscriber: Subscriber<in Boolean>) : EMCallBack {
    override fun onError(error: Int, errorMsg: String) {
        DebugLog.debug("ChatManagerUtils",
                "sendMessage onError: error = $error, errorMsg = $errorMsg")
        // Keeps the SDK error code as the exception's code; the share fan-outs compare it with
        // 210.
        subscriber.onError(HyphenateException(error, ErrorMessages.describeError(error, errorMsg)))
        if (error == EMError.USER_NOT_LOGIN) RxBus.post(ServiceChatUtils())
    }

    override fun onProgress(progress: Int, status: String?) {
        DebugLog.debug("ChatManagerUtils",
                "sendMessage onProgress: progress = $progress, status = $status")
    }

    override fun onSuccess() {
        DebugLog.debug("ChatManagerUtils", "sendMessage onSuccess")
        subscriber.onNext(true)
        subscriber.onCompleted()
    }
}
