/*
 * Checks that getGrabMessages and getInviteCmdMessages filter IM command messages down to one
 * group, one room and the signed-in user. cmd builds each message. The test first loads a session
 * for user me from stored prefs, because the filters compare against the current user. It then
 * logs out to see the answer with nobody signed in.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Blind-date room: room commands arriving as IM group CMD messages are picked out for
 * this room and this user (on the IM stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class BlindDateRoomCmdHelperTest {

    /**
     * Builds an outgoing CMD message to a group id, with the action as its body and
     * gk_conference_op set to op. The grab cases put their room and user ids in extra string
     * attributes; the refusal cases put JSON in the action.
     */
    private fun cmd(to: String, op: String, action: String = "op", chatType: EMMessage.ChatType = EMMessage.ChatType.GroupChat,
                    attrs: Map<String, String> = emptyMap()) =
        EMMessage.createSendMessage(EMMessage.Type.CMD).apply {
            this.to = to
            this.chatType = chatType
            addBody(EMCmdMessageBody(action))
            setAttribute("gk_conference_op", op)
            attrs.forEach { (k, v) -> setAttribute(k, v) }
        }

    @Test
    fun onlyThisRoomsCommandsForTheCurrentUserAreKept() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"me\"}")
        UserSession.load()

        val grab = mapOf("room_id" to "r1", "user_id" to "me")
        // Each entry after the first breaks one condition: other room, other user, other group,
        // other op, one-to-one chat type, or null. Only the first should survive.
        val grabs = getGrabMessages(listOf(
            cmd("g1", "gk_grab_seat", attrs = grab),
            cmd("g1", "gk_grab_seat", attrs = mapOf("room_id" to "r2", "user_id" to "me")),
            cmd("g1", "gk_grab_seat", attrs = mapOf("room_id" to "r1", "user_id" to "other")),
            cmd("g2", "gk_grab_seat", attrs = grab),
            cmd("g1", "other_op", attrs = grab),
            cmd("g1", "gk_grab_seat", chatType = EMMessage.ChatType.Chat, attrs = grab),
            null,
        ), "g1", "r1")!!
        assertEquals(listOf("r1" to "me"), grabs.map { it.roomId to it.userId })

        // Only the refusal whose inviter is me is kept; the action that is not JSON is dropped
        // without failing the call.
        val refusals = getInviteCmdMessages(listOf(
            cmd("g1", "refuse_invitation_to_join_room", "{\"inviter_user_id\":\"me\",\"invitee_user_id\":\"u2\"}"),
            cmd("g1", "refuse_invitation_to_join_room", "{\"inviter_user_id\":\"x\",\"invitee_user_id\":\"u3\"}"),
            cmd("g1", "refuse_invitation_to_join_room", "not json"),
        ), "g1", "r1")!!
        assertEquals(listOf("u2"), refusals.map { it.inviteeUserId })

        UserSession.logout()
        // With no signed-in user the helper answers null, not an empty list.
        assertNull(getGrabMessages(listOf(cmd("g1", "gk_grab_seat", attrs = grab)), "g1", "r1"))
    }
}
