package com.dorveria.handshake.feature.moment.controller

import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.chat.PushMessageBuilder
import com.dorveria.handshake.model5.CloseFeedback
import rx.Observable

/**
 * Sends a moment to chosen friends as a chat message, built like the other share cards
 * (extension_type plus the shared id as the text body). Sending does not report back.
 */
object MomentShareController {

    fun shareToFriends(momentId: String, friends: List<CloseFeedback>) {
        val fromUserId = UserSession.account?.uid
        Observable.from(friends).flatMap { friend ->
            Observable.defer {
                val message = PushMessageBuilder.createPushMessage(momentId, checkNotNull(friend.toUser?.hxId), fromUserId)
                message.setAttribute("extension_type", "share_moment")
                MessageSender.sendMessageWithLoginObservable(message)
            }.onErrorResumeNext(Observable.empty())
        }.subscribe(EmptyAction<Boolean>(), IgnoreThrowableAction())
    }
}
