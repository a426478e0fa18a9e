@file:JvmName("ConferenceMessageSender")

package com.dorveria.handshake.module.conference.call.sender

import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageSuccessfullyEvent
import com.dorveria.handshake.module.conference.call.ConferenceCall
import rx.Observable

/**
 * One shared Gson instance serializes every ConferenceCall body in this file.
 */
private val gson = Gson()

/**
 * 发送通话消息，发送成功后通过 RxBus 发送 [SendMessageSuccessfullyEvent]；
 * 缺少必要字段时直接返回 false
 *
 * @param toHxId                通话对方用户的 hx_user_id
 * @param conferenceId          通话 id
 * @param conferenceDuration    通话时长
 * @param callingPartyUserId    主动方 user_id
 * @param calledPartyUserId     被动方 user_id
 * @param conferenceOp          写入消息属性 gk_conference_op 和 extension_type 的值
 */
fun sendConferenceMessage(toHxId: String?,
                          conferenceId: String?,
                          conferenceDuration: Long?,
                          callingPartyUserId: String?,
                          calledPartyUserId: String?,
                          conferenceOp: String?): Observable<Boolean> {
    val conferenceCall = ConferenceCall()
    conferenceCall.conferenceId = conferenceId
    conferenceCall.callingPartyUserId = callingPartyUserId
    conferenceCall.calledPartyUserId = calledPartyUserId
    conferenceCall.conferenceDuration = conferenceDuration
    // toHxId is checked too, which hasAllPartyIds does not do. Any null or empty id skips sending
    // entirely.
    if (!toHxId.isNullOrEmpty() &&
            !conferenceId.isNullOrEmpty() &&
            !callingPartyUserId.isNullOrEmpty() &&
            !calledPartyUserId.isNullOrEmpty()) {
        // The text body is the call as JSON. A null conferenceDuration is left out of it.
        val message = EMMessage.createTxtSendMessage(gson.toJson(conferenceCall), toHxId)
        // Marks the message so no notification is shown for it.
        message.setAttribute("em_ignore_notification", true)
        message.setAttribute("gk_conference_op", conferenceOp)
        // The same op value is written to both attributes.
        message.setAttribute("extension_type", conferenceOp)
        // doOnNext posts the success event only when the emitted value is true.
        return MessageSender.sendMessageWithLoginObservable(message).doOnNext {
            if (it == true) {
                RxBus.post(
                        SendMessageSuccessfullyEvent(
                                toHxId = toHxId,
                                message = "",
                                msgTime = message.msgTime))
            }
        }
    }

    // Missing fields give false without sending and without an error.
    return Observable.just(false)
}

/**
 * 发送通话请求命令；缺少必要字段时直接返回 false
 *
 * @param toHxId                通话对方用户的 hx_user_id
 * @param conferenceId          通话 id
 * @param callingPartyUserId    主动方 user_id
 * @param calledPartyUserId     被动方 user_id
 * @param conferenceOp          命令的操作类型
 */
fun sendConferenceRequest(toHxId: String?,
                          conferenceId: String?,
                          callingPartyUserId: String?,
                          calledPartyUserId: String?,
                          conferenceOp: String?): Observable<Boolean> {
    // No duration is set, so the command body holds only the three ids.
    val conferenceCall = ConferenceCall()
    conferenceCall.conferenceId = conferenceId
    conferenceCall.callingPartyUserId = callingPartyUserId
    conferenceCall.calledPartyUserId = calledPartyUserId
    return if (!toHxId.isNullOrEmpty() &&
            !conferenceId.isNullOrEmpty() &&
            !callingPartyUserId.isNullOrEmpty() &&
            !calledPartyUserId.isNullOrEmpty()) {
        MessageSender.sendChatCommand(toHxId, gson.toJson(conferenceCall), conferenceOp, conferenceOp)
    } else {
        Observable.just(false)
    }
}
