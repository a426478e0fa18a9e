package com.dorveria.handshake.feature.bar.utils

import com.dorveria.handshake.common.model.config.AuthConfig

object BarProfileUrl {

    /**
     * Profile page of a bar member, opened from the bar square. Same hosts as the other bar pages
     * in ChatUrls.
     */
    @JvmStatic
    fun buildBarProfileUrl(cafeId: String, userId: String): String {
        val host = if (AuthConfig.authValue == "apis-fd") "www.example" else "staging.example"
        return "https://$host/match/bar/profile?uid=$userId&cafe_id=$cafeId&hideTitleBar=true"
    }
}
