package com.dorveria.handshake.me.adapter

/**
 * Row kinds of the avatar list on the "me" page.
 */
class AvatarAdapter {
    enum class ViewType {
        AVATAR_ITEM,
        WANTED_TITLE,
        NOT_LOGIN,
        WEB_VIEW_I_SAY
    }
}
