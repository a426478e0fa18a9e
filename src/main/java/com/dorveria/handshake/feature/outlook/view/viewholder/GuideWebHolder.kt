/*
 * Hosts a TopicGuideWebView in a list row. The JS interface given at construction is attached
 * once, when the holder is created, and each later bind only passes new content to that same web
 * view.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.outlook.view.TopicGuideWebView

class GuideWebHolder(itemView: View, chatNewsJsInterfaceHelper: TopicGroupJsInterface) : BaseViewHolder(itemView) {

    /// 内容WebView
    private val webView = findViewById<TopicGuideWebView>(R.id.web_view)

    // MARK - Life-Cycle

    init {
        chatNewsJsInterfaceHelper.attachToWebView(webView)
    }


    /**
     * isTouchable is false when callers leave it out.
     */
    fun loadGuide(content: String?,isTouchable:Boolean = false) {
        webView.setContent(content,isTouchable)
    }
}
