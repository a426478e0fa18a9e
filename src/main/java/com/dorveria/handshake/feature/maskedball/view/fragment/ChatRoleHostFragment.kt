package com.dorveria.handshake.feature.maskedball.view.fragment

/**
 * A page that hosts the chat-role step as a child and shows its title for it.
 */
interface ChatRoleHostFragment {
    fun updateTitle(title: String?)
}
