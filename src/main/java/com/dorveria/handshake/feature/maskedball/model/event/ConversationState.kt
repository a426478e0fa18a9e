/*
 * Mute and block flags plus profile strings that anyone can read but only this class can assign;
 * the flags start false and the strings start null.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class ConversationState {
    var isMuted: Boolean = false
        private set
    var isBlocked: Boolean = false
        private set
    var hxId: String? = null
        private set
    var avatarUrl: String? = null
        private set
    var title: String? = null
        private set
    var nickname: String? = null
        private set
}
