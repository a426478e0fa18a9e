/*
 * Groups sharing helpers: channel names map to share type strings, a topic invitation request goes
 * through TopicInviteApi, and webpage or mini-program shares go to WeixinHelper. On invalid input
 * the share methods return without sharing or reporting anything.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dorveria.handshake.R
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TopicInviteApi
import com.dorveria.handshake.model5.ChatCreateResult
import com.dorveria.handshake.model5.InvitationRequest
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.wechat.WeixinHelper
import rx.Observable
import rx.schedulers.Schedulers

object ShareHelper {
/*
 * 分享与邀请助手：分享相关的纯逻辑与网络调用。
 */

fun mapChannelToShareType(channel: String): String? = when (channel) {
    "wechat_single_message" -> "weixin"
    "wechat_moment" -> "moments"
    "hand_shake_square" -> "square"
    "hand_shake_friend" -> "app"
    else -> null
}

/**
 * Copies every argument into an InvitationRequest, and defaulted ones stay null. Only
 * subscribeOn(io) is applied, so the caller picks the observing thread. Because otherCodeId comes
 * before topicId, positional callers must pass it too.
 */
fun createFlashTalkRequest(
    origin: String,
    typo: String,
    otherCodeId: String? = null,
    topicId: String,
    roomId: String? = null,
    invitedIds: List<String>? = null,
    inviterId: String? = null
): Observable<ChatCreateResult> {
    val api = RetrofitClient.getInstance().createService(TopicInviteApi::class.java)
    return api.createTopicInvitation(null, InvitationRequest().apply {
        setOrigin(origin)
        setTypo(typo)
        setOtherCodeId(otherCodeId)
        setTopicId(topicId)
        setRoomId(roomId)
        setInvitedIds(invitedIds)
        setInviterId(inviterId)
    }).subscribeOn(Schedulers.io())
}

fun shareToWeChat(
    type: Int,
    channel: String,
    topic: String?,
    url: String?,
    bitmap: Bitmap?
) {
    if (url.isNullOrEmpty()) return
    // A null topic is rendered as the text null in the title; the boolean is true only for the
    // wechat_moment channel.
    WeixinHelper.getInstance().shareWebpage(
        url,
        "和我聊聊这个：$topic",
        "递爪聚会，等你来聊",
        bitmap,
        "wechat_moment" == channel,
        type
    )
}

fun shareWithCover(
    userName: String?,
    title: String?,
    desc: String?,
    path: String?,
    coverBytes: ByteArray?,
    resources: Resources
) {
    // Without coverBytes, the bundled drawable is decoded and converted to JPEG bytes; a failed
    // decode leaves cover null, which cancels the share below.
    val cover = coverBytes ?: run {
        BitmapFactory.decodeResource(resources, R.drawable.bg_okey_iknow_2)
            ?.let { BitmapUtils.toJpegBytes(it) }
    }

    if (!userName.isNullOrEmpty() && !path.isNullOrEmpty() &&
        !title.isNullOrEmpty() && !desc.isNullOrEmpty() && cover != null
    ) {
        WeixinHelper.getInstance().shareMiniProgram(
            userName,
            path,
            title,
            desc,
            "",
            cover
        )
    }
}

/**
 * Gives the same result as mapChannelToShareType: hand_shake_friend gives app, and an unknown
 * channel gives null.
 */
fun toInviteChannel(channel: String): String? = mapChannelToShareType(channel)
}
