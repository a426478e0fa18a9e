/*
 * Builds the two guide page URLs. Each call rereads AuthConfig.getAuthValue(): "apis-fd" selects
 * prod.example, and any other value selects a test host, which differs between the two guides.
 */
package com.dorveria.handshake.groupchat.helper

import com.dorveria.handshake.common.model.config.AuthConfig

object GuideUrls {
// 群聊帮助/引导页 URL 构造，按 API 环境选域名。

private fun resolveChatHost(): String {
    return if (AuthConfig.getAuthValue() == "apis-fd") "prod.example" else "chat-test2.example"
}

private fun resolveGuideHost(): String {
    return if (AuthConfig.getAuthValue() == "apis-fd") "prod.example" else "chat-test.example"
}

/** 倾听引导页。 */
fun getListenGuideUrl(): String = "https://" + resolveChatHost() + "/chat/webview/listen_guide"

/** 申请引导页。 */
fun getApplyGuideUrl(): String = "https://" + resolveGuideHost() + "/chat/webview/apply_guide"
}
