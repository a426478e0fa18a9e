package com.dorveria.handshake.feature.maskedball.model

import com.hyphenate.exceptions.HyphenateException

/**
 * 发送消息异常
 *
 */
class EMMessageSendFailedException(val emMessageWithImmediateStatus: EMMessageWithImmediateStatus, errorCode: Int, description: String?)
    : HyphenateException(errorCode, description)
