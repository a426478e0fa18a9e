package com.dorveria.handshake.module.question.url

import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import okhttp3.HttpUrl

/**
 * The web page listing the bar questions both users have answered; a null user id leaves the
 * parameter without a value.
 */
fun barAnswersUrl(userId: String?): String {
    return HttpUrl.Builder()
            .scheme("https")
            .host(WebUrlBuilder.getHost())
            .addPathSegments("webview/bar_answers")
            .addQueryParameter("user_id", userId)
            .build()
            .toString()
}
