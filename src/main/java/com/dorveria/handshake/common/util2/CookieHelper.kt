package com.dorveria.handshake.common.util2

import android.content.Context
import android.webkit.CookieManager
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder

/**
 * Keeps the signed-in user's JWT cookie (WebUrlBuilder.buildJwtCookie) on the app's own web
 * domains, so the pages opened in its WebViews know the user. Signed out, the cookie is expired.
 */
class CookieHelper private constructor() {

    /** The app's own sites all live under these domains. */
    object AllowedHosts {
        val domains: List<String> = listOf("example")
    }

    fun applyCookies(context: Context) {
        val manager = CookieManager.getInstance()
        val jwtCookie = WebUrlBuilder.buildJwtCookie()
        for (domain in AllowedHosts.domains) {
            val value = jwtCookie ?: "JWT=; Max-Age=0"
            manager.setCookie("https://$domain", "$value; Domain=.$domain; Path=/")
        }
        manager.flush()
    }

    fun clearAndSetCookies(context: Context) {
        CookieManager.getInstance().removeAllCookies { applyCookies(context) }
    }

    fun refreshCookies(context: Context) {
        CookieManager.getInstance().removeSessionCookies { applyCookies(context) }
    }

    companion object {
        @JvmStatic
        val instance = CookieHelper()

        @JvmStatic
        fun getAllowedHosts(): List<String> = AllowedHosts.domains
    }
}
