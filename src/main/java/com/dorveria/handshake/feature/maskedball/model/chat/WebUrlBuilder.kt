/*
 * Builds https links on the host from getHost, mostly with OkHttp's HttpUrl.Builder, which
 * percent-encodes path segments and query values, and returns the string of the resulting
 * java.net.URL. Report-style links all go through buildReportUrl and differ only in scene and ids.
 * buildJwtCookie builds a cookie string from the session auth token.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.feature.common.model.helper.UserSession
import okhttp3.HttpUrl

object WebUrlBuilder {
/**
 * @title 网页 URL/Header 构造
 *
 * 拼装 H5 入口地址与 Cookie。
 */

fun getHost(): String = "web.example"

/**
 * path is added as one segment, so a slash inside it is encoded: "a/b" becomes a%2Fb.
 */
fun buildPrivilegeUrl(path: String): String {
    val builder = HttpUrl.Builder()
        .scheme("https")
        .host(getHost())
        .addPathSegments("webview/privilege")
        .addPathSegment(path)
    return builder.build().url().toString()
}

fun buildGiftUrl(): String {
    val builder = HttpUrl.Builder()
        .scheme("https")
        .host(getHost())
        .addPathSegments("webview/privilege/gift")
    return builder.build().url().toString()
}

fun buildReportUrl(
    topicId: String?,
    reportedId: String?,
    scene: String,
    roomId: String? = null
): String {
    // Query order is topic_id, room_id, reported_id, scene; null ids are left out, and scene is
    // always added. For example, buildSpyUrl("r1") ends with ?room_id=r1&scene=spy.
    val builder = HttpUrl.Builder()
        .scheme("https")
        .host(getHost())
        .addPathSegments("webview/report")
    if (topicId != null) {
        builder.addQueryParameter("topic_id", topicId)
    }
    if (roomId != null) {
        builder.addQueryParameter("room_id", roomId)
    }
    if (reportedId != null) {
        builder.addQueryParameter("reported_id", reportedId)
    }
    builder.addQueryParameter("scene", scene)
    return builder.build().url().toString()
}

fun buildCrowdUrl(userId: String, roomId: String): String =
    buildReportUrl(null, userId, "crowd", roomId)

fun buildDateUrl(userId: String, roomId: String): String =
    buildReportUrl(null, userId, "date", roomId)

fun buildSpyUrl(roomId: String): String =
    buildReportUrl(null, null, "spy", roomId)

fun buildStudyRoomUrl(roomId: String): String =
    buildReportUrl(null, null, "study_room", roomId)

/**
 * Plain string template without the builder; nothing in it needs encoding.
 */
fun buildApplyParlorUrl(): String = "https://${getHost()}/webview/applyparlor"

fun buildPromotionUrl(): String {
    val builder = HttpUrl.Builder()
        .scheme("https")
        .host(getHost())
        .addPathSegments("webview/promotion_article")
        .addQueryParameter("board", "friendliness_rule")
    return builder.build().url().toString()
}

fun buildParlorUrl(): String {
    val builder = HttpUrl.Builder()
        .scheme("https")
        .host(getHost())
        .addPathSegments("webview/parlor")
        .addQueryParameter("hideTitleBar", "true")
    return builder.build().url().toString()
}

/**
 * A null parlorId still adds the id parameter, with no value, after hideTitleBar=true.
 */
fun buildParlorDetailUrl(parlorId: String?): String {
    val builder = HttpUrl.Builder()
        .scheme("https")
        .host(getHost())
        .addPathSegments("webview/parlor")
        .addQueryParameter("hideTitleBar", "true")
        .addQueryParameter("id", parlorId)
    return builder.build().url().toString()
}

fun buildStudyRoomLandingUrl(
    roomId: String,
    friendId: String,
    scene: String?
): String {
    val builder = HttpUrl.Builder()
        .scheme("https")
        .host(getHost())
        .addPathSegments("chat/study_room/landing")
        .addQueryParameter("room_id", roomId)
        .addQueryParameter("friend_id", friendId)
    // A null scene is left out; when present, it comes after room_id and friend_id.
    if (scene != null) {
        builder.addQueryParameter("scene", scene)
    }
    return builder.build().url().toString()
}

fun buildJwtCookie(): String? {
    val token = UserSession.getAuthToken()
    // Returns JWT=<token>, or null when the session token is null or empty.
    return if (!token.isNullOrEmpty()) "JWT=$token" else null
}
}
