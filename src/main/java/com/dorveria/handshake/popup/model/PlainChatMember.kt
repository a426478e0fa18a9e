/*
 * Chat member carrying only a role, with role checks inherited from ChatMemberRole.
 */
package com.dorveria.handshake.popup.model

class PlainChatMember(role: String?) : ChatMemberRole(role)
