/*
 * Adds from and from_category tracking pairs to a URL, but only for hosts that
 * BrowserFragment.isBlockedHost accepts. buildTrackingQuery joins the pairs, and
 * appendTrackingParams picks the separator from the URL's existing query.
 */
package com.dorveria.handshake.analytics.bundle

import android.net.Uri
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment

object UrlParams {
/**
 * 为 URL 添加from、 from_category完整参数
 */
fun appendTrackingParams(
    url: String,
    from: String?,
    fromCategory: String? = null
): String {
    val uri = Uri.parse(url)
    val query = buildTrackingQuery(from, fromCategory)
    return if (isBrowserHost(uri.host) && query.isNullOrEmpty().not()) {
        val queryParams = uri.queryParameterNames
        if (queryParams.isNullOrEmpty()) "$url?$query" else "$url&$query"
    } else {
        url
    }
}

private fun isBrowserHost(host: String?): Boolean {
    return BrowserFragment.isBlockedHost(host)
}

// Joins the non-empty "from" and "from_category" pairs with "&"; null when both are missing.
private fun buildTrackingQuery(from: String?, fromCategory: String?): String? {
    val params = arrayOf(
        from?.let { "from=$it" },
        fromCategory?.let { "from_category=$it" }
    )
    return when {
        // Only null inputs count as missing here: an empty from still yields the pair "from=".
        params[0].isNullOrEmpty() && params[1].isNullOrEmpty() -> null
        params[0].isNullOrEmpty().not() && params[1].isNullOrEmpty() -> params[0]
        params[0].isNullOrEmpty() && params[1].isNullOrEmpty().not() -> params[1]
        else -> "${params[0]}&${params[1]}"
    }
}
}
