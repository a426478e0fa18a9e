/*
 * Builds the captcha page URL; environment apis-fd selects the HTTPS host, anything else HTTP,
 * rechecked each read.
 */
package com.dorveria.handshake.verification

import com.dorveria.handshake.common.model.config.AuthConfig

object ApiUrls {
    private val baseUrl: String
        private get() = when (AuthConfig.getApiEnvironment()) {
            "apis-fd" -> "https://prod.example"
            else -> "http://staging.example"
        }

    val captchaUrl: String
        get() = baseUrl + "/chat/webview/captcha"
}
