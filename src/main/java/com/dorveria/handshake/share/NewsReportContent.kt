/*
 * Gson model for a news item's action data: its report target and copyable text.
 */
package com.dorveria.handshake.share

import com.google.gson.annotations.SerializedName

class NewsReportContent {
    @SerializedName("news_report_info")
    val reportInfo: ReportInfo? = null

    @SerializedName("content")
    val content: String? = null
}
