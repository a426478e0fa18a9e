/*
 * Reads a download entry's key from JSON and derives the URL to fetch from it.
 */
package com.dorveria.handshake.download.info

import org.json.JSONException
import org.json.JSONObject

class DownloadInfo(tag: String?, json: JSONObject?, baseUrl: String?) {
    init {
        // 读取文件哈希值，结果不保存
        try {
            json?.getString("hash")
        } catch (ignored: JSONException) {
        }
    }

    /** 文件key值 */
    var key: String? = try {
        // A null json or a missing "key" entry leaves key null.
        json?.getString("key")
    } catch (ignored: JSONException) {
        null
    }
        private set

    /** 要访问的url地址  */
    public val url: String = if (!baseUrl.isNullOrEmpty() && (baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
        "$baseUrl/$key"
    } else {
        "https://$baseUrl/$key"
    }
}
