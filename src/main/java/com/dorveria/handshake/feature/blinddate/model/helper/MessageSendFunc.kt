/*
 * Sends one EMMessage as a group message with push through MessageSender, ignoring notifications
 * and using the current account's uid as sender, for use in concatMap. After the send ends, by
 * completion or by error, its id is removed from BlindDateMessageHelper's shared in-flight set.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.EMMessageWithImmediateStatus
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import rx.Observable
import rx.functions.Action0
import rx.functions.Func1

object MessageSendFunc : Func1<EMMessage, Observable<EMMessageWithImmediateStatus>> {
    override fun call(message: EMMessage): Observable<EMMessageWithImmediateStatus> {
        val user = UserSession.instance.account
        return MessageSender.sendMessageWithPush(message = message,
                isGroupChat = true,
                fromUserId = user?.getUid(),
                ignoreNotification = true).doAfterTerminate(Action0 {
            BlindDateMessageHelper.getSentIds().remove(message.msgId)
        })
    }
}
