/*
 * Builds https URLs for activity web pages. The host is read from the current auth value on every
 * call, so a changed auth value applies to the next URL built; "test-2" and "test-3" share a host,
 * and any unlisted value falls back to dev.example. Most builders join strings directly.
 * profileUrl and studyProfileUrl use OkHttp's HttpUrl.Builder, which percent-encodes path segments
 * and query values.
 */
package com.dorveria.handshake.square.model

import com.dorveria.handshake.common.model.config.AuthConfig
import okhttp3.HttpUrl

object ActivityUrls {
/**
 * 活动的URL的帮助方法
 */
private val host: String
    get() = when(AuthConfig.getAuthValue()){
        "test-2", "test-3"-> "beta.example"
        "test-1"-> "alpha.example"
        "apis-fd"-> "web.example"
        else->"dev.example"
    }

/**
 * 获取测试的频道
 */
fun testNewsUrl(topicId:String, status:Boolean): String{
    return "https://"+host+"/activity/test/"+topicId+"/news"+(if (status) "?status=undone" else "")
}

/**
 * 获取我的礼物的地址
 */
fun myGiftUrl(): String{
    return "https://"+host+"/activity/my_gift"
}

/**
 * 获取圈子的地址
 */
fun topicsUrl(): String {
    return "https://"+host+"/activity/topics?tag_index=0"
}

/**
 * 获取广场的地址
 */
fun squareUrl(): String {
    return "https://$host/activity/square?hideTitleBar=true"
}

/**
 * 获取news后的地址
 */
fun newsUrl(newsId: Int): String {
    return "https://$host/activity/news/$newsId?hideTitleBar=true"
}

/**
 * 获取news分享的地址
 */
fun newsShareUrl(newsId: Int, inviter: String?): String {
    // The inviter query is added whenever inviter is non-null, so an empty string still adds it.
    return "https://$host/activity/news/$newsId/share" + (if (inviter != null) "?inviter_id=$inviter" else "")
}

/**
 * 获取房间上面的聊天内容
 */
fun chatNewsUrl(topicId: String, isClickTransparent: Boolean): String {
    // When isClickTransparent is true, ?theme=dark is appended; otherwise the URL has no query.
    return "https://${host}/activity/chat/$topicId/news${if (isClickTransparent) "?theme=dark" else ""}"
}

/**
 * 模板的聊天内容地址
 */
fun templateChatUrl(templateId: String): String {
    return "https://$host/activity/chat/$templateId/news?target_type=template"
}

/**
 * 话题的内容地址
 */
fun topicNewsUrl(topicId: Int?): String {
    return "https://${host}/activity/topics/${topicId}/news"
}

/**
 * 我的动态地址
 */
fun myNewsUrl(): String {
    return "https://${host}/activity/my_news"
}

/**
 * 用户的个人主页
 */
fun profileUrl(uid: String, from: String? = null, fromCategory: String? = null, fromOrder: String? = null,
               fromContent: String? = null): String {
    val builder = HttpUrl.Builder()
    builder.scheme("https")
    builder.host(host)
    builder.addPathSegment("activity")
    builder.addPathSegment("profile")
    builder.addQueryParameter("uid", uid)
    builder.addQueryParameter("hideTitleBar", "true")
    if (from.isNullOrEmpty().not()) {
        builder.addQueryParameter("from", from)
    }
    if (fromCategory.isNullOrEmpty().not()) {
        builder.addQueryParameter("from_category", fromCategory)
    }
    if (fromOrder.isNullOrEmpty().not()) {
        builder.addQueryParameter("from_order", fromOrder)
    }
    if (fromContent.isNullOrEmpty().not()) {
        builder.addQueryParameter("from_content", fromContent)
    }
    return builder.build().toString()
}

/**
 * 用户的学习主页
 */
fun studyProfileUrl(uid: String): String {
    val builder = HttpUrl.Builder()
    builder.scheme("https")
    builder.host(host)
    builder.addPathSegment("activity")
    builder.addPathSegment("study_profile")
    builder.addQueryParameter("uid", uid)
    builder.addQueryParameter("hideTitleBar", "true")
    return builder.build().toString()
}

/**
 * Same as profileUrl with every optional parameter left null, so only uid and hideTitleBar are
 * set.
 */
fun getProfileUrl(uid: String): String = profileUrl(uid)
}
