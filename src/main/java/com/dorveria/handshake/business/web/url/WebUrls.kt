package com.dorveria.handshake.business.web.url

import okhttp3.HttpUrl

object WebUrls {

    /**
     * The landing page that chat invitations lead to (as InvitationShareHelper builds it), here
     * without a utm_source.
     */
    @JvmStatic
    fun getInvitationJoinUrl(): String {
        return HttpUrl.Builder()
            .scheme("https")
            .host("landing.example")
            .addPathSegments("chat/invitation/landing")
            .build().url().toString()
    }

    /**
     * The letter page opened from the personal center menu.
     */
    @JvmStatic
    fun getLetterUrl(): String {
        return HttpUrl.Builder()
            .scheme("https")
            .host("landing.example")
            .addPathSegments("chat/letter")
            .build().url().toString()
    }
}
