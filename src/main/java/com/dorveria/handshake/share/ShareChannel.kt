/*
 * Factory methods for the share and action entries shown in the share dialog, each pairing an id
 * with a label and an icon. Five of the ids match handleShare's branches. hand_shake_friend and
 * hand_shake_square have no branch there, so handleShare performs no action for them.
 */
package com.dorveria.handshake.share

import com.dorveria.handshake.R

class ShareChannel(
    val id: String,
    val title: String,
    val iconRes: Int
) {
    companion object {
        fun friendInviteChannel(): ShareChannel =
            ShareChannel("hand_shake_friend", "私信给爪友", R.drawable.ic_invite_friend)

        fun squareInviteChannel(): ShareChannel =
            ShareChannel("hand_shake_square", "广场呼唤爪友", R.drawable.ic_invite_square)

        fun wechatMomentChannel(): ShareChannel =
            ShareChannel("wechat_moment", "朋友圈", R.drawable.ic_share_square)

        fun copyLinkChannel(): ShareChannel =
            ShareChannel("copy_url", "获取链接", R.drawable.ic_share_link)

        fun wechatMessageChannel(): ShareChannel =
            ShareChannel("wechat_single_message", "微信", R.drawable.ic_share_wechat)

        fun newsCopyChannel(): ShareChannel =
            ShareChannel("news_copy", "复制动态内容", R.drawable.ic_copy)

        fun newsReportChannel(): ShareChannel =
            ShareChannel("news_report", "举报", R.drawable.ic_square_report)
    }
}
