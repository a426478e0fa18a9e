/*
 * Shares a chat-party invitation to WeChat as a web page with a title, a channel-dependent text
 * and a bitmap. The landing URL gets a utm_source tag chosen from the calling page's tag, and the
 * text is chosen from the channel.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import android.graphics.Bitmap
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.fragment.SettingsFragment
import com.dorveria.handshake.wechat.WeixinHelper
import okhttp3.HttpUrl

object InvitationShareHelper {

    fun shareInvitation(
        scene: Int, channel: String?, shareBitmap: Bitmap, pageFrom: String) {
        WeixinHelper.getInstance().shareWebpage(buildInvitationUrl(pageFrom), buildShareText(channel),
                "递爪聚会，等你来聊", shareBitmap, "moment" == channel, scene)
    }

    /**
     * Same as shareInvitation with the same arguments in the same order.
     */
    fun share(scene: Int, channel: String?, shareBitmap: Bitmap, pageFrom: String) =
        shareInvitation(scene, channel, shareBitmap, pageFrom)

    private fun buildInvitationUrl(tag : String) : String{
        val builder = HttpUrl.Builder()
        builder.scheme("https")
        builder.host(getMobileHost())
        builder.addPathSegments("chat/invitation/landing")
        val utmSource = getUtmSource(tag)
        if (utmSource != null)
            builder.addQueryParameter("utm_source", utmSource)
        return builder.build().url().toString()
    }

    /**
     * Several detail pages share "chat_detail", so those pages can't be told apart by source.
     */
    private fun getUtmSource(tag: String): String? {
        return when (tag) {
            "BigGroupChatDetailFragment" -> "chat_group"
            "GroupChatDetailFragment" -> "chat_room"
            "MaskedBallDetailFragment" -> "chat_detail"
            "GroupMembersFragment" -> "chat_detail"
            "MaskedBallGroupDetailFragment" -> "chat_detail"
            SettingsFragment.shareAppTag -> "my_home_page_shareApp"
            else -> null
        }
    }

    /**
     * For "wechat" the text starts with the logged-in user's nickname, or with nothing when there
     * is no account; any channel besides "wechat" and "moment" gets null.
     */
    private fun buildShareText(shareType: String?): String? {
        return when (shareType) {
            "wechat" -> (UserSession.getAccount()?.nickname ?: "") + "邀请你参加线上聚会"
            "moment" -> "陪我参加一次线上聚会呀，有人来吗？"
            else -> null
        }
    }

    private fun getMobileHost(): String {
        return "landing.example"
    }
}
