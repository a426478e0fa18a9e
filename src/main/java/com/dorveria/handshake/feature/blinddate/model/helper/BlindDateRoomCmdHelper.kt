/*
 * Sends the blind-date room's invite request and filters received refuse-invitation command
 * messages for the current user. The two public functions only forward to private helpers. The
 * parser accepts only group-chat CMD messages through isBlindDateRoomCmdMsg.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.google.gson.Gson
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.invitation.model.InviteeInfo
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model2.OkResponse
import com.dorveria.handshake.model3.OperationRequest
import rx.Observable
import rx.schedulers.Schedulers

fun inviteJoinRoom(roomId: String, userId: String): Observable<OkResponse> {
    return requestInviteJoin(roomId, userId)
}

fun getInviteCmdMessages(msgList: List<EMMessage?>, curConversationId: String, roomId: String): List<InviteeInfo>? {
    return parseInviteCmdMessages(msgList, curConversationId, roomId)
}

fun EMMessage.isBlindDateRoomCmdMsg(): Boolean {
    return chatType == EMMessage.ChatType.GroupChat && type == EMMessage.Type.CMD
}

private fun isRefuseInvitationMessage(msg: EMMessage): Boolean {
    return msg.isBlindDateRoomCmdMsg()
            && msg.getStringAttribute("gk_conference_op", null) == "refuse_invitation_to_join_room"
}

/**
 * Posts an OperationRequest with op invite_join for userId in roomId. The call is subscribed on
 * Schedulers.io(), so the caller chooses the thread it observes on.
 */
private fun requestInviteJoin(roomId: String, userId: String): Observable<OkResponse> {
    return ApiClient.getInstance().createService(RoomApi::class.java)
        .operateCupid(null, roomId,
            OperationRequest().apply {
                setOp("invite_join")
                setUserId(userId)
            })
        .subscribeOn(Schedulers.io())
}

private fun parseInviteCmdMessages(msgList: List<EMMessage?>, curConversationId: String, roomId: String): List<InviteeInfo>? {
    val uid = UserSession.account?.uid
    // Returns null when nobody is signed in; otherwise returns a list that may be empty.
    if (uid.isNullOrEmpty()) return null

    return mutableListOf<InviteeInfo>().apply {
        msgList.forEach { msg ->
            var item: InviteeInfo? = null

            if (msg?.to == curConversationId && isRefuseInvitationMessage(msg)) {
                try {
                    // Swallowing the exception keeps one malformed message from stopping the loop;
                    // a body that is not an EMCmdMessageBody or does not parse leaves item null.
                    item = Gson().fromJson((msg.body as? EMCmdMessageBody)?.action(), InviteeInfo::class.java)
                } catch (e: Exception) {
                }

                // 只保留当前用户发出的邀请
                if (item?.inviterUserId != uid) {
                    // A null item also ends up here, because its null inviterUserId never equals
                    // the non-empty uid.
                    item = null
                }
            }
            item?.run {
                add(this)
            }
        }
    }
}
